/*
 * Runs the agent's main screen: a navigation drawer whose header shows the stored agent name,
 * mobile number and initial, two count cards, a bar chart and a list of latest reports. onCreate
 * configures the views, the drawer and the card click handlers, then calls getDashboardDetailsApi
 * once. That method posts an authorized request. From the JSON response it plots one bar per
 * date-readable chart label, appends Report rows to mReportList (the adapter's backing list) and
 * sets the farmer and machine totals. Drawer items and cards open other agent screens or the
 * logout dialog, and the toolbar's home button opens the drawer instead of going back.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.ReportsAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Report;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.TimeUtil;
import com.fenlazo.humblecows.utils.Util;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.ValueDependentColor;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentDashboardActivity extends AppCompatActivity {

    /**
     * Padding in milliseconds placed before the first and after the last chart date when the X
     * bounds are set. 50000000 ms is about 13.9 hours.
     */
    private static final long TIME_OFFSET = 50000000;
    private static final String TAG = "AgentDashboardActivity";

    private TextView mTotalFarmersTV, mTotalMachinesTV;

    private ReportsAdapter mReportsAdapter;

    /**
     * Shared with ReportsAdapter. The response listener appends rows to this same instance.
     */
    private List<Report> mReportList = new ArrayList<>();

    private MySharedPreferences mSp;

    /**
     * Opened by the toolbar home button and closed whenever a drawer item is picked.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Assigned in onCreate and again in getDashboardDetailsApi, both times from the MyVolley
     * singleton's queue.
     */
    private RequestQueue mRequestQueue;

    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    /**
     * Both axes use manual bounds: X comes from the first and last chart dates, and Y runs from 0
     * up to the largest value plus one.
     */
    private GraphView mDashboardGraphView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.dashboard_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        mContentLayout = findViewById(R.id.dashboard_content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The up indicator is replaced by a menu icon, and onOptionsItemSelected treats the home
        // id as "open the drawer".
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        supportActionBar.setTitle(getResources().getString(R.string.dashboard));

        mTotalFarmersTV = findViewById(R.id.farmers_count_tv);
        mTotalMachinesTV = findViewById(R.id.machines_count_tv);

        mDashboardGraphView = findViewById(R.id.dash_reports_graph);

        mDashboardGraphView.getViewport().setXAxisBoundsManual(true);
        // Label rounding is turned off so the axis keeps the manual bounds set from the response.
        mDashboardGraphView.getGridLabelRenderer().setHumanRounding(false);

        // manual boundaries for Y viewport
        mDashboardGraphView.getViewport().setYAxisBoundsManual(true);
        // Y starts at 0. The top is set only after the response is parsed.
        mDashboardGraphView.getViewport().setMinY(0);

        CardView totalMachinesCard = findViewById(R.id.dashboard_total_machines);
        CardView totalFarmersCard = findViewById(R.id.dashboard_total_farmers);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);

        ImageView headerImageView = headerView.findViewById(R.id.nav_header_imageview);
        TextView headerNameTv = headerView.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNoTv = headerView.findViewById(R.id.nav_header_mobile_no_tv);

        // The header name, mobile number and round initial badge come from values saved in
        // preferences, not from the API response.
        headerNameTv.setText(mSp.getKey("agent_name"));
        headerMobileNoTv.setText(mSp.getKey("agent_mobile_number"));

        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(mSp.getKey("agent_name_first_letter"), Color.BLACK);
        headerImageView.setImageDrawable(textDrawable);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Marks the chosen item and closes the drawer before starting the next screen. Ids
                // not handled in the switch return false.
                item.setChecked(true);

                mDrawerLayout.closeDrawers();

                switch (item.getItemId()){

                    case R.id.account_details_item: {
                        Intent intent = new Intent(AgentDashboardActivity.this, AgentMyAccountActivity.class);
                        startActivity(intent);
                        return true;
                    }

                    case R.id.reports_item: {
                        Intent intent = new Intent(AgentDashboardActivity.this, AgentReportsActivity.class);
                        startActivity(intent);

                        return true;
                    }

                    case R.id.machines_item: {
                        Intent intent = new Intent(AgentDashboardActivity.this, AgentMachinesActivity.class);
                        startActivity(intent);

                        return true;
                    }

                    case R.id.transactions_item: {
                        Intent intent = new Intent(AgentDashboardActivity.this, AgentTransactionsActivity.class);
                        startActivity(intent);

                        return true;
                    }

                    case R.id.farmers_item: {
                        Intent intent = new Intent(AgentDashboardActivity.this, AgentFarmersActivity.class);
                        startActivity(intent);

                        return true;
                    }

                    case R.id.logout_item: {
                        // Logout goes through a dialog rather than finishing here.
                        Util.showLogoutDialog(AgentDashboardActivity.this);
                        return true;
                    }

                }

                return false;
            }
        });

        RecyclerView latestReportsRv = findViewById(R.id.dashboard_reports_rv);

        latestReportsRv.setHasFixedSize(true);
        latestReportsRv.setLayoutManager(new LinearLayoutManager(this));
        // Turns off the list's own nested scrolling so scroll gestures are handled by its parent
        // container.
        latestReportsRv.setNestedScrollingEnabled(false);

        // This adapter takes the RecyclerView itself as well as the backing list.
        mReportsAdapter = new ReportsAdapter(this, mReportList, latestReportsRv);

        latestReportsRv.setAdapter(mReportsAdapter);

        totalMachinesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AgentDashboardActivity.this, AgentMachinesActivity.class);
                startActivity(intent);
            }
        });

        totalFarmersCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AgentDashboardActivity.this, AgentFarmersActivity.class);
                startActivity(intent);
            }
        });

        // The fetch runs once per creation. Each call adds another bar series and appends to the
        // list without clearing it.
        getDashboardDetailsApi();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.agent_menu, menu);

        Util.checkLanguageMenuItem(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home: {
                // Home opens the drawer from the start edge, matching the menu icon set in
                // onCreate.
                mDrawerLayout.openDrawer(Gravity.START);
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
     * Posts the dashboard request. When offline it shows a toast and restores the content without
     * queuing anything.
     */
    private void getDashboardDetailsApi(){

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        if(!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();

            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);

            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // Only getHeaders is overridden, so this POST carries the auth header and no form
        // parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                EndPoints.AGENT_DASHBOARD_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, "onResponse: Dashboard response = "+response);

                        try {
                            // Expects "data" holding "userDetails", "reports" and "chart" (with
                            // "label" and "value" arrays). A missing key throws before the graph
                            // or the list is touched, and the catch only logs it.
                            JSONObject rootObj = new JSONObject(response),
                                    dataObj = rootObj.getJSONObject("data"),
                                    userDetailsObj = dataObj.getJSONObject("userDetails");

                            JSONArray reportArray = dataObj.getJSONArray("reports");

                            JSONObject chartObj = dataObj.getJSONObject("chart");

                            JSONArray labelJsonArray = chartObj.getJSONArray("label");
                            JSONArray valueJsonArray = chartObj.getJSONArray("value");

                            // One point per label that reads as a date; a label that does not
                            // gives no point. The value array is read by the same index, so it
                            // must be at least as long as the label array, or getDouble throws.
                            List<DataPoint> dataPoints = new ArrayList<>();

                            // Used to recognise the last label, which sets the right X bound.
                            int lastLabelIndex = labelJsonArray.length() -1;

                            // Largest value over all labels, including those whose date did not
                            // parse, so the Y top can sit above every plotted bar.
                            double maxY = 0.0;

                            for(int i=0; i<labelJsonArray.length(); i++){

                                String label = labelJsonArray.getString(i);

                                // A null result marks a label that could not be read as a date.
                                // Such labels are skipped for plotting and for the X bounds below.
                                Date currentDate = TimeUtil.stringToDate(label);

                                Log.d(TAG, "onResponse: label item = " + label);

                                double value = valueJsonArray.getDouble(i);

                                if(value > maxY) {
                                    maxY = value;
                                }

                                Log.d(TAG, "onResponse: value item = "+value);

                                if(currentDate != null)
                                    dataPoints.add(new DataPoint(currentDate, value));

                                // X bounds come only from the first and last labels, so if either
                                // fails to parse, that bound is never set. For example, a first
                                // label at t ms gives minX = t minus 50000000.
                                if(i == 0 && currentDate != null){
                                    mDashboardGraphView.getViewport().setMinX
                                            (currentDate.getTime() - TIME_OFFSET);
                                }

                                if(i == lastLabelIndex && currentDate != null){
                                    mDashboardGraphView.getViewport().setMaxX
                                            (currentDate.getTime() + TIME_OFFSET);
                                }

                            }

                            // Top of the Y axis is one unit above the peak: a peak of 12.5 gives
                            // 13.5. With no positive values, maxY stays 0 and the top becomes 1.
                            mDashboardGraphView.getViewport().setMaxY(maxY + 1);

                            // Points keep label order, so the series sees ascending dates when the
                            // labels come in ascending order.
                            BarGraphSeries<DataPoint> barGraphSeries = new BarGraphSeries<>(dataPoints.toArray(new DataPoint[0]));
                            mDashboardGraphView.addSeries(barGraphSeries);

                            barGraphSeries.setValueDependentColor(new ValueDependentColor<DataPoint>() {
                                @Override
                                public int get(DataPoint data) {
                                    // Each bar's color is computed from its X and Y values, with
                                    // blue fixed at 100.
                                    return Color.rgb((int) data.getX()*255/4, (int) Math.abs(data.getY()*255/6), 100);
                                }
                            });

                            // A spacing of 50 leaves a gap between neighbouring bars. Each bar's
                            // value is printed in red above it.
                            barGraphSeries.setSpacing(50);

                            barGraphSeries.setDrawValuesOnTop(true);
                            barGraphSeries.setValuesOnTopColor(Color.RED);

                            // X labels show each date as day plus short month name, formatted with
                            // the US locale.
                            mDashboardGraphView.getGridLabelRenderer().setLabelFormatter
                                    (new DateAsXAxisLabelFormatter(AgentDashboardActivity.this,
                                            new SimpleDateFormat("dd MMM", Locale.US)));

                            // Report rows are appended after any existing entries, and the adapter
                            // is notified after each one.
                            for(int i=0; i<reportArray.length(); i++){
                                JSONObject singleReport = reportArray.getJSONObject(i);

                                String reportId = singleReport.getString("id"),
                                        farmerName = singleReport.getString("farmer_name"),
                                        machineCode = singleReport.getString("machine_code");

                                Double quantity = singleReport.getDouble("quantity"),
                                        fat = singleReport.getDouble("fat");

                                // The constructor takes fat before quantity, the reverse of the
                                // order in which they were read.
                                Report report = new Report(reportId, farmerName, machineCode, fat, quantity);
                                mReportList.add(report);
                                mReportsAdapter.notifyDataSetChanged();

                            }

                            // Totals are read after the chart and reports, so a parse error in
                            // either one leaves both count cards at their layout defaults.
                            int totalMachine = userDetailsObj.getInt("totalMachine"),
                                    totalFarmer = userDetailsObj.getInt("totalFarmer");

                            mTotalFarmersTV.setText(String.valueOf(totalFarmer));
                            mTotalMachinesTV.setText(String.valueOf(totalMachine));

                        } catch (JSONException e) {
                            // Parse failures are only logged. Whatever was plotted or added before
                            // the failure stays on screen.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        NetworkUtil.handleSimpleVolleyRequestError(error, AgentDashboardActivity.this);

                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // Here the header name is the literal AUTHORIZATION, and the value is the api_key
                // stored in preferences.
                map.put("AUTHORIZATION",mSp.getKey("api_key"));

                return map;
            }
        };

        // 20 second timeout with 0 retries, so a timeout goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);

    }

}
