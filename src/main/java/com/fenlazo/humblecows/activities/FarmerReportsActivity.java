/*
 * Lists the signed-in farmer's milk collection reports, fetched a page at a time by authorised
 * POST requests. A scroll listener notices when the last row is displayed, sets mLoading, and
 * appends a null placeholder row before requesting mNextPageUrl. removeLoadingRow then clears both
 * the placeholder and the flag on every outcome. The filter dialog's callback rebuilds the date
 * tags and mParams, empties the list, and reloads from the first page. The drawer finishes this
 * screen when it switches to another farmer screen.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.FarmerReportsAdapter;
import com.fenlazo.humblecows.constants.Constants;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.dialogs.FarmerReportsFilterDialog;
import com.fenlazo.humblecows.interfaces.FilterTagsListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.FarmerReport;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The farmer's milk collection reports, a page at a time: the next page is asked for when the
 * last row shows. The filter button opens FarmerReportsFilterDialog; the dates chosen there show
 * as tags and the list is fetched again, filtered by them.
 */
public class FarmerReportsActivity extends AppCompatActivity {

    /**
     * The activity's class name, used as the log tag.
     */
    private static final String TAG = "FarmerReportsActivity";

    private MySharedPreferences mSp;
    private DrawerLayout mDrawerLayout;
    private ProgressBar mPb;
    private TagContainerLayout mTagContainerLayout;
    /**
     * Shared with FarmerReportsAdapter. While a next page loads, its last element is a null
     * placeholder for the loading row.
     */
    private final List<FarmerReport> mReportList = new ArrayList<>();
    private FarmerReportsAdapter mReportsAdapter;

    // The chosen filter dates, "dd-MM-yyyy", or null
    private String mFromDate, mToDate;
    /**
     * Posted with every reports request. The filter callback replaces it with a new map, so
     * requests already queued keep the old map.
     */
    private Map<String, String> mParams = new HashMap<>();
    private String mNextPageUrl;
    /**
     * True from the moment a next page is asked for until removeLoadingRow runs. It keeps scroll
     * events from requesting the same page twice.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_reports);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.farmer_reports_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Tags styled as FarmerTransHistoryActivity styles its own
        mTagContainerLayout = findViewById(R.id.farmer_reports_tag_layout);
        mTagContainerLayout.setTheme(-1);
        // White tag text and crosses on tags in the primary colour, shown against a white
        // background.
        mTagContainerLayout.setBackgroundColor(Color.WHITE);
        mTagContainerLayout.setTagTextColor(Color.WHITE);
        mTagContainerLayout.setTagBorderColor(getResources().getColor(R.color.colorPrimary));
        mTagContainerLayout.setCrossColor(Color.WHITE);
        mTagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.colorPrimary));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getString(R.string.farmer_reports_all_caps));

        setUpDrawer();

        ImageButton filterButton = findViewById(R.id.farmer_reports_filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        RecyclerView reportsRecyclerView = findViewById(R.id.farmer_reports_recyclerview);
        reportsRecyclerView.setHasFixedSize(true);
        reportsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mReportsAdapter = new FarmerReportsAdapter(this, mReportList);
        reportsRecyclerView.setAdapter(mReportsAdapter);
        // Runs on every scroll step, so all the checks below have to hold before a page is
        // requested.
        reportsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // There must be no request in flight and a real next-page link, neither a Java
                // null nor the text "null", and the last row must be on screen.
                if (!mLoading && mNextPageUrl != null && !mNextPageUrl.equals("null")
                        && Util.isLastItemDisplaying(recyclerView)) {
                    // Set straight away, before the posted work runs, so scroll events that arrive
                    // in the meantime do not post it again.
                    mLoading = true;
                    // The loading row is added after the list's layout pass, which may be running.
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            mReportList.add(null);
                            mReportsAdapter.notifyItemInserted(mReportList.size() - 1);
                            // The server's own next-page link is posted with the current mParams,
                            // so the date filter holds on later pages.
                            farmerReportsApi(mNextPageUrl);
                            return null;
                        }
                    });
                }
            }
        });

        // The first page is unfiltered and posts an empty parameter map.
        farmerReportsApi(EndPoints.FARMER_REPORTS);
    }

    private void setUpDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        ImageView navHeaderImageView = headerView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderNameTv = headerView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNoTv = headerView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCodeTv = headerView.findViewById(R.id.nav_header_farmer_code_tv);

        navHeaderNameTv.setText(mSp.getKey("farmer_name"));
        navHeaderMobileNoTv.setText(mSp.getKey("farmer_mobile_number"));
        navHeaderFarmerCodeTv.setText(mSp.getKey("farmer_code"));
        navHeaderImageView.setImageDrawable(TextDrawable.builder()
                .buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));

        // Marks the reports entry as checked, because this is the screen being shown.
        navigationView.setCheckedItem(R.id.reports_item);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                item.setChecked(true);
                mDrawerLayout.closeDrawers();

                switch (item.getItemId()) {
                    // Each switch of screen finishes this one, as on the machine and account
                    // screens. The dashboard is brought back rather than stacked a second time.
                    case R.id.dashboard_item:
                        Intent dashboard = new Intent(FarmerReportsActivity.this, FarmerDashboardActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                        // dashboard and returns to it.
                        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dashboard);
                        finish();
                        return true;

                    case R.id.machine_item:
                        startActivity(new Intent(FarmerReportsActivity.this, FarmerMachineActivity.class));
                        finish();
                        return true;

                    case R.id.account_details_item:
                        startActivity(new Intent(FarmerReportsActivity.this, FarmerMyAccountActivity.class));
                        finish();
                        return true;

                    case R.id.reports_item:
                        // Already here
                        return true;

                    case R.id.trans_history_item:
                        startActivity(new Intent(FarmerReportsActivity.this, FarmerTransHistoryActivity.class));
                        finish();
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(FarmerReportsActivity.this);
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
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

    private void showFilterDialog() {
        // The dialog opens with the current dates, and its listener below runs when the user
        // applies a choice.
        FarmerReportsFilterDialog dialog = new FarmerReportsFilterDialog(this, mFromDate, mToDate,
                new FilterTagsListener() {
                    // The dialog passes (from date, to date, status). The farmer's dialog has
                    // no status.
                    @Override
                    public void onTagsSelected(String fromDate, String toDate, String status) {
                        mFromDate = fromDate;
                        mToDate = toDate;

                        // Tags and parameters are rebuilt from scratch. For example, choosing only
                        // a from date gives one tag and a single FROM_DATE parameter.
                        List<String> tags = new ArrayList<>();
                        mParams = new HashMap<>();
                        if (fromDate != null) {
                            tags.add(getString(R.string.farmer_tag_from, fromDate));
                            mParams.put(Constants.FROM_DATE, fromDate);
                        }
                        if (toDate != null) {
                            tags.add(getString(R.string.farmer_tag_to, toDate));
                            mParams.put(Constants.TO_DATE, toDate);
                        }
                        // setTags replaces all the tags, so clearing both dates also removes the
                        // tags from the screen.
                        mTagContainerLayout.setTags(tags);

                        // Old rows are dropped and the page link is reset, so scrolling cannot
                        // load a page of the previous filter while the first filtered page loads.
                        mReportList.clear();
                        mReportsAdapter.notifyDataSetChanged();
                        mNextPageUrl = null;
                        // With both dates null, mParams is empty and the plain reports endpoint is
                        // used. Otherwise the filter endpoint is called.
                        farmerReportsApi(mParams.isEmpty() ? EndPoints.FARMER_REPORTS : EndPoints.FARMER_REPORTS_FILTER);
                    }
                });
        // A transparent window background leaves only the dialog's own layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Drops the loading row of a next-page request
    private void removeLoadingRow() {
        // List.remove(Object) takes out only the first null. When there is no placeholder, as on a
        // first page, the list is unchanged.
        mReportList.remove(null);
        mReportsAdapter.notifyDataSetChanged();
        // The error, offline and success paths all call this method, so mLoading is always cleared
        // and scrolling can request a page again.
        mReportsAdapter.setLoaded();
        mLoading = false;
    }

    /** Adds a page of the reports, {"data":{"data":[rows],"next_page_url"}}, to the list. */
    private void farmerReportsApi(String url) {
        mPb.setVisibility(View.VISIBLE);
        // With no network, the loading row and mLoading are cleared right away, so a later scroll
        // can try again.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            removeLoadingRow();
            return;
        }
        // Captured here so that getParams posts the filter as it was when this request was built.
        final Map<String, String> params = mParams;
        StringRequest reportsRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                // Runs before nextPage is computed, so the placeholder does not count as a loaded
                // report.
                removeLoadingRow();
                Log.d(TAG, "onResponse: reports response = " + response);
                try {
                    JSONObject dataObj = new JSONObject(response).getJSONObject("data");
                    JSONArray reportArray = dataObj.getJSONArray("data");
                    // Android's org.json returns the text "null" for a JSON null, and both the
                    // scroll listener and the toast below compare against that text.
                    mNextPageUrl = dataObj.getString("next_page_url");
                    // True when earlier pages were already shown. After a filter reset the list
                    // was cleared, so the first filtered page gives false.
                    boolean nextPage = !mReportList.isEmpty();

                    // Each row is read as FarmerDashboardActivity reads the dashboard's reports.
                    for (int i = 0; i < reportArray.length(); i++) {
                        JSONObject reportObject = reportArray.getJSONObject(i);
                        // "y" and "n" become the localised paid and pending labels, and any other
                        // value is shown as it arrives.
                        String paymentStatus = reportObject.getString("is_pay");
                        if (paymentStatus.equals("y")) {
                            paymentStatus = getString(R.string.farmer_payment_done);
                        } else if (paymentStatus.equals("n")) {
                            paymentStatus = getString(R.string.farmer_payment_pending);
                        }
                        mReportList.add(new FarmerReport(reportObject.getString("farmer_name"),
                                reportObject.getString("machine"), reportObject.getString("fat"),
                                reportObject.getString("snf"), reportObject.getString("quantity"),
                                reportObject.getString("rate_per_ltr"), reportObject.getString("total"),
                                reportObject.getString("org_time"), paymentStatus, reportObject.getString("shift")));
                    }
                    mReportsAdapter.notifyDataSetChanged();

                    // If 10 rows were shown and this page adds 5 with next_page_url null, nextPage
                    // is true and "no more reports" appears. If a first page arrives with no rows,
                    // the "no data" toast appears instead.
                    if (mReportList.isEmpty()) {
                        Toast.makeText(FarmerReportsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    } else if (nextPage && mNextPageUrl.equals("null")) {
                        Toast.makeText(FarmerReportsActivity.this, getString(R.string.farmer_no_more_reports), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                removeLoadingRow();
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerReportsActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 20 000 ms timeout with zero retries, so a POST that times out is not sent a second
        // time.
        reportsRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance().getRequestQueue().add(reportsRequest);
    }
}
