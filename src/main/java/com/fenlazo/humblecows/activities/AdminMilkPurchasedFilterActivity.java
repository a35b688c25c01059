/*
 * Shows an admin report of purchased milk, filtered by date range and machine, with one row per
 * month as returned by the server. onCreate builds the toolbar, list and adapter, reads the filter
 * values from the starting Intent and passes them to adminMilkPurchasedApi. That method posts the
 * filters with the stored API key and refills the list from the JSON reply. While a request is
 * pending, the progress bar replaces the content layout.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.fenlazo.humblecows.adapters.AdminPurchaseSellAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminPurchaseSell;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminMilkPurchasedFilterActivity extends AppCompatActivity {

    private static final String TAG = "AdminMilkPurchasedFilte";
    private MySharedPreferences mSp;
    /**
     * Rows behind the RecyclerView. The list is created once in onCreate and handed to the
     * adapter; each successful response clears and refills this same instance instead of replacing
     * it.
     */
    private List<AdminPurchaseSell> mPurchaseList;
    private AdminPurchaseSellAdapter mPurchaseAdapter;
    private RecyclerView mMilkPurchasedFilterRV;
    private TextView mNoReportsTV;
    private LinearLayout mContentLayout;
    private ProgressBar mPb;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_milk_purchased_filter);

        // Must exist before the adapter is constructed below, because the adapter is given this
        // instance.
        mPurchaseList = new ArrayList<>();
        mPb = findViewById(R.id.pb);
        mContentLayout = findViewById(R.id.content_layout);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        mNoReportsTV = findViewById(R.id.no_reports);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Filtered Milk Purchased");

        mMilkPurchasedFilterRV = findViewById(R.id.milk_purchased_rv);
        mMilkPurchasedFilterRV.setLayoutManager(new LinearLayoutManager(this));
        mPurchaseAdapter = new AdminPurchaseSellAdapter(this, mPurchaseList);
        mMilkPurchasedFilterRV.setAdapter(mPurchaseAdapter);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra. A null filter is left out of the POST
        // body by getParams, so the server receives only the filters that were supplied.
        String fromDate = intent.getStringExtra("from_date");
        String toDate = intent.getStringExtra("to_date");
        String machineId = intent.getStringExtra("machine_id");

        Log.d(TAG, "onCreate: from date = " + fromDate);
        Log.d(TAG, "onCreate: to date = " + toDate);
        Log.d(TAG, "onCreate: machine id = " + machineId);

        adminMilkPurchasedApi(fromDate, toDate, machineId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar up arrow is acted on, by mapping it to the back action. True is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Without a network it shows a toast, leaves the content visible and returns before touching
     * the list. Otherwise it hides the content behind the progress bar until one of the two
     * listeners restores it.
     */
    public void adminMilkPurchasedApi(final String fromDate, final String toDate, final String machineId) {

        Log.d(TAG, "adminMilkPurchasedApi: called");

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        String url = EndPoints.ADMIN_MILK_PURCHASED;

        StringRequest milkPurchasedRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Restored before parsing, so the spinner disappears even if the JSON
                        // handling below throws.
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        // Cleared on every reply, so rows from an earlier response never mix with
                        // new ones.
                        mPurchaseList.clear();

                        Log.d(TAG, "onResponse: admin machine reports response = " + response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // The reply must nest the rows two levels deep, e.g.
                            // {"data":{"data":[...]}}. A missing level throws and ends in the
                            // catch below.
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray dataArray = dataObj.getJSONArray("data");
                            int len = dataArray.length();

                            if ( len > 0) {

                                mNoReportsTV.setVisibility(View.GONE);

                                for (int i = 0; i < len; ++i) {
                                    JSONObject singleObj = dataArray.getJSONObject(i);
                                    double unformattedQuantity = singleObj.getDouble("quantity");
                                    // Formats to four decimal places, so 12.5 becomes "12.5000" in
                                    // a locale that uses a dot. The adapter receives these
                                    // strings, not the raw doubles.
                                    String formattedQuantity = String.format("%.4f", unformattedQuantity);
                                    double unformattedTotalSent = singleObj.getDouble("total");
                                    String formattedTotalSent = String.format("%.4f", unformattedTotalSent);
                                    String monthName = singleObj.getString("month_name");
                                    String yearName = singleObj.getString("year_name");
                                    AdminPurchaseSell ap = new AdminPurchaseSell(formattedQuantity,formattedTotalSent,monthName,yearName);
                                    mPurchaseList.add(ap);
                                }
                                // One full refresh after every row has been added, instead of one
                                // notification per item.
                                mPurchaseAdapter.notifyDataSetChanged();
                            } else {
                                // An empty array shows the no-reports text instead of rows.
                                mNoReportsTV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w("CatchBlockFor", e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mirrors the success path so a failed request does not leave the spinner showing.
                // Telling the user about the error is left to NetworkUtil.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                NetworkUtil.handleSimpleVolleyRequestError(error, AdminMilkPurchasedFilterActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header name comes from a string resource. The value is whatever
                // MySharedPreferences holds under api_key at the moment the request is sent.
                params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> milk = new HashMap<>();

                if (fromDate != null) {
                    milk.put("start_date", fromDate);
                    Log.d(TAG, "getParams: from date = " + fromDate);
                }

                if (toDate != null) {
                    milk.put("end_date", toDate);
                    Log.d(TAG, "getParams: to date = " + toDate);
                }

                if (machineId != null) {
                    milk.put("machine_id", machineId);
                }

                Log.d(TAG, "getParams: milk = " + milk.toString());

                return milk;
            }
        };

        // 20000 ms timeout with zero retries, so the request is attempted once and a slow server
        // reaches the error listener after about 20 seconds.
        milkPurchasedRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(milkPurchasedRequest);
    }
}
