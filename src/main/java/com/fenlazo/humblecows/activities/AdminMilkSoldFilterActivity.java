/*
 * Shows an admin report of sold milk, filtered by date range and buyer, as one row per month.
 * onCreate sets up the toolbar and list, reads the filters from the starting Intent and calls
 * adminMilkSoldApi. That method posts the filters with the stored API key to the sold-milk report
 * endpoint and rebuilds the list from the reply. The progress bar and content layout swap
 * visibility around the request.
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

public class AdminMilkSoldFilterActivity extends AppCompatActivity {

    private static final String TAG = "AdminMilkPurchasedFilte";
    private MySharedPreferences mSp;
    /**
     * Backing rows for the adapter. This one instance is cleared and refilled on each successful
     * reply and never reassigned after onCreate.
     */
    private List<AdminPurchaseSell> mSellList;
    private AdminPurchaseSellAdapter mSellAdapter;
    private RecyclerView mMilkSoldFilterRV;
    private TextView mNoReportsTV;
    private LinearLayout mContentLayout;
    private ProgressBar mPb;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_milk_sold_filter);
        // Created before the adapter below, which is constructed with this list.
        mSellList = new ArrayList<>();
        mPb = findViewById(R.id.pb);
        mContentLayout = findViewById(R.id.content_layout);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        mNoReportsTV = findViewById(R.id.no_reports);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Filtered Milk Sold");

        mMilkSoldFilterRV = findViewById(R.id.milk_purchased_rv);
        mMilkSoldFilterRV.setLayoutManager(new LinearLayoutManager(this));
        mSellAdapter = new AdminPurchaseSellAdapter(this, mSellList);
        mMilkSoldFilterRV.setAdapter(mSellAdapter);

        Intent intent = getIntent();
        String fromDate = intent.getStringExtra("from_date");
        String toDate = intent.getStringExtra("to_date");
        // The buyer filter is read from the extra named machine_id and is sent to the server as
        // buyer_id by getParams. A missing extra gives null, and the filter is then omitted.
        String buyerId = intent.getStringExtra("machine_id");

        Log.d(TAG, "onCreate: from date = " + fromDate);
        Log.d(TAG, "onCreate: to date = " + toDate);
        Log.d(TAG, "onCreate: buyer id = " + buyerId);

        adminMilkSoldApi(fromDate, toDate, buyerId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles only the toolbar up arrow, as a back press. Every item returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * With no network it toasts, keeps the content visible and sends nothing. Otherwise it shows
     * the spinner, hides the content and queues a single POST whose listeners undo that swap.
     */
    public void adminMilkSoldApi(final String fromDate, final String toDate, final String buyerId) {

        Log.d(TAG, "adminMilkSoldApi: called");

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        String url = EndPoints.ADMIN_MILK_SOLD_REPORT;

        StringRequest milkSoldRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The visibility swap is undone first so that a parsing exception below
                        // cannot leave the spinner up.
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        // Emptied on every reply, so each response fully replaces the earlier
                        // rows.
                        mSellList.clear();

                        Log.d(TAG, "onResponse: admin machine reports response = " + response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // Rows are read from data.data. If either key is absent, getJSONObject
                            // or getJSONArray throws and control jumps to the catch.
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray dataArray = dataObj.getJSONArray("data");
                            int len = dataArray.length();

                            if ( len > 0) {

                                mNoReportsTV.setVisibility(View.GONE);

                                for (int i = 0; i < len; ++i) {
                                    JSONObject singleObj = dataArray.getJSONObject(i);
                                    double unformattedQuantity = singleObj.getDouble("quantity");
                                    // "%.4f" always gives four decimals, e.g. 3 becomes "3.0000".
                                    // The total is formatted the same way before both go into
                                    // AdminPurchaseSell with the month and year names.
                                    String formattedQuantity = String.format("%.4f", unformattedQuantity);
                                    double unformattedTotalSent = singleObj.getDouble("total");
                                    String formattedTotalSent = String.format("%.4f", unformattedTotalSent);
                                    String monthName = singleObj.getString("month_name");
                                    String yearName = singleObj.getString("year_name");
                                    AdminPurchaseSell ap = new AdminPurchaseSell(formattedQuantity,formattedTotalSent,monthName,yearName);
                                    mSellList.add(ap);
                                }
                                // A single full refresh once all rows are in the list.
                                mSellAdapter.notifyDataSetChanged();
                            } else {
                                // No rows in the reply means only the no-reports text is shown.
                                mNoReportsTV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Malformed replies are logged and otherwise ignored. No message is
                            // shown to the user.
                            e.printStackTrace();
                            Log.w("CatchBlockFor", e);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path restores the same views, and NetworkUtil decides how the failure
                // is reported.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                NetworkUtil.handleSimpleVolleyRequestError(error, AdminMilkSoldFilterActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Sends the stored api_key value under the header name held in the
                // authorization_all_caps string resource.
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

                if (buyerId != null) {
                    milk.put("buyer_id", buyerId);
                }

                Log.d(TAG, "getParams: milk = " + milk.toString());

                return milk;
            }
        };

        // One attempt with a 20 second timeout. The retry count of zero means the request is not
        // re-sent after a timeout.
        milkSoldRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(milkSoldRequest);
    }
}
