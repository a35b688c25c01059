/*
 * Farmer dashboard. onCreate sends the user to account-type selection and finishes when no API key
 * is stored; otherwise it sets up the toolbar, drawer and reports list, then calls
 * farmerDashboardDetailsApi. That method posts an authorized request, and the response's "data"
 * object feeds two consumers. generateInitialLineData re-parses the whole response to draw the
 * "chart" label/value arrays on the line chart, and the loop turns the "reports" array into
 * FarmerReport rows that are appended to mReportList and shown through a new FarmerReportsAdapter.
 * The spinner and the content layout swap visibility around the request.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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
import com.fenlazo.humblecows.adapters.FarmerReportsAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.FarmerReport;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmerDashboardActivity extends AppCompatActivity {

    private static final String TAG = "FarmerDashboardActivity";
    /**
     * Created only after all report rows have been parsed, and only on a successful parse.
     */
    private FarmerReportsAdapter mReportsAdapter;

    private LineChartView chart_top;

    RecyclerView reportsRecyclerView;
    private ProgressBar mPb;
    private DrawerLayout mDrawerLayout;
    private MySharedPreferences mSp;

    /**
     * Rows are only appended, never cleared. Each onCreate makes one request, so a fresh activity
     * instance starts from an empty list.
     */
    private List<FarmerReport> mReportList = new ArrayList<>();

    /**
     * Chart state fields. isFilled starts false and is flipped on each build, so the first chart
     * is filled. hasLabels is read when the line is configured and flipped afterwards.
     * hasLabelForSelected is forced to false inside generateInitialLineData before it is used.
     */
    private LineChartData lineData;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    private boolean hasLabelForSelected = true;

    private LinearLayout mContentLayout;

    /**
     * Shared Volley queue. It is fetched here and fetched again inside farmerDashboardDetailsApi.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_dashboard);

        chart_top = (LineChartView) findViewById(R.id.chart_top);
        mSp = MySharedPreferences.getInstance(this);
        mPb = (ProgressBar) findViewById(R.id.dashboard_pb);
        // Tints the spinner white instead of the primary color used on other screens.
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        mContentLayout = (LinearLayout) findViewById(R.id.dashboard_content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // No stored API key means no session: the user is sent to account-type selection. The
        // return skips the rest of setup, so the toolbar, drawer and request are never built for
        // this instance.
        if (mSp.getKey("api_key")==null) {
            Intent intent = new Intent(FarmerDashboardActivity.this, SelectAccountTypeActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return
            // to the dashboard without a key.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.dashboard));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        final View headerView = navigationView.getHeaderView(0);
        ImageView headerImageView = (ImageView) headerView.findViewById(R.id.nav_header_imageview);
        TextView headerNameTV = (TextView) headerView.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNoTV = (TextView) headerView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView headerFarmerCodeTV = (TextView) headerView.findViewById(R.id.nav_header_farmer_code_tv);

        headerNameTV.setText(mSp.getKey("farmer_name"));
        headerMobileNoTV.setText(mSp.getKey("farmer_mobile_number"));
        // The header here also shows the stored farmer code.
        headerFarmerCodeTV.setText(mSp.getKey("farmer_code"));
        headerImageView.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));



        // There is no dashboard case because this is the dashboard. Unhandled ids return false
        // after the drawer has already closed.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                switch (menuItem.getItemId()){
                    case R.id.machine_item:
                        startActivity(new Intent(FarmerDashboardActivity.this, FarmerMachineActivity.class));
                        return true;
                    case R.id.account_details_item:
                        startActivity(new Intent(FarmerDashboardActivity.this, FarmerMyAccountActivity.class));
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(FarmerDashboardActivity.this, FarmerReportsActivity.class));
                        return true;
                    case R.id.trans_history_item:
                        startActivity(new Intent(FarmerDashboardActivity.this, FarmerTransHistoryActivity.class));
                        return true;

                    case R.id.logout_item:
                        Util.showLogoutDialog(FarmerDashboardActivity.this);
                        return true;

                    default:
                        return false;
                }
            }
        });

        reportsRecyclerView = (RecyclerView) findViewById(R.id.dashboard_reports_rv);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // which skips a relayout when rows change.
        reportsRecyclerView.setHasFixedSize(true);
        reportsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportsRecyclerView.setNestedScrollingEnabled(false);

        farmerDashboardDetailsApi();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        Util.checkLanguageMenuItem(this,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.english_item:
                Util.selectEnglish(this);
                return true;
            case R.id.hindi_item:
                Util.selectHindi(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void farmerDashboardDetailsApi() {

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        if (NetworkUtil.isNetworkAvailable()){

            // The queue is re-fetched from MyVolley before each request, overwriting the value
            // stored in onCreate.
            mRequestQueue = MyVolley.getInstance().getRequestQueue();

            String request_url = EndPoints.FARMER_DASHBOARD_DETAILS;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, request_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mPb.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.VISIBLE);

                            Log.d(TAG, "farmerDashboardDetailsApi: Dashboard response = "+response);

                            try {
                                JSONObject mainJO = new JSONObject(response);
                                JSONObject dataJO = mainJO.getJSONObject("data");
                                // "reports" is read before the chart is drawn, so a response
                                // without it throws here and neither the chart nor any row
                                // appears.
                                JSONArray reportsJA = dataJO.getJSONArray("reports");

                                // The chart parser catches only JSONException. A
                                // NumberFormatException from a non-numeric value reaches the outer
                                // catch below, and then no report rows are added.
                                generateInitialLineData(response);


                                for (int i=0;i<reportsJA.length();i++){
                                    JSONObject currentJO = reportsJA.getJSONObject(i);
                                    String machine_name = currentJO.getString("machine");
                                    if (machine_name != ""){
                                        machine_name = currentJO.getString("machine");
                                    }
                                    String farmer_name = currentJO.getString("farmer_name");

                                    String fat = currentJO.getString("fat");
                                    String snf = currentJO.getString("snf");
                                    String qty = currentJO.getString("quantity");
                                    String rate_per_liter = currentJO.getString("rate_per_ltr");
                                    String total = currentJO.getString("total");
                                    String payment_status= currentJO.getString("is_pay");
                                    String shift = currentJO.getString("shift");
                                    // Maps "y" to "Success" and "n" to "Not Done Yet"; any other
                                    // is_pay value is shown as it arrived.
                                    if (payment_status.equals("y")){
                                        payment_status = "Success";
                                    }else if (payment_status.equals("n")){
                                        payment_status = "Not Done Yet";
                                    }
                                    String date = currentJO.getString("org_time");
                                    // Constructor order: farmer name, machine, fat, snf, quantity,
                                    // rate, total, date, payment status, shift.
                                    FarmerReport farmerReport = new FarmerReport(farmer_name,machine_name,fat,snf,qty,rate_per_liter,total,date,payment_status,shift);
                                    mReportList.add(farmerReport);

                                }

                                // If parsing fails partway, the rows added so far stay in
                                // mReportList, but this line is never reached, so none of them are
                                // displayed.
                                mReportsAdapter = new FarmerReportsAdapter(FarmerDashboardActivity.this,mReportList);
                                reportsRecyclerView.setAdapter(mReportsAdapter);

                            } catch (Exception e) {
                                e.printStackTrace();

                                Log.w("CatchBlockFor",e);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mPb.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.VISIBLE);
                            // After a Volley error, the content layout is shown empty and the list
                            // is left unset.
                            NetworkUtil.handleSimpleVolleyRequestError(error,FarmerDashboardActivity.this);
                        }
                    }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                    return params;

                }

            };
            // 20000 ms timeout with zero retries means a single attempt, failing to the error
            // listener after 20 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(stringRequest);

        }else{
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }



    }



    //CHART LIB

    private void generateInitialLineData(String response) {

        try {
            JSONObject mainJO = new JSONObject(response);
            JSONObject dataJO = mainJO.getJSONObject("data");
            JSONObject chartJO = dataJO.getJSONObject("chart");

            JSONArray labelJA = chartJO.getJSONArray("label");
            JSONArray valueJA = chartJO.getJSONArray("value");

            // Empty arrays leave the chart untouched. This check also prevents Collections.max
            // below from throwing on an empty list.
            if (labelJA.length()==0 || valueJA.length()==0){
                return;
            }

            // These floats are used only to find the top of the viewport.
            List<Float> yAxisValues = new ArrayList<>();
            for (int i=0;i<valueJA.length();i++){
                // Litres may have decimals, such as "12.5", so each value is read as a float.
                yAxisValues.add(Float.parseFloat(valueJA.get(i).toString()));
            }

            // The point count follows the labels. If "value" is shorter, valueJA.get throws a
            // JSONException in the loop. If it is longer, the extra values add no points but still
            // count toward the maximum.
            int numValues = labelJA.length();

            // Forced to false, so labels are shown on every point and value selection is disabled
            // at the end.
            hasLabelForSelected = false;

            List<PointValue> values = new ArrayList<>();

            // The first build flips false to true, so the area under the line is filled.
            isFilled = !isFilled;

            List<AxisValue> axisValues = new ArrayList<>();


            // Points and axis labels are added to values and axisValues after the line and axes
            // are created, in the loop further down.
            Line line = new Line(values);
            line.setColor(Color.parseColor("#B7829E")).setCubic(true);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);

            List<Line> lines = new ArrayList<>();
            lines.add(line);

            lineData = new LineChartData(lines);
            lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
            // setMaxLabelChars(6) reserves room for Y-axis labels up to six characters wide.
            lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(6));


            for (int i = 0; i < numValues; ++i) {
                String dateToPrint = Util.convertChartDate(labelJA.getString(i));

                // X is the array index and Y is the parsed value. For example, "12.5" at index 2
                // becomes the point (2, 12.5) labeled "12.5 .Lt".
                PointValue pointValue = new PointValue(i, Float.parseFloat(valueJA.get(i).toString()));
                pointValue.setLabel(valueJA.get(i).toString()+" .Lt");

                values.add(new PointValue(pointValue));
                // Each X-axis tick sits at the same index as its point, with the date label
                // converted by Util.convertChartDate.
                axisValues.add(new AxisValue(i).setLabel(dateToPrint));
            }


            chart_top.setLineChartData(lineData);
            // For build-up animation you have to disable viewport recalculation.
            hasLabels = !hasLabels;
            chart_top.setLineChartData(lineData);
            // Without disabling automatic calculation, the chart would recompute its viewport and
            // replace the one set below.
            chart_top.setViewportCalculationEnabled(false);

            // Viewport(left 0, top, right 6, bottom 0): X covers indices 0 to 6 and Y runs from 0
            // to 10 above the largest value. For example, a maximum of 42.5 gives a top of 52.5.
            Viewport v = new Viewport(0f,Collections.max(yAxisValues) + 10 ,6, 0);
            chart_top.setMaximumViewport(v);
            chart_top.setCurrentViewport(v);

            chart_top.animate();
            // Zoom works only along X; the Y range stays fixed to the viewport set above.
            chart_top.setZoomType(ZoomType.HORIZONTAL);
            chart_top.setValueSelectionEnabled(hasLabelForSelected);


        } catch (JSONException e) {
            // setLineChartData runs after the loop, so a JSONException while reading labels or
            // values leaves the chart as it was.
            e.printStackTrace();
        }


    }
}
