/*
 * Shows one bundle's details to an agent. onCreate wires the toolbar, the detail text views and a
 * report list, reads the bundle id from the launching intent, and calls agentBundleDetailApi once.
 * That method hides the content behind a progress bar and sends an authorized GET request for the
 * bundle. The response listener fills the machine, commission and fat/SNF exception fields from
 * the JSON, and appends one BundleReport per report row to mBundleReportList, the same list the
 * adapter was built on. Sections whose keys are absent from the response are hidden instead of
 * filled, and every outcome swaps the progress bar back for the content.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.BundleReportsAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.BundleReport;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.TimeUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentBundleDetailsActivity extends AppCompatActivity {

    private static final String TAG = "AgentBundleDetailsActiv";

    /**
     * Backing list handed to BundleReportsAdapter in onCreate. The response listener adds to this
     * same instance and then notifies the adapter, so the field must keep pointing at the list the
     * adapter holds.
     */
    private List<BundleReport> mBundleReportList = new ArrayList<>();
    private BundleReportsAdapter mBundleReportsAdapter;

    /**
     * mPb and mContentLayout are toggled as a pair: the spinner shows while a request runs, and
     * the content shows once the request ends, fails or is skipped for lack of network.
     */
    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    // Details
    private TextView mMachineNameTV,
                    mMachineCodeTV,
                    mFatExceptionTV,
                    mSnfExceptionTV,
                    mTotalExceptionTV;

    /**
     * Preferences store, read to supply the api_key value for the request header.
     */
    private MySharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bundle_details);

        mSp = MySharedPreferences.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.bundle_details_all_caps));

        mMachineNameTV = findViewById(R.id.bundle_details_machine_name);
        mMachineCodeTV = findViewById(R.id.bundle_details_machine_code);
        mFatExceptionTV = findViewById(R.id.bundle_details_fat_exception);
        mSnfExceptionTV = findViewById(R.id.bundle_details_snf_exception);
        mTotalExceptionTV = findViewById(R.id.bundle_details_total_exception);

        mPb = findViewById(R.id.bundle_details_pb);
        // Tints the indeterminate spinner by multiplying the primary color over its drawable.
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        mContentLayout = findViewById(R.id.bundle_details_content_layout);

        Intent intent = getIntent();
        // Bundle id sent by the launching screen under the "ba_bundle_id" extra. It is appended
        // unchanged to the endpoint URL, so if the extra is missing, string concatenation puts the
        // text "null" into the URL.
        String bundleId = intent.getStringExtra("ba_bundle_id");

        RecyclerView bundleReportsRv = findViewById(R.id.bundle_details_rv);
        bundleReportsRv.setHasFixedSize(true);
        bundleReportsRv.setLayoutManager(new LinearLayoutManager(this));
        // Turns off the list's own nested scrolling so scroll gestures are handled by its parent
        // container.
        bundleReportsRv.setNestedScrollingEnabled(false);

        mBundleReportsAdapter = new BundleReportsAdapter(this, mBundleReportList);

        bundleReportsRv.setAdapter(mBundleReportsAdapter);

        // The only fetch. It runs once per onCreate, so a recreated activity requests again and
        // starts from the freshly created empty list.
        agentBundleDetailApi(bundleId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.agent_menu, menu);

        // Marks the menu item of the language currently in use, using the same agent menu and
        // language handlers as the dashboard.
        Util.checkLanguageMenuItem(this,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home: {
                // The up arrow acts like the back button, returning to whichever screen opened
                // this one.
                onBackPressed();
                return true;
            }

            case R.id.english_item: {
                Util.selectEnglish(this);
                return true;
            }

            case R.id.hindi_item: {
                Util.selectHindi(this);
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the bundle identified by bundleId and fills the screen. The network check comes first,
     * so nothing is queued while offline, and in that case the content is made visible again right
     * away with a toast.
     */
    private void agentBundleDetailApi(String bundleId){

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        if(!NetworkUtil.isNetworkAvailable()){

            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);

            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();
        // GET request with the id appended directly to the base endpoint path. The anonymous
        // subclass below adds the authorization header.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                EndPoints.AGENT_BUNDLE_DETAILS+bundleId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, "onResponse: machine rate response = " + response);

                        try {
                            // The response must be an object with a "data" object holding an
                            // "agentTranctions" object plus "reports" and "machines" arrays. If
                            // any of these is missing, a JSONException is thrown before any field
                            // is set, and the catch below only logs it.
                            JSONObject rootObj = new JSONObject(response),
                                        dataObj = rootObj.getJSONObject("data"),
                                        agentTransactions =
                                                dataObj.getJSONObject("agentTranctions");

                            // Report
                            JSONArray reportsArray = dataObj.getJSONArray("reports");

                            // Machine
                            JSONArray machineArray = dataObj.getJSONArray("machines");

                            // Totals if available
                            if(agentTransactions.has("total_commission")){
                                // The value of total_commission is shown in the total exception
                                // view. Without that key, the whole total row is hidden instead.
                                String totalCommission = agentTransactions.getString("total_commission");

                                mTotalExceptionTV.setText(totalCommission);
                            }else {
                                View totalCommissionLayout
                                        = findViewById(R.id.bundle_details_total_exception_layout);
                                totalCommissionLayout.setVisibility(View.GONE);
                            }

                            // Machine
                            if(machineArray.length() > 0){
                                // Only the first machine entry is displayed. Further entries are
                                // ignored, and an empty array leaves the machine fields at their
                                // layout defaults.
                                JSONObject machineObj = machineArray.getJSONObject(0);

                                String machineCode = machineObj.getString("machine_code"),
                                        machineTitle = machineObj.getString("machine_name");

                                mMachineCodeTV.setText(machineCode);
                                mMachineNameTV.setText(machineTitle);
                            }

                            // Exceptions if available
                            if(agentTransactions.has("exception_detail")){
                                // exception_detail holds JSON as a string, so it is read with
                                // getString and parsed a second time. It must contain "fat" and
                                // "snf" objects, each with a "detail" string, or the JSONException
                                // path is taken.
                                String exceptionsString = agentTransactions.getString("exception_detail");

                                JSONObject jsonObject = new JSONObject(exceptionsString),
                                        fatObject = jsonObject.getJSONObject("fat"),
                                        snfObject = jsonObject.getJSONObject("snf");

                                String fatDetail = fatObject.getString("detail"),
                                        snfDetail =  snfObject.getString("detail");

                                mFatExceptionTV.setText(fatDetail);
                                mSnfExceptionTV.setText(snfDetail);

                            }else {
                                // Without exception data, the heading and both the fat and SNF
                                // rows are hidden together.
                                findViewById(R.id.bundle_details_bundle_exception).setVisibility(View.GONE);
                                findViewById(R.id.bundle_details_fat_exception_layout).setVisibility(View.GONE);
                                findViewById(R.id.bundle_details_snf_exception_layout).setVisibility(View.GONE);

                            }


                            // Reports if available
                            if(reportsArray.length() > 0){
                                // Each row becomes one BundleReport appended after any existing
                                // entries. The adapter is notified after every row, so rows appear
                                // as they are added.
                                for(int i=0; i<reportsArray.length(); i++){
                                    JSONObject report = reportsArray.getJSONObject(i);

                                    String farmerName = report.getString("farmer_name"),
                                            fat = report.getString("fat"),
                                            snf = report.getString("snf"),
                                            ratePerLiter = report.getString("rate_per_ltr");

                                    String totalRate = report.getString("total_rate"),
                                            quantity = report.getString("quantity");

                                    String time = report.getString("timestamp");
                                    // The timestamp is read as seconds and multiplied by 1000 to
                                    // get the milliseconds TimeUtil expects. For example,
                                    // 1600000000 becomes 1600000000000.
                                    String date = TimeUtil.timeStampToDate(Long.parseLong(time) * 1000);

                                    String farmerRate = report.getString("farmer_rate");

                                    // Mind the argument order: ratePerLiter is passed before snf
                                    // here, unlike the order in which the fields were read.
                                    BundleReport bundleReport = new BundleReport(farmerName,
                                            fat,
                                            ratePerLiter,
                                            snf,
                                            quantity,
                                            totalRate,
                                            date,
                                            farmerRate);

                                    mBundleReportList.add(bundleReport);
                                    mBundleReportsAdapter.notifyDataSetChanged();

                                }

                            }else{
                                // Shown when the bundle has no report rows. The machine,
                                // commission and exception fields above are still displayed.
                                Toast.makeText(AgentBundleDetailsActivity.this,
                                        "No Report found",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A parse failure is only logged. Fields already set stay set, and the
                            // remaining ones keep their layout defaults.
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        // Showing the failure to the user is handed to the shared Volley error
                        // handler.
                        NetworkUtil.handleSimpleVolleyRequestError(error,AgentBundleDetailsActivity.this);

                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header name comes from a string resource, and the value is the api_key saved
                // in preferences, read each time Volley asks for the headers.
                params.put(getString(R.string.authorization_all_caps),mSp.getKey("api_key"));

                return params;
            }
        };

        // 30 second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
