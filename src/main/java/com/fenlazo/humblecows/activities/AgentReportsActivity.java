/*
 * Lists milk reports page by page. The list covers all the agent's reports, or is narrowed to one
 * machine or one farmer when the intent carries "mdd_machine_id" or "fdd_farmer_id", and it can be
 * filtered by date range and status. Every page goes through agentReportsApi, which POSTs the
 * current mParams, appends the parsed Report objects to mReportList (the list given to
 * ReportsAdapter), and keeps the reply's next_page_url for the load-more callback. Choosing a
 * filter calls agentReportsFilterApi, which rebuilds mParams, empties the list and starts again at
 * the filter endpoint, while mFilterTagsListener shows the choices as tags. A null entry in
 * mReportList stands for the loading row of a pending next page.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.constants.Constants;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.ReportsAdapter;
import com.fenlazo.humblecows.dialogs.ReportsFilterDialog;
import com.fenlazo.humblecows.interfaces.FilterTagsListener;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Report;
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
 * Milk reports of the agent, of the machine given by "mdd_machine_id" or of the farmer given by
 * "fdd_farmer_id", paged, with a date and status filter.
 */
public class AgentReportsActivity extends AppCompatActivity {
    private static final String TAG = "AgentReportsActivity";

    private DrawerLayout mDrawerLayout;
    private ProgressBar mPb;
    private TagContainerLayout mTagContainerLayout;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    private List<Report> mReportList = new ArrayList<>();
    private ReportsAdapter mReportsAdapter;
    /**
     * The last next_page_url from the server. It is null before the first reply and after a filter
     * reset, and the text "null" on the last page; both stop onLoadMore.
     */
    private String mNextPageUrl;
    // Sent with every page of the list shown, so the filter holds on the next pages too
    private Map<String, String> mParams = new HashMap<>();

    /**
     * Read once in onCreate. The machine takes priority over the farmer both in picking the first
     * endpoint and in the filter params.
     */
    private String mMachineId, mFarmerId;
    /**
     * The current filter choices, set only by mFilterTagsListener and passed back to
     * ReportsFilterDialog so it opens with the last choice.
     */
    private String mFromDate, mToDate, mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_reports);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.agent_reports_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        mTagContainerLayout = findViewById(R.id.agent_reports_tag_layout);
        mTagContainerLayout.setTheme(-1);
        mTagContainerLayout.setTagTextColor(Color.WHITE);
        mTagContainerLayout.setTagBorderColor(getResources().getColor(R.color.colorPrimary));
        mTagContainerLayout.setCrossColor(Color.WHITE);
        mTagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.colorPrimary));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.agent_reports_all_caps));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        View headerLayout = navigationView.getHeaderView(0);
        ImageView headerIv = headerLayout.findViewById(R.id.nav_header_imageview);
        TextView headerNameTv = headerLayout.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNumberTv = headerLayout.findViewById(R.id.nav_header_mobile_no_tv);

        headerNameTv.setText(mSp.getKey("agent_name"));
        headerMobileNumberTv.setText(mSp.getKey("agent_mobile_number"));
        headerIv.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("agent_name_first_letter"),
                Color.BLACK));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.dashboard_item:
                        intent = new Intent(AgentReportsActivity.this, AgentDashboardActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.account_details_item:
                        intent = new Intent(AgentReportsActivity.this, AgentMyAccountActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.farmers_item:
                        intent = new Intent(AgentReportsActivity.this, AgentFarmersActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.machines_item:
                        intent = new Intent(AgentReportsActivity.this, AgentMachinesActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.transactions_item:
                        intent = new Intent(AgentReportsActivity.this, AgentTransactionsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(AgentReportsActivity.this);
                        return true;
                }
                return false;
            }
        });

        ImageButton filterIb = findViewById(R.id.agent_reports_filter);
        filterIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets the current choices and the tag listener each time it opens.
                new ReportsFilterDialog(AgentReportsActivity.this, mFromDate, mToDate, mStatus,
                        mFilterTagsListener).show();
            }
        });

        RecyclerView reportsRv = findViewById(R.id.agent_reports_recyclerview);
        reportsRv.setHasFixedSize(true);
        reportsRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the RecyclerView as well as the list.
        mReportsAdapter = new ReportsAdapter(this, mReportList, reportsRv);
        reportsRv.setAdapter(mReportsAdapter);

        mReportsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: next page url = " + mNextPageUrl);
                // Both null and "null" stop paging. null means no reply yet or a filter reset;
                // "null" is what org.json's getString returns for a JSON null next_page_url.
                if (mNextPageUrl != null && !mNextPageUrl.equals("null")) {
                    // Posted, because the list must not change inside its scroll callback
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // A null item is appended as the loading row, and removeLoadingRow
                            // drops it when this page's reply or error arrives.
                            mReportList.add(null);
                            mReportsAdapter.notifyItemInserted(mReportList.size() - 1);
                            // Requests the saved URL with the current mParams, so a filtered list
                            // keeps its filter on later pages.
                            agentReportsApi(mNextPageUrl);
                            return null;
                        }
                    });
                }
            }
        });

        mMachineId = getIntent().getStringExtra("mdd_machine_id");
        mFarmerId = getIntent().getStringExtra("fdd_farmer_id");

        // If both extras are present, the machine is used; with neither, the request goes to
        // AGENT_ALL_REPORTS. All three start with an empty mParams, so the first POST carries no
        // form fields.
        if (mMachineId != null) {
            agentReportsApi(EndPoints.AGENT_MACHINE_REPORT + mMachineId);
        } else if (mFarmerId != null) {
            agentReportsApi(EndPoints.AGENT_FARMER_REPORT + mFarmerId);
        } else {
            agentReportsApi(EndPoints.AGENT_ALL_REPORTS);
        }
    }

    // ReportsFilterDialog passes (from date, to date, status)
    private FilterTagsListener mFilterTagsListener = new FilterTagsListener() {
        @Override
        public void onTagsSelected(String fromDate, String toDate, String status) {
            mFromDate = fromDate;
            mToDate = toDate;
            mStatus = status;

            List<String> tags = new ArrayList<>();
            // Each non-null value adds one tag. For example, a from date plus Constants.PENDING
            // gives two tags: the from-date label with its value, and item 3 of
            // reports_filter_items.
            if (fromDate != null) {
                tags.add(getString(R.string.from_date) + ": " + fromDate);
            }
            if (toDate != null) {
                tags.add(getString(R.string.to_date) + ": " + toDate);
            }
            if (status != null) {
                String[] statusItems = getResources().getStringArray(R.array.reports_filter_items);
                // The status constants map to items 1 to 3 of reports_filter_items, and any other
                // status string adds no tag. A switch on a null String would throw, which is why
                // null is checked above.
                switch (status) {
                    case Constants.BY_ADMIN:
                        tags.add(statusItems[1]);
                        break;
                    case Constants.BY_AGENT:
                        tags.add(statusItems[2]);
                        break;
                    case Constants.PENDING:
                        tags.add(statusItems[3]);
                        break;
                }
            }
            // setTags replaces every tag shown, so a value cleared in the dialog loses its tag.
            mTagContainerLayout.setTags(tags);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agent_menu, menu);
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.hindi_item:
                Util.selectHindi(this);
                return true;
            case R.id.english_item:
                Util.selectEnglish(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by ReportsFilterDialog. Null values are left out; the list is loaded again from its
     * first page, kept to this screen's machine or farmer.
     */
    public void agentReportsFilterApi(String fromDate, String toDate, String status) {
        // A new map rather than clear(), because a request already queued keeps a reference to the
        // old map through its captured params.
        mParams = new HashMap<>();
        if (fromDate != null) {
            mParams.put(Constants.FROM_DATE, fromDate);
        }
        if (toDate != null) {
            mParams.put(Constants.TO_DATE, toDate);
        }
        if (status != null) {
            mParams.put(Constants.STATUS, status);
        }
        // Same priority as onCreate, machine before farmer. The farmer key is the literal
        // "farmer_id", not a Constants entry.
        if (mMachineId != null) {
            mParams.put(Constants.MACHINE_ID, mMachineId);
        } else if (mFarmerId != null) {
            mParams.put("farmer_id", mFarmerId);
        }

        // Clearing the list and nulling mNextPageUrl before the request means a load-more from the
        // old results cannot fire while the first filtered page loads.
        mReportList.clear();
        mReportsAdapter.notifyDataSetChanged();
        mNextPageUrl = null;
        agentReportsApi(EndPoints.AGENT_REPORTS_FILTER);
    }

    // Drops the loading row of a next-page request
    private void removeLoadingRow() {
        // List.remove(Object) drops only the first null, so [r1, r2, null] becomes [r1, r2]. A
        // list with no null is left unchanged, so every reply and error path can call this.
        mReportList.remove(null);
        mReportsAdapter.notifyDataSetChanged();
    }

    private void agentReportsApi(String url) {
        // Shown for every page, including next pages that also have a loading row.
        mPb.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            removeLoadingRow();
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        // Captured here so the body uses the map that was current when the request was queued,
        // even if a filter replaces mParams before Volley builds the body.
        final Map<String, String> params = mParams;
        StringRequest reportsRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        removeLoadingRow();
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            // Expects {"data": {"data": [...], "next_page_url": ...}}. A missing
                            // key throws before mNextPageUrl is updated, so the old value stays.
                            JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                            JSONArray reportsArray = dataObject.getJSONArray("data");

                            mNextPageUrl = dataObject.getString("next_page_url");

                            for (int i = 0; i < reportsArray.length(); i++) {
                                JSONObject reportObject = reportsArray.getJSONObject(i);

                                // fat and quantity are read with getDouble and must be numbers or
                                // numeric strings; the other three fields are read as text.
                                Report report = new Report(reportObject.getString("id"),
                                        reportObject.getString("farmer_name"),
                                        reportObject.getString("machine_code"),
                                        reportObject.getDouble("fat"),
                                        reportObject.getDouble("quantity"));
                                mReportList.add(report);
                            }
                            mReportsAdapter.notifyDataSetChanged();

                            // Tests the whole list, so an empty later page after earlier results
                            // gives no toast.
                            if (mReportList.isEmpty()) {
                                Toast.makeText(AgentReportsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a parsed and an unparsable reply; the error listener
                        // does not call it.
                        mReportsAdapter.setLoaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                removeLoadingRow();
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentReportsActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map captured when this request was built, not the current mParams.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 20000 ms timeout and no retries, so each page is requested once.
        reportsRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(reportsRequest);
    }
}
