/*
 * Loads and lists milk collection reports for an admin, filtered by the date range and machine
 * passed in the launching Intent. onCreate sets up the toolbar, RecyclerView and adapter, reads
 * the three filter extras and starts one POST request through adminMachineReportsApi. The response
 * handler rebuilds mReports from the "data" array and refreshes the adapter, or shows the
 * no-reports text when the array is empty. The progress bar and content layout swap visibility
 * around the request.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminReportsAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminReport;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminReportsFilterActivity extends AppCompatActivity {

    private static final String TAG = "AdminReportsFilterActiv";
    private RecyclerView mReportsFilterRV;
    private List<AdminReport> mReports;
    private AdminReportsAdapter mReportsAdapter;

    private ProgressBar mPb;
    private LinearLayout mContentLayout;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    /**
     * Shown only when a successful response carries an empty data array; it stays hidden while the
     * request is running and after an error.
     */
    private TextView mNoReportsTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_reports_filter);

        mReports = new ArrayList<>();

        mPb = (ProgressBar) findViewById(R.id.pb);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);

        mNoReportsTV = (TextView) findViewById(R.id.no_reports);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.filtered_reports));

        mReportsFilterRV = (RecyclerView) findViewById(R.id.reports_rv);
        mReportsFilterRV.setLayoutManager(new LinearLayoutManager(this));

        mReportsAdapter = new AdminReportsAdapter(this, mReports);
        mReportsFilterRV.setAdapter(mReportsAdapter);

        Intent intent = getIntent();

        // Any of the three extras may be absent and arrive as null; such a value is left out of
        // the request instead of being sent empty.
        String fromDate = intent.getStringExtra("from_date");
        String toDate = intent.getStringExtra("to_date");
        String machineId = intent.getStringExtra("machine_id");

        Log.d(TAG, "onCreate: from date = "+ fromDate);
        Log.d(TAG, "onCreate: to date = "+ toDate);
        Log.d(TAG, "onCreate: machine id = "+ machineId);

        adminMachineReportsApi(fromDate, toDate, machineId);

    }

    /**
     * Only the toolbar's up arrow is handled, and it acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so no selection is passed on to the default handling.
        return true;
    }

    /**
     * Posts the filters to the machine reports endpoint and fills mReports with one AdminReport
     * per returned row, in server order.
     */
    public void adminMachineReportsApi(final String fromDate, final String toDate, final String machineId) {

        Log.d(TAG, "adminMachineReportsApi: called");

        // Checked before the progress bar is shown, so with no network the content layout stays
        // visible and no request is queued.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_MACHINE_REPORTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);

                // Clearing before parsing means rows from any earlier response are not kept; if
                // parsing fails part way, the list holds only the rows read so far and the adapter
                // is not notified.
                mReports.clear();

                Log.d(TAG, "onResponse: admin machine reports response = "+ response);

                try {
                    JSONObject rootObject = new JSONObject(response);

                    // The rows sit directly under "data" in the root object.
                    JSONArray dataArray = rootObject.getJSONArray("data");

                    if(dataArray.length() > 0) {
                        mNoReportsTV.setVisibility(View.GONE);
                        for (int i = 0; i<dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);

                            String fat = dataObject.getString("fat");
                            String snf = dataObject.getString("snf");
                            String shift = dataObject.getString("shift");
                            String quantity = dataObject.getString("quantity");
                            String time = dataObject.getString("time");

                            Log.d(TAG, "onResponse: fat = "+ fat);
                            Log.d(TAG, "onResponse: snf =  "+ snf);
                            Log.d(TAG, "onResponse: shift = "+ shift);

                            AdminReport report = new AdminReport(fat, snf, shift, quantity, time);

                            mReports.add(report);
                        }

                        Log.d(TAG, "onResponse: reports size = "+ mReports.size());

                        mReportsAdapter.notifyDataSetChanged();
                    } else {
                        // The list was cleared above, so an empty result leaves no rows in
                        // mReports.
                        mNoReportsTV.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Catches Exception, so a missing field or malformed JSON is logged and leaves
                    // the no-reports text as it was.
                    e.printStackTrace();
                    Log.w("CatchBlockFor", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);

                // Only the visibility is restored; the list and the no-reports text are left as
                // they were.
                NetworkUtil.handleSimpleVolleyRequestError(error, AdminReportsFilterActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();

                // Sends the stored api_key under the header name held in the authorization string
                // resource.
                map.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                // Each filter is added only when present, e.g. with just from_date set, the body
                // holds only start_date.
                if(fromDate != null) {
                    map.put("start_date", fromDate);
                    Log.d(TAG, "getParams: from date = "+ fromDate);
                }
                if(toDate != null) {
                    map.put("end_date", toDate);
                    Log.d(TAG, "getParams: to date = "+ toDate);
                }
                if(machineId != null) {
                    map.put("machine_id", machineId);
                    Log.d(TAG, "getParams: machine id = "+ machineId);
                }

                return map;
            }
        };

        final int MY_SOCKET_TIMEOUT = 20000;

        // Timeout of 20000 ms and zero retries, so the POST is sent once and a slow server reports
        // an error.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(retryPolicy);

        mRequestQueue.add(stringRequest);

    }

}
