/*
 * Lets an admin add a product by first fetching the product locations and then posting the
 * product's details. onCreate starts a GET of the locations, whose response fills the two parallel
 * lists mLocations and mLocationNames and the spinner's adapter. The spinner listener stores the
 * chosen entry in mSelectedLocation. The Add button passes the typed fields to adminAddProductApi,
 * which posts them together with that location's id and name. Both requests carry an authorization
 * header taken from the stored "api_key", and a successful post shows the server's message and
 * closes the screen a second later.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProductLocation;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminAddProductActivity extends AppCompatActivity {
    private static final String TAG = "AdminAddProductActivity";

    private EditText mProductNameEditText, mProductPriceEditText, mHsnCodeEditText, mProductGstEditText;
    private AppCompatSpinner mLocationSpinner;
    /**
     * Display names for the spinner, always appended together with the matching entry of
     * mLocations, so the same index refers to the same location in both lists.
     */
    private List<String> mLocationNames;
    /**
     * Stays null until the spinner reports a selection; the Add button refuses to send while it is
     * null.
     */
    private AdminProductLocation mSelectedLocation;
    private ProgressBar mPb;
    private List<AdminProductLocation> mLocations;
    /**
     * Holds the "api_key" that is sent as the authorization header on every request here.
     */
    private MySharedPreferences mSp;
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_add_product);
        // One request queue from the shared MyVolley instance serves both requests of this screen.
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        mPb = findViewById(R.id.pb);
        mLocations = new ArrayList<>();
        mLocationNames = new ArrayList<>();
        mProductNameEditText = findViewById(R.id.product_name);
        mProductPriceEditText = findViewById(R.id.product_price);
        mLocationSpinner = findViewById(R.id.product_location);
        mHsnCodeEditText = findViewById(R.id.product_hsn_code);
        mProductGstEditText = findViewById(R.id.product_gst);
        Button mAddBtn = findViewById(R.id.add);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar just above installs the toolbar, so getSupportActionBar returns it
        // here rather than null.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.add_a_product));
        // The fetch is started before the spinner listener is attached. Volley delivers its
        // response on the main thread, and that thread is busy running onCreate, so the listener
        // is always in place before the adapter is set.
        adminProductLocationListApi();
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item text is only logged; the location itself comes from mLocations by
                // position.
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected: item" + selectedItem + "selected");
                // The spinner shows mLocationNames, filled in step with mLocations, so position i
                // is the picked location even when two locations share a name.
                mSelectedLocation = mLocations.get(i);
                Log.d(TAG, "onItemSelected: selected location = " + mSelectedLocation);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a location is picked from the fetched list there is none to send.
                if (mSelectedLocation == null) {
                    Toast.makeText(AdminAddProductActivity.this, "Please select a location", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fields are sent exactly as typed, with no trimming or checks, so an empty box is
                // posted as an empty string.
                String productName = mProductNameEditText.getText().toString(), productPrice = mProductPriceEditText.getText().toString();
                String hsnCode = mHsnCodeEditText.getText().toString(), productGst = mProductGstEditText.getText().toString();
                adminAddProductApi(productName, productPrice, hsnCode, productGst);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the item is still handed on to the superclass for
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The post is not started when there is no network. Otherwise the progress bar is shown and
     * the form fields, plus the selected location read in getParams, go out as form parameters.
     */
    private void adminAddProductApi(final String productName, final String productPrice, final String hsnCode, final String gst) {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after the network check, so the offline return has nothing to hide; both
        // response callbacks hide it again.
        mPb.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.ADMIN_ADD_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mPb.setVisibility(View.GONE);
                Log.d(TAG, "onResponse: admin add product response = " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // If "message" is missing, a JSONException is thrown and only printed, so no
                    // toast appears and the screen stays open.
                    String message = object.getString("message");
                    Toast.makeText(AdminAddProductActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The Handler is made on the main thread, so finish runs there 1000 ms after
                    // the toast is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mPb.setVisibility(View.GONE);
                volleyError.printStackTrace();
                NetworkUtil.handleSimpleVolleyRequestError(volleyError, AdminAddProductActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource and the value from the stored
                // "api_key".
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Log.d(TAG, "getParams: product name = " + productName);
                Log.d(TAG, "getParams: product price = " + productPrice);
                Log.d(TAG, "getParams: product location = " + mSelectedLocation.getId());
                Log.d(TAG, "getParams: product location name = " + mSelectedLocation.getName());
                Log.d(TAG, "getParams: product gst = " + gst);
                Log.d(TAG, "getParams: hsn = " + hsnCode);
                params.put("name", productName);
                params.put("price", productPrice);
                params.put("location", mSelectedLocation.getId());
                params.put("location_name", mSelectedLocation.getName());
                params.put("gst", gst);
                params.put("hsn", hsnCode);
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means one timeout goes straight to the error listener;
        // the backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Loads the locations once with a GET and no progress bar. On success each entry of "data"
     * becomes an AdminProductLocation, and its name goes into the spinner.
     */
    private void adminProductLocationListApi() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, EndPoints.ADMIN_PRODUCT_LOCATIONS, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "onResponse: admin product location list response = " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // The response must contain a "data" array, otherwise a JSONException skips
                    // the whole fill and the spinner stays empty.
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);
                            // getString also accepts a numeric id and turns it into text, so the
                            // location id is always kept and posted as a string.
                            String locationId = dataObj.getString("id");
                            String locationName = dataObj.getString("location");
                            AdminProductLocation location = new AdminProductLocation(locationId, locationName);
                            mLocations.add(location);
                            mLocationNames.add(locationName);
                        }
                        // The adapter wraps mLocationNames itself, and position i in the spinner
                        // matches mLocations.get(i).
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AdminAddProductActivity.this, android.R.layout.simple_spinner_dropdown_item, mLocationNames);
                        mLocationSpinner.setAdapter(adapter);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    } else
                        Toast.makeText(AdminAddProductActivity.this, "No locations found", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Lists are filled only on success, so they are still empty here. The error is
                // only reported through NetworkUtil with this screen's tag, and no toast is shown.
                mLocations.clear();
                NetworkUtil.showVolleyError(volleyError, TAG);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }
}
