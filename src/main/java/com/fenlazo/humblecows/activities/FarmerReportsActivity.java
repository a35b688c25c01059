package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The farmer's milk collection reports, a page at a time, under the farmer drawer. The next page
 * is asked for when the last row shows. The filter button opens FarmerReportsFilterDialog; the
 * dates chosen there show as tags and the list is fetched again, filtered by them, or unfiltered
 * when no date is chosen.
 */
public class FarmerReportsActivity extends AppCompatActivity {

    private static final String TAG = "FarmerReportsActivity";
    private static final String STATE_FROM_DATE = "from_date";
    private static final String STATE_TO_DATE = "to_date";

    private MySharedPreferences mSp;
    private DrawerLayout mDrawerLayout;
    private ProgressBar mPb;
    private RecyclerView mReportsRecyclerView;
    private TextView mEmptyTv;
    private TagContainerLayout mTagContainerLayout;

    private final List<FarmerReport> mReportList = new ArrayList<>();
    private FarmerReportsAdapter mReportsAdapter;

    /** The chosen filter dates, "dd-MM-yyyy", or null when not chosen. */
    private String mFromDate, mToDate;
    /** The URL of the next page of the list shown, or null when it was the last page. */
    private String mNextPageUrl;
    /** A page (the first or a next one) has been asked for and has not come yet. */
    private boolean mLoadingPage;
    /** The page asked for is a next page, so the list shows a loading row for it. */
    private boolean mLoadingNextPage;
    /** The last next page failed: it is asked again only when the user scrolls down. */
    private boolean mNextPageFailed;
    /** "No more reports" has been shown since the end of the list last came into view. */
    private boolean mNoMoreShown;
    /** How many pages of the list shown have come. */
    private int mPagesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_reports);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.farmer_reports_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        mEmptyTv = findViewById(R.id.farmer_reports_empty_tv);

        // Tags styled as FarmerTransHistoryActivity styles its own
        mTagContainerLayout = findViewById(R.id.farmer_reports_tag_layout);
        mTagContainerLayout.setTheme(-1);
        mTagContainerLayout.setBackgroundColor(Color.WHITE);
        mTagContainerLayout.setTagTextColor(Color.WHITE);
        mTagContainerLayout.setTagBorderColor(getResources().getColor(R.color.colorPrimary));
        mTagContainerLayout.setCrossColor(Color.WHITE);
        mTagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.colorPrimary));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The home button opens the drawer (onOptionsItemSelected), so it shows the menu icon.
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

        mReportsRecyclerView = findViewById(R.id.farmer_reports_recyclerview);
        mReportsRecyclerView.setHasFixedSize(true);
        mReportsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mReportsAdapter = new FarmerReportsAdapter(this, mReportList);
        mReportsRecyclerView.setAdapter(mReportsAdapter);
        mReportsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onListScrolled(recyclerView, dy);
            }
        });

        // A recreated screen (e.g. after a rotation) keeps its filter
        if (savedInstanceState != null) {
            mFromDate = savedInstanceState.getString(STATE_FROM_DATE);
            mToDate = savedInstanceState.getString(STATE_TO_DATE);
        }
        showTags();
        loadReports();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FROM_DATE, mFromDate);
        outState.putString(STATE_TO_DATE, mToDate);
    }

    @Override
    protected void onDestroy() {
        // No reply is delivered to a closed screen.
        MyVolley.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroy();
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
        FarmerReportsFilterDialog dialog = new FarmerReportsFilterDialog(this, mFromDate, mToDate,
                new FilterTagsListener() {
                    // The dialog passes (from date, to date, status), whatever the interface
                    // names them. The farmer's dialog has no status.
                    @Override
                    public void onTagsSelected(String fromDate, String toDate, String status) {
                        mFromDate = fromDate;
                        mToDate = toDate;
                        showTags();
                        loadReports();
                    }
                });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showTags() {
        List<String> tags = new ArrayList<>();
        if (mFromDate != null) {
            tags.add(getString(R.string.farmer_tag_from, mFromDate));
        }
        if (mToDate != null) {
            tags.add(getString(R.string.farmer_tag_to, mToDate));
        }
        mTagContainerLayout.setTags(tags);
    }

    /**
     * Fetches the first page of the list: filtered by the chosen dates, or unfiltered when none is
     * chosen. Whatever was shown or still on its way is dropped.
     */
    private void loadReports() {
        MyVolley.getInstance().getRequestQueue().cancelAll(TAG);
        mReportList.clear();
        mReportsAdapter.notifyDataSetChanged();
        mReportsAdapter.setLoaded();
        mNextPageUrl = null;
        mLoadingNextPage = false;
        mNextPageFailed = false;
        mNoMoreShown = false;
        mPagesLoaded = 0;
        mEmptyTv.setVisibility(View.GONE);

        if (!NetworkUtil.isNetworkAvailable()) {
            mLoadingPage = false;
            mPb.setVisibility(View.GONE);
            mReportsRecyclerView.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.farmer_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mReportsRecyclerView.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        if (mFromDate != null) {
            params.put(Constants.FROM_DATE, mFromDate);
        }
        if (mToDate != null) {
            params.put(Constants.TO_DATE, mToDate);
        }
        String url = params.isEmpty() ? EndPoints.FARMER_REPORTS : EndPoints.FARMER_REPORTS_FILTER;
        mLoadingPage = true;
        requestPage(url, params, true);
    }

    /** Asks for the next page once the last row is fully in view. */
    private void onListScrolled(RecyclerView recyclerView, int dy) {
        if (mLoadingPage || mReportList.isEmpty()) {
            return;
        }
        if (!Util.isLastItemDisplaying(recyclerView)) {
            mNoMoreShown = false;
            return;
        }
        if (mNextPageUrl == null) {
            // Said once each time the end comes into view: when the user scrolls down to it, or
            // when it shows after a next page. Not when a single page merely fits on the screen.
            if ((dy > 0 || mPagesLoaded > 1) && !mNoMoreShown) {
                mNoMoreShown = true;
                Toast.makeText(this, R.string.farmer_no_more_reports, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (mNextPageFailed && dy <= 0) {
            return;
        }
        loadNextPage();
    }

    private void loadNextPage() {
        if (!NetworkUtil.isNetworkAvailable()) {
            mNextPageFailed = true;
            Toast.makeText(this, R.string.farmer_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        mLoadingPage = true;
        mLoadingNextPage = true;
        // The scroll callback may run while the list lays itself out, when the adapter must not
        // be told of changes: the loading row is added just after.
        mReportsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingNextPage && (mReportList.isEmpty() || mReportList.get(mReportList.size() - 1) != null)) {
                    mReportList.add(null);
                    mReportsAdapter.notifyItemInserted(mReportList.size() - 1);
                }
            }
        });
        requestPage(mNextPageUrl, new HashMap<String, String>(), false);
    }

    private void requestPage(String url, final Map<String, String> params, final boolean firstPage) {
        // The next page's URL comes from the reply: the key goes only to the API's own host.
        final boolean sendKey = isApiHost(url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: reports page = " + response);
                onPage(response, firstPage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPageError(error, firstPage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (sendKey) {
                    headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance().getRequestQueue().add(request);
    }

    /** Adds a page, shaped {"data":{"data":[rows],"next_page_url":url|null}}, to the list. */
    private void onPage(String response, boolean firstPage) {
        finishLoading(firstPage);
        try {
            JSONObject dataObj = new JSONObject(response).getJSONObject("data");
            JSONArray rows = dataObj.getJSONArray("data");
            String nextPageUrl = dataObj.isNull("next_page_url") ? null : dataObj.getString("next_page_url");
            mNextPageUrl = nextPageUrl == null || nextPageUrl.isEmpty() || nextPageUrl.equals("null") ? null : nextPageUrl;

            int start = mReportList.size();
            for (int i = 0; i < rows.length(); i++) {
                try {
                    mReportList.add(parseReport(rows.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w(TAG, "onPage: skipped a report row", e);
                }
            }
            mReportsAdapter.notifyItemRangeInserted(start, mReportList.size() - start);
            mPagesLoaded++;
        } catch (JSONException e) {
            Log.w(TAG, "onPage: unexpected reply", e);
            mNextPageUrl = null;
        }
        mReportsAdapter.setLoaded();
        mNextPageFailed = false;
        mEmptyTv.setVisibility(mReportList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onPageError(VolleyError error, boolean firstPage) {
        finishLoading(firstPage);
        if (!firstPage) {
            mNextPageFailed = true;
        }
        mReportsAdapter.setLoaded();
        NetworkUtil.handleSimpleVolleyRequestError(error, this);
    }

    private void finishLoading(boolean firstPage) {
        mLoadingPage = false;
        mLoadingNextPage = false;
        int last = mReportList.size() - 1;
        if (last >= 0 && mReportList.get(last) == null) {
            mReportList.remove(last);
            mReportsAdapter.notifyItemRemoved(last);
        }
        if (firstPage) {
            mPb.setVisibility(View.GONE);
            mReportsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /** One row, read as FarmerDashboardActivity reads the dashboard's "reports". */
    private FarmerReport parseReport(JSONObject row) throws JSONException {
        String paymentStatus = row.getString("is_pay");
        if (paymentStatus.equals("y")) {
            paymentStatus = getString(R.string.farmer_payment_done);
        } else if (paymentStatus.equals("n")) {
            paymentStatus = getString(R.string.farmer_payment_pending);
        }
        // The adapter turns the time (unix seconds) into a date and skips the text "null"; any
        // other text would make it throw.
        String time = row.getString("org_time");
        if (!time.matches("\\d+")) {
            time = "null";
        }
        return new FarmerReport(row.getString("farmer_name"), row.getString("machine"), row.getString("fat"),
                row.getString("snf"), row.getString("quantity"), row.getString("rate_per_ltr"),
                row.getString("total"), time, paymentStatus, row.getString("shift"));
    }

    /** Whether the URL points at the same host as the reports API. */
    private static boolean isApiHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(EndPoints.FARMER_REPORTS).getHost());
    }
}
