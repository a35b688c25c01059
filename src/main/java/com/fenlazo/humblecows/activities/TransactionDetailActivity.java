/*
 * Shows the detail of one transaction: an id from the launching intent is posted with the stored
 * API key to the farmer report endpoint, and the JSON reply fills the summary fields and a
 * horizontal list of adjustments. onCreate binds the views and toolbar, then starts the single
 * request. The response callback reads data.report, data.product and data.adjustment, sums the
 * adjustments into fields and derives the net payable. The progress bar is hidden by the offline
 * check, the error callback or the parse path, whichever ends the request.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.fenlazo.humblecows.adapters.TransDetailAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.TransDetailPojo;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailActivity extends AppCompatActivity {

    private static final String TAG = TransactionDetailActivity.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    private RecyclerView adjustmentRecycler;
    private ArrayList<TransDetailPojo> mList;
    private LinearLayout mParent;
    private ProgressBar mPb;

    /**
     * reportTotalAmtTv and amountTotalAmtTv are both filled from report.total_amount; productAmtTv
     * comes from product.total_amount.
     */
    private TextView quantityTv,
            costOfMilkTv,
            canDeductiontv,
            incentiveTv,
            reportTotalAmtTv,
            amountTotalAmtTv,
            adjustmentAmtTv,
            productAmtTv, netPayableAmtTv,
            noDataTv;
    /**
     * Sent as the only form parameter of the report request.
     */
    private String id;

    /**
     * Running adjustment sums that start at zero for each activity instance. mAdjustedAmt is
     * signed, with deductions negative and other entries positive, but the empty-adjustment branch
     * overwrites it with the net payable.
     */
    private double mDeductionAmt, mAdjusAmt, mAdjustedAmt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        adjustmentRecycler = (RecyclerView) findViewById(R.id.adjustmentRecycler);

        quantityTv = (TextView) findViewById(R.id.quantityTv);
        costOfMilkTv = (TextView) findViewById(R.id.costOfMilkTv);
        canDeductiontv = (TextView) findViewById(R.id.canDeductiontv);
        incentiveTv = (TextView) findViewById(R.id.incentiveTv);
        reportTotalAmtTv = (TextView) findViewById(R.id.resportTotalAmtTv);
        amountTotalAmtTv = (TextView) findViewById(R.id.amountTotalAmtTv);
        adjustmentAmtTv = (TextView) findViewById(R.id.adjustmentAmtTv);
        productAmtTv = (TextView) findViewById(R.id.productAmtTv);
        netPayableAmtTv = (TextView) findViewById(R.id.netPayableAmtTv);
        noDataTv = (TextView) findViewById(R.id.noDataTv);

        mSp = MySharedPreferences.getInstance(this);
        mParent = (LinearLayout) findViewById(R.id.mParent);
        mList = new ArrayList<>();
        mPb = (ProgressBar) findViewById(R.id.mPb);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // The launcher must put the transaction id under the extra key "id". getExtras() returns
        // null when the intent has no extras, which would throw here.
        id = getIntent().getExtras().getString("id");

        initToolbar();
        getTransactionReport();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The Up arrow enabled here is handled by onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        actionBar.setTitle(getResources().getString(R.string.trans_detail_caps));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts exactly like Back and returns to whichever screen opened this one. Returning
        // true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    private void getTransactionReport() {

        // When offline, no request is made. Only the progress bar is hidden, and mParent keeps the
        // visibility the layout gave it.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        String url = EndPoints.FARMER_REPORT_LIST;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: transaction report response = " + response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONObject dataObject = jo.getJSONObject("data");
                            JSONObject reportObject = dataObject.getJSONObject("report");
                            JSONObject productObject = dataObject.getJSONObject("product");
                            JSONArray adjustmentArray = dataObject.getJSONArray("adjustment");

                            quantityTv.setText(reportObject.getString("total_quantity"));
                            costOfMilkTv.setText("₹" + reportObject.getString("total_cost_of_milk"));
                            canDeductiontv.setText("₹" + reportObject.getString("can_deduction"));
                            incentiveTv.setText("₹" + reportObject.getString("total_incentive"));
                            reportTotalAmtTv.setText("₹" + reportObject.getString("total_amount"));
                            productAmtTv.setText("₹" + productObject.getString("total_amount"));
                            amountTotalAmtTv.setText("₹" + reportObject.getString("total_amount"));

                            // An empty array shows the no-data text instead of the list. The list
                            // is still given an adapter later, but it stays hidden.
                            if (adjustmentArray.length() != 0) {
                                for (int i = 0; i < adjustmentArray.length(); i++) {
                                    JSONObject object = adjustmentArray.getJSONObject(i);

                                    mList.add(new TransDetailPojo(object.getString("is_what"),
                                            object.getString("machine_code"),
                                            object.getString("description"),
                                            object.getString("amount"),
                                            object.getString("date")));

                                    // The match is case-insensitive. Any is_what value other than
                                    // "deduction" counts as an addition. getDouble throws
                                    // JSONException on a non-numeric amount, which ends parsing in
                                    // the catch below.
                                    if (object.getString("is_what").equalsIgnoreCase("deduction")) {
                                        mDeductionAmt += object.getDouble("amount");
                                        mAdjustedAmt -= object.getDouble("amount");
                                    } else {
                                        mAdjusAmt += object.getDouble("amount");
                                        mAdjustedAmt += object.getDouble("amount");
                                    }
                                }
                                // Java's double-to-string form is used, so a deduction of 50 and
                                // an addition of 20 display as "₹ -30.0".
                                adjustmentAmtTv.setText("₹ " + mAdjustedAmt);
                                // Net payable is the report total less the products plus the
                                // signed adjustments, as in the branch below. With total 1000,
                                // products 200, a deduction of 50 and an addition of 20, the net
                                // is 770.
                                double net_payable = reportObject.getDouble("total_amount") + mAdjustedAmt - productObject.getDouble("total_amount");
                                netPayableAmtTv.setText("₹ " + net_payable);
                            } else {
                                noDataTv.setVisibility(View.VISIBLE);
                                adjustmentRecycler.setVisibility(View.GONE);

                                adjustmentAmtTv.setText("₹ 0.00");

                                // No loop ran in this branch, so mAdjustedAmt is still zero and
                                // the result is total minus products. For example, a total of 1000
                                // and products of 200 give 800.
                                mAdjustedAmt = reportObject.getDouble("total_amount") - mAdjustedAmt - productObject.getDouble("total_amount");
                                netPayableAmtTv.setText("₹ " + mAdjustedAmt);
                            }
                            // Runs after the loop so the adapter receives the complete mList.
                            initRecycler();
                            mPb.setVisibility(View.GONE);
                            mParent.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // A missing key or bad value stops parsing at that point. Views set
                            // before it keep their values, and the layout is still shown, so the
                            // screen can be partly filled.
                            e.printStackTrace();
                            Log.w("ExceptionForCatch", e);
                            mPb.setVisibility(View.GONE);
                            mParent.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // User feedback for the failure is delegated to NetworkUtil. The content is then
                // shown with whatever the layout initially holds.
                NetworkUtil.handleSimpleVolleyRequestError(error, TransactionDetailActivity.this);
                Log.w("ExceptionForError", error);
                mPb.setVisibility(View.GONE);
                mParent.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The Authorization header name comes from a string resource and its value is the
                // "api_key" stored in shared preferences. The form content type matches how Volley
                // encodes getParams into the POST body.
                Map<String, String> headers = new HashMap<String, String>();

                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);

                return params;
            }
        };
        // Each attempt has a 20-second timeout and zero retries, so the POST is never resent
        // automatically. The backoff multiplier has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    private void initRecycler() {
        adjustmentRecycler.setHasFixedSize(true);
        // The adjustments scroll sideways. setHasFixedSize tells RecyclerView that adapter changes
        // will not alter the view's own size.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adjustmentRecycler.setLayoutManager(mLayoutManager);
        // The adapter is built over the same mList instance that the response loop filled.
        TransDetailAdapter rcAdapter = new TransDetailAdapter(this, mList);
        adjustmentRecycler.setAdapter(rcAdapter);
    }
}
