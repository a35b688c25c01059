/*
 * Lets an admin edit one product's name, price, HSN code and location, saves the edit to the
 * server, and updates the shown list in place. The constructor copies the product's current
 * values. onCreate fills the fields and starts a request for the location list. That reply fills
 * the spinner and preselects the product's current location by name. The spinner's listener keeps
 * mSelectedLocation, which Save needs before it posts the edit. On a successful reply, the
 * AdminProduct object is changed through its setters, and the adapter is told to redraw the row
 * found for it in the shared list.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.adapters.AdminProductListAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProduct;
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

public class AdminEditProductDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "EditProfileDialog";
    private AdminHomeActivity mActivity;
    private RequestQueue mRequestQueue;
    private ProgressDialog mPd;
    private MySharedPreferences mSp;

    private AppCompatSpinner mLocationSpinner;
    private List<String> mLocationNames;
    /**
     * Kept parallel to mLocationNames: entry i of each comes from the same element of the server's
     * data array, so a spinner position indexes both lists.
     */
    private List<AdminProductLocation> mLocations;
    /**
     * Stays null until the spinner reports a selection, which can only happen once the location
     * list has loaded; Save refuses to send while it is null.
     */
    private AdminProductLocation mSelectedLocation;
    private EditText mProductNameEditText;
    private EditText mProductPriceEditText;
    private EditText mHsnCodeEditText;

    /**
     * Copied from the product when the dialog is built. They seed the fields, and mProductLocation
     * is a location name that is matched against the fetched names to preselect the spinner.
     */
    private String mProductName;
    private String mProductPrice;
    private String mProductLocation;
    private String mHsnCode;

    /**
     * Changed in place by the save reply; its index in mProductList picks which adapter row is
     * redrawn.
     */
    private AdminProduct mSelectedProduct;
    private AdminProductListAdapter mAdapter;
    private List<AdminProduct> mProductList;


    public AdminEditProductDialog(AdminHomeActivity activity, AdminProduct selectedProduct, List<AdminProduct> productList, AdminProductListAdapter adapter) {
        super(activity);
        mActivity = activity;
        mAdapter = adapter;
        mSelectedProduct = selectedProduct;
        mProductName = mSelectedProduct.getName();
        mProductPrice = mSelectedProduct.getPrice();
        mProductLocation = mSelectedProduct.getLocation();
        mHsnCode = mSelectedProduct.getHsnCode();
        mProductList = productList;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_product_dialog);

        mProductNameEditText = findViewById(R.id.product_name);
        mProductPriceEditText = findViewById(R.id.product_price);
        mLocationSpinner = findViewById(R.id.product_location);
        mHsnCodeEditText = findViewById(R.id.product_hsn_code);
        mLocationNames = new ArrayList<>();
        mLocations = new ArrayList<>();
        Button btnSave = findViewById(R.id.save);
        Button btnCancel = findViewById(R.id.cancel);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The queue must exist before the location fetch below is started, because that request is
        // added to it.
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));
        mSp = MySharedPreferences.getInstance(mActivity);

        mProductNameEditText.setText(mProductName);
        mProductPriceEditText.setText(mProductPrice);
        mHsnCodeEditText.setText(mHsnCode);

        // Runs asynchronously: the reply arrives on the main thread after onCreate returns. So the
        // listener set just below is already attached when the reply's adapter and setSelection
        // change the spinner.
        adminProductLocationListApi();
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "onItemSelected: item" + selectedItemText + "selected");
                // Taken by position, so of two locations that share a name the picked one is kept.
                mSelectedLocation = mLocations.get(position);
                Log.d(TAG, "onItemSelected: selected location = " + String.valueOf(mSelectedLocation));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                // Until a location is picked from the fetched list there is none to send.
                if (mSelectedLocation == null) {
                    Toast.makeText(mActivity, "Please select a location", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Sends the current field text, not the values copied in the constructor; nothing
                // is checked here, so empty fields are posted as empty strings.
                adminEditProductApi(mProductNameEditText.getText().toString(), mProductPriceEditText.getText().toString(),
                        mHsnCodeEditText.getText().toString());
                break;

            case R.id.cancel:
                dismiss();
                break;

            default:
                dismiss();
        }
    }

    private void adminEditProductApi(final String productName, final String productPrice, final String hsnCode) {
        // Shown before the network check, so each exit must dismiss it: the no-network return, the
        // success reply and the error reply each do so.
        mPd.show();
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        String url = EndPoints.ADMIN_EDIT_PRODUCT;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();
                Log.d(TAG, "onResponse: admin edit profile response = " + response);
                try {
                    // A reply without a "message" string throws JSONException before the product
                    // is changed, so the list stays as it was and the dialog stays open.
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                    // The row index is read from the shared list and reused for notifyItemChanged,
                    // so only that row is rebound with the new values.
                    int selectedProductPosition = mProductList.indexOf(mSelectedProduct);
                    Log.d(TAG, "onResponse: selected product pos = " + String.valueOf(mSelectedProduct));
                    mSelectedProduct.setName(productName);
                    mSelectedProduct.setPrice(productPrice);
                    // The local model keeps the location name while the request sends its id,
                    // which matches how the spinner is preselected by name.
                    mSelectedProduct.setLocation(mSelectedLocation.getName());
                    mSelectedProduct.setHsnCode(hsnCode);

                    mAdapter.notifyItemChanged(selectedProductPosition);
                    dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();
                error.printStackTrace();
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The header name comes from a string resource; the value is the key stored under
                // "api_key".
                header.put(mActivity.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", mSelectedProduct.getId());
                params.put("name", productName);
                params.put("price", productPrice);
                // The server receives the location id, not the name shown in the spinner.
                params.put("location", mSelectedLocation.getId());
                params.put("hsn", hsnCode);

                return params;
            }
        };


        // 20000 ms timeout with zero retries, so a slow POST is not sent a second time; the
        // location fetch uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);

    }

    private void adminProductLocationListApi() {
        // Without network the spinner gets no adapter, so mSelectedLocation stays null and Save
        // only shows the prompt.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = EndPoints.ADMIN_PRODUCT_LOCATIONS;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: admin product location list response = " + response);

                try {

                    AdminProductLocation location;
                    JSONObject responseObj = new JSONObject(response);
                    JSONArray dataArr = responseObj.getJSONArray("data");

                    // An empty data array leaves the spinner without an adapter and shows a toast;
                    // Save then stays blocked for lack of a location.
                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject dataObj = dataArr.getJSONObject(i);
                            String locationId = dataObj.getString("id");
                            String locationName = dataObj.getString("location");

                            location = new AdminProductLocation(locationId, locationName);
                            // Adding to both lists in the same step keeps index i of each pointing
                            // at the same location.
                            mLocations.add(location);

                            mLocationNames.add(locationName);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, mLocationNames);
                        mLocationSpinner.setAdapter(adapter);

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // Matches by name, and indexOf returns the first match. For example, names
                        // [A, B, C] with stored location B select position 1.
                        if(mProductLocation != null){
                            int productLocationPosition = mLocationNames.indexOf(mProductLocation);
                            mLocationSpinner.setSelection(productLocationPosition, true);
                        }

                    } else {
                        Toast.makeText(getContext(), "No locations found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the location list is emptied and the error is reported through the
                // shared Volley error handler.
                mLocations.clear();
                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put(getContext().getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);
    }
}
