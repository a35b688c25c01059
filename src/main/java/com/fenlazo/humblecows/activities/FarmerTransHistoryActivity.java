/*
 * Shows a farmer's transaction history as a paged list. onCreate wires the toolbar, navigation
 * drawer and RecyclerView, then farmerTransApi posts the first request and appends parsed rows to
 * mReportList, which the FarmerTransAdapter displays. When the adapter triggers the load-more
 * listener, a null placeholder row is inserted and 2.5 seconds later removed, and farmerTransNext
 * fetches the page whose URL the previous response stored. mReportList and mNextPageUrl are shared
 * by both request paths, so each response extends the list and replaces the next-page pointer.
 * Server timestamps pass through getTime before being stored.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.FarmerTransAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.FarmerTransactionPojo;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmerTransHistoryActivity extends AppCompatActivity {

    private static final String TAG = "FarmerReportsActivity";
    private static final String FARMER_LIST_URL = EndPoints.FARMER_TRANSLIST;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mReportsRecyclerView;
    private RequestQueue mRequestQueue;
    private ProgressBar mPb;

    /**
     * Rows appended by both request paths and handed to the adapter; a null entry stands for the
     * temporary loading row, so code reading rows must allow for it.
     */
    private List<FarmerTransactionPojo> mReportList = new ArrayList<>();
    private FarmerTransAdapter mReportsAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Next page address from the last response; it is null before any response, or the text "null"
     * when the server sent JSON null, and both mean there is no further page.
     */
    private String mNextPageUrl;
    private MySharedPreferences mSp;
    private TagContainerLayout mTagContainerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_trans_history);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.farmer_reports_pb);
        // Tints the indeterminate spinner with the primary colour using MULTIPLY blending.
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        mTagContainerLayout = findViewById(R.id.farmer_reports_tag_layout);
        mTagContainerLayout.setTheme(-1);
        mTagContainerLayout.setBackgroundColor(Color.WHITE);
        mTagContainerLayout.setTagTextColor(Color.WHITE);
        mTagContainerLayout.setTagBorderColor(getResources().getColor(R.color.colorPrimary));
        mTagContainerLayout.setCrossColor(Color.WHITE);
        mTagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.colorPrimary));


        // set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The home button shows the menu icon and opens the drawer in onOptionsItemSelected
        // instead of navigating up.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.trans_all_caps));

        // setup drawer layout
        mDrawerLayout = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);

        // setup navigation drawer items according to login
        View headerView = navigationView.getHeaderView(0);
        ImageView navHeaderImageView = headerView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderNameTv = headerView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNoTv = headerView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCodeTv = headerView.findViewById(R.id.nav_header_farmer_code_tv);

        // Header fields are read from shared preferences under these keys; the round avatar draws
        // the stored first letter on black.
        navHeaderNameTv.setText(mSp.getKey("farmer_name"));
        navHeaderMobileNoTv.setText(mSp.getKey("farmer_mobile_number"));
        navHeaderFarmerCodeTv.setText(mSp.getKey("farmer_code"));

        navHeaderImageView.setImageDrawable(TextDrawable.builder()
                .buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                item.setChecked(true);
                mDrawerLayout.closeDrawers();

                // Every destination except Reports finishes this screen, so Reports opens on top
                // and Back returns here; logout only shows a dialog and leaves the rest to Util.
                switch (item.getItemId()) {

                    case R.id.dashboard_item:
                        startActivity(new Intent(FarmerTransHistoryActivity.this, FarmerDashboardActivity.class));
                        finish();
                        return true;

                    case R.id.account_details_item:
                        startActivity(new Intent(FarmerTransHistoryActivity.this, FarmerMyAccountActivity.class));
                        finish();
                        return true;

                    case R.id.reports_item:
                        startActivity(new Intent(FarmerTransHistoryActivity.this, FarmerReportsActivity.class));
                        return true;

                    case R.id.machine_item:
                        startActivity(new Intent(FarmerTransHistoryActivity.this, FarmerMachineActivity.class));
                        finish();
                        return true;

                    case R.id.logout_item:
                        Util.showLogoutDialog(FarmerTransHistoryActivity.this);
                        return true;

                    default:
                        return false;

                }
            }
        });

        mReportsRecyclerView = findViewById(R.id.farmer_reports_recyclerview);
        mReportsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportsRecyclerView.setLayoutManager(layoutManager);

        // The adapter is created before the first request so the response callback has something
        // to notify.
        mReportsAdapter = new FarmerTransAdapter(this, mReportList, mReportsRecyclerView);
        mReportsRecyclerView.setAdapter(mReportsAdapter);

        // The request is asynchronous, so the load-more listener assigned below already exists
        // before any response arrives and registers it again.
        farmerTransApi();

        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: called");
                Log.d(TAG, "onLoadMore: report list size = " + mReportList.size());

                // Paging stops once more than 100 rows are held: with pages of 20, a trigger at
                // size 100 still loads and brings the size to 120, and the next trigger only shows
                // a toast. The size includes any placeholder row.
                if (mReportList.size() <= 100){

                    // add a null item so the adapter shows the loading row
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            mReportList.add(null);
                            // The placeholder is appended last, so its index is size minus one.
                            mReportsAdapter.notifyItemInserted(mReportList.size() - 1);
                            return null;
                        }
                    });

                    // remove the loading row after some delay and request the next page
                    Handler handler = new Handler();
                    // After 2500 ms the last entry, taken to be the placeholder, is removed before
                    // the next page is requested, so new rows follow real data.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: called");

                            if (!mReportList.isEmpty()) {
                                Log.d(TAG, "run: report list is not empty");
                                mReportList.remove(mReportList.size() - 1);
                                // After removal the old last index equals the new size, which is
                                // why size is passed here.
                                mReportsAdapter.notifyItemRemoved(mReportList.size());
                            }

                            Log.d(TAG, "run:  next page url = " + mNextPageUrl);
                            // org.json's getString turns a JSON null into the text "null", so both
                            // forms end paging.
                            if (mNextPageUrl == null || mNextPageUrl.equals("null")) {
                                Toast.makeText(FarmerTransHistoryActivity.this, "No more posts", Toast.LENGTH_SHORT).show();
                            } else {
                                farmerTransNext(mNextPageUrl);
                            }
                        }
                    }, 2500);
                }else {
                    Toast.makeText(FarmerTransHistoryActivity.this, "Loading data completed", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Register the listener now that it exists; each response registers it again after every
        // added row.
        mReportsAdapter.setOnLoadMoreListener(mOnLoadMoreListener);

        Log.d(TAG, "onCreate: reached here");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);

        // Util marks the menu item of the current language.
        Util.checkLanguageMenuItem(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home icon was set to the menu drawable, so it opens the drawer from the
                // start edge.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.english_item:
                Util.selectEnglish(this);
                return true;

            case R.id.hindi_item:
                Util.selectHindi(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    // make a api call to get reports and setup the UI
    private void farmerTransApi() {

        // The spinner replaces the list until the first response or error arrives; every exit path
        // below restores the list view.
        mPb.setVisibility(View.VISIBLE);
        mReportsRecyclerView.setVisibility(View.GONE);

        // Offline, no request is queued and mNextPageUrl stays null, so a later load-more only
        // shows "No more posts".
        if (!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mReportsRecyclerView.setVisibility(View.VISIBLE);
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // POST to the list endpoint with no body parameters; the farmer is identified only by the
        // header added in getHeaders.
        StringRequest reportsRequest = new StringRequest(Request.Method.POST, FARMER_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mPb.setVisibility(View.GONE);
                mReportsRecyclerView.setVisibility(View.VISIBLE);

                Log.d(TAG, "onResponse: farmer reports response = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expected shape is {data: {data: [...], next_page_url: ...}}; a missing key
                    // throws JSONException, which is logged and stops parsing, keeping rows added
                    // before it.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray reportArray = dataObj.getJSONArray("data");

                    // Read before the rows, so the pointer is updated even when the array is
                    // empty.
                    mNextPageUrl = dataObj.getString("next_page_url");

                    if (reportArray.length() > 0){
                        for (int i = 0; i < reportArray.length(); i++){
                            JSONObject reportObject = reportArray.getJSONObject(i);

                            // Dates arrive as Unix seconds and are stored as dd-MM-yyyy strings.
                            String startDate = getTime(reportObject.getString("start_date"));
                            String endDate = getTime(reportObject.getString("end_date"));

                            FarmerTransactionPojo pojo = new FarmerTransactionPojo(
                                    reportObject.getString("id"),
                                    reportObject.getString("machine_id"),
                                    startDate,
                                    endDate,
                                    reportObject.getString("farmer_code"),
                                    getTime(reportObject.getString("created_at"))
                            );

                            mReportList.add(pojo);
                            // The whole adapter is refreshed once per appended row, and the
                            // load-more listener is set again each time.
                            mReportsAdapter.notifyDataSetChanged();
                            mReportsAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                        }
                    }else {
                        Toast.makeText(FarmerTransHistoryActivity.this,
                                "No Report found", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mReportsRecyclerView.setVisibility(View.VISIBLE);
                // Spinner and list are restored first, then NetworkUtil reports the Volley error.
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerTransHistoryActivity.this);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource and its value is the stored
                // api_key.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                return headers;
            }
        };

        // 20-second timeout with zero retries, so the POST is sent only once; the backoff
        // multiplier has no effect without retries.
        reportsRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(reportsRequest);

    }

    // make a api call to get farmers reports and setup UI (only for next page)
    private void farmerTransNext(String url) {

        // Unlike the first request, the spinner is not shown before sending; the placeholder row
        // has already served as the loading indicator.
        if (!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mReportsRecyclerView.setVisibility(View.VISIBLE);
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // Decided once when the request is built, then captured by getHeaders.
        final boolean apiHost = isApiHost(url);

        // The next page URL is used exactly as the server sent it, including any query string it
        // carries.
        StringRequest farmerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mPb.setVisibility(View.GONE);
                mReportsRecyclerView.setVisibility(View.VISIBLE);

                Log.d(TAG, "onResponse: farmer reports next page response = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray reportArray = dataObj.getJSONArray("data");

                    // Each page overwrites the pointer; the last page's value ends paging through
                    // the check in the delayed runnable.
                    mNextPageUrl = dataObj.getString("next_page_url");

                    if (reportArray.length() > 0){
                        for (int i = 0; i < reportArray.length(); i++){
                            JSONObject reportObject = reportArray.getJSONObject(i);


                            String startDate = getTime(reportObject.getString("start_date"));
                            String endDate = getTime(reportObject.getString("end_date"));

                            FarmerTransactionPojo pojo = new FarmerTransactionPojo(
                                    reportObject.getString("id"),
                                    reportObject.getString("machine_id"),
                                    startDate,
                                    endDate,
                                    reportObject.getString("farmer_code"),
                                    getTime(reportObject.getString("created_at"))
                            );

                            // Rows are appended after those of earlier pages; nothing here removes
                            // duplicates if a page is fetched twice.
                            mReportList.add(pojo);
                            mReportsAdapter.notifyDataSetChanged();
                            mReportsAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                        }
                    }else {
                        Toast.makeText(FarmerTransHistoryActivity.this,
                                "No Report found", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.w("ExceptionForCatch", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mReportsRecyclerView.setVisibility(View.VISIBLE);
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerTransHistoryActivity.this);

                Log.w("ExceptionForError", error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The api_key is attached only when the next page URL has the same host as the
                // list endpoint, so it is not sent to another host.
                if (apiHost) {
                    headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                }

                return headers;
            }
        };

        farmerRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(farmerRequest);
    }

    // whether the url points at the same host as the farmer list api
    private static boolean isApiHost(String url) {
        // Uri.getHost returns null for a relative or host-less URL, which yields false; the
        // comparison ignores case, so a host differing only in capitalisation still matches.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(FARMER_LIST_URL).getHost());
    }

    // convert unix seconds to a dd-MM-yyyy date
    private String getTime(String time){
        // Long.valueOf throws NumberFormatException for non-numeric text. Example: "86400" becomes
        // 86,400,000 ms, formatted as 02-01-1970 when the device time zone is UTC.
        long unixSeconds = Long.valueOf(time);
        Timestamp date = new Timestamp(unixSeconds * 1000);
        java.util.Date date1 = new Date(date.getTime());

        // SimpleDateFormat uses the device's default time zone and locale, so the same timestamp
        // can show a different day elsewhere.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(date1);
    }

}
