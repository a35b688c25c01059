/*
 * Shows the signed-in agent's commissions as a paged list and, on demand, the agent's bundles as a
 * single list, both fetched by authorised POST requests through the shared Volley queue.
 * Commission pages come from agentCommissionApi. The adapter asks for the next page, a null
 * placeholder row is appended, and the response replaces it with the new rows. Every commission
 * request posts mParams, which agentCommissionFilterApi rebuilds when CommissionFilterDialog
 * reports a choice, and the list is then reloaded from its first page. Two buttons switch which
 * list, and the filter button, are visible, and the drawer and options menu lead to the other
 * agent screens.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.BundlesAdapter;
import com.fenlazo.humblecows.adapters.CommissionsAdapter;
import com.fenlazo.humblecows.constants.Constants;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.dialogs.CommissionFilterDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Commission;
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
 * The agent's transactions: commissions (paged, with a date and status filter) or bundles.
 */
public class AgentTransactionsActivity extends AppCompatActivity {

    /**
     * Cut to 23 characters, the longest log tag that older Android releases accept.
     */
    private static final String TAG = "AgentTransactionsActivi";
    private DrawerLayout mDrawerLayout;
    private MySharedPreferences mSp;
    private ProgressBar mPb;
    private RequestQueue mRequestQueue;

    /**
     * Both lists sit in the same layout and the buttons keep only one of them visible at a time.
     */
    private RecyclerView mCommissionsRv, mBundlesRv;
    private ImageButton mFilterIb;

    /**
     * Shared with CommissionsAdapter. While a next page is being fetched, its last element is a
     * null placeholder for the loading row.
     */
    private List<Commission> mCommissionList = new ArrayList<>();
    private CommissionsAdapter mCommissionsAdapter;
    /**
     * Taken from the last commission response. It holds the text "null" once the server has no
     * further page, and it is reset to null while a new filter loads.
     */
    private String mNextPageUrl;
    // Sent with every page of the commissions shown, so the filter holds on the next pages too
    private Map<String, String> mParams = new HashMap<>();
    /**
     * The last values chosen in CommissionFilterDialog, handed back to it so it opens showing
     * them.
     */
    private String mFromDate, mToDate, mStatus;

    // pojo.Bundle, named in full because of android.os.Bundle
    private List<com.fenlazo.humblecows.pojo.Bundle> mBundleList = new ArrayList<>();
    private BundlesAdapter mBundlesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below, including the agent bundle list
        // and the two switch buttons.
        setContentView(R.layout.activity_farmer_transactions);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.farmer_trans_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setup action bar
        ActionBar actionBar = getSupportActionBar();
        // The home button shows the menu icon, and onOptionsItemSelected opens the drawer when it
        // is tapped.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.trans_all_caps));

        // setup drawer layout
        final NavigationView navigationView = findViewById(R.id.nav_view);

        // setup navigation drawer items according to login
        View headerView = navigationView.getHeaderView(0);
        ImageView navHeaderImageView = headerView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderNameTv = headerView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNoTv = headerView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCodeTv = headerView.findViewById(R.id.nav_header_farmer_code_tv);

        navHeaderNameTv.setText(mSp.getKey("agent_name"));
        navHeaderMobileNoTv.setText(mSp.getKey("agent_mobile_number"));
        // the agent sign-in stores the agent's code under farmer_code
        navHeaderFarmerCodeTv.setText(mSp.getKey("farmer_code"));
        // A round avatar made from the stored first letter of the agent's name.
        navHeaderImageView.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("agent_name_first_letter"), Color.BLACK));

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Other screens are started without finishing this one, so Back returns to the
        // transactions list.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                item.setChecked(true);
                mDrawerLayout.closeDrawers();

                switch (item.getItemId()) {

                    case R.id.dashboard_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentDashboardActivity.class));
                        return true;
                    case R.id.account_details_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentMyAccountActivity.class));
                        return true;
                    case R.id.farmers_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentFarmersActivity.class));
                        return true;
                    case R.id.machines_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentMachinesActivity.class));
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentReportsActivity.class));
                        return true;
                    case R.id.transactions_item:
                        // already here
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(AgentTransactionsActivity.this);
                        return true;

                    default:
                        return false;

                }
            }
        });

        mCommissionsRv = findViewById(R.id.transactions_recyclerview);
        mCommissionsRv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mCommissionsRv.setLayoutManager(layoutManager);
        // The adapter is given the RecyclerView so it can watch scrolling itself and call the
        // OnLoadMoreListener set below.
        mCommissionsAdapter = new CommissionsAdapter(this, mCommissionList, mCommissionsRv);
        mCommissionsRv.setAdapter(mCommissionsAdapter);

        mCommissionsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: next page url = " + mNextPageUrl);
                // The page link is checked both for a Java null and for the text "null", because
                // either means there is no next page.
                if (mNextPageUrl != null && !mNextPageUrl.equals("null")) {
                    // Posted, because the list must not change inside its scroll callback
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Appends the null placeholder that the adapter draws as a loading
                            // row. removeLoadingRow takes it away on every outcome of the request.
                            mCommissionList.add(null);
                            mCommissionsAdapter.notifyItemInserted(mCommissionList.size() - 1);
                            // Pages after the first go to the server's own next-page URL and still
                            // post the current mParams, so a filter keeps applying.
                            agentCommissionApi(mNextPageUrl);
                            return null;
                        }
                    });
                }
            }
        });

        mBundlesRv = findViewById(R.id.agent_bundles_recyclerview);
        mBundlesRv.setHasFixedSize(true);
        mBundlesRv.setLayoutManager(new LinearLayoutManager(this));
        mBundlesAdapter = new BundlesAdapter(this, mBundleList);
        mBundlesRv.setAdapter(mBundlesAdapter);

        mFilterIb = findViewById(R.id.agent_trans_filter);
        Button commissionsButton = findViewById(R.id.agent_trans_commissions_button);
        Button bundlesButton = findViewById(R.id.agent_trans_bundles_button);

        // A single listener serves all three buttons and branches on the id of the view that was
        // tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Switching back to commissions only changes visibility. The commission rows
                    // already loaded are kept and nothing is fetched again.
                    case R.id.agent_trans_commissions_button:
                        mBundlesRv.setVisibility(View.GONE);
                        mCommissionsRv.setVisibility(View.VISIBLE);
                        mFilterIb.setVisibility(View.VISIBLE);
                        break;
                    // The bundle list is fetched again on every tap of this button, and each
                    // response replaces its contents.
                    case R.id.agent_trans_bundles_button:
                        mCommissionsRv.setVisibility(View.GONE);
                        mFilterIb.setVisibility(View.GONE);
                        mBundlesRv.setVisibility(View.VISIBLE);
                        agentBundleListApi();
                        break;
                    case R.id.agent_trans_filter:
                        // The dialog calls agentCommissionFilterApi on this activity when the user
                        // applies a choice.
                        new CommissionFilterDialog(AgentTransactionsActivity.this, mFromDate, mToDate, mStatus).show();
                        break;
                }
            }
        };
        commissionsButton.setOnClickListener(onClickListener);
        bundlesButton.setOnClickListener(onClickListener);
        mFilterIb.setOnClickListener(onClickListener);

        // The first page is unfiltered, because mParams is still the empty map it was created as.
        agentCommissionApi(EndPoints.AGENT_COMMISSION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agent_menu, menu);

        // Util marks which language item is currently active.
        Util.checkLanguageMenuItem(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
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

    /**
     * Called by CommissionFilterDialog. Null values are left out; the commissions are loaded
     * again from their first page.
     */
    public void agentCommissionFilterApi(String fromDate, String toDate, String status) {
        mFromDate = fromDate;
        mToDate = toDate;
        mStatus = status;

        // A new map is built rather than clearing the old one. A request already queued holds its
        // own reference to the previous map, so it still posts the previous filter.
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

        // Old rows are dropped so results from two filters never mix. Setting mNextPageUrl to null
        // stops load-more until the first filtered page answers.
        mCommissionList.clear();
        mCommissionsAdapter.notifyDataSetChanged();
        mNextPageUrl = null;
        // The filter endpoint is used even when all three values are null, in which case it
        // receives an empty parameter map.
        agentCommissionApi(EndPoints.AGENT_COMMISSION_FILTER);
    }

    // Drops the loading row of a next-page request
    private void removeLoadingRow() {
        // List.remove(Object) takes out only the first null. If there is no placeholder, as on a
        // first page, the list is left unchanged.
        mCommissionList.remove(null);
        mCommissionsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the shared filter parameters to url and appends the commissions found in the
     * response's data.data array to mCommissionList. It also stores data.next_page_url for the
     * next load-more.
     */
    private void agentCommissionApi(String url) {
        mPb.setVisibility(View.VISIBLE);
        // With no network, no request is made. The spinner is hidden and any loading row is
        // removed, so the list is not left waiting.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            removeLoadingRow();
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        // Captured here so that getParams returns the filter as it was when this request was
        // built.
        final Map<String, String> params = mParams;
        StringRequest commissionRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        // The placeholder is removed before the new rows are added, so they follow
                        // straight after the last real commission.
                        removeLoadingRow();
                        Log.d(TAG, "onResponse: commission response = " + response);
                        try {
                            JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                            JSONArray commissionArray = dataObject.getJSONArray("data");

                            // Android's org.json getString returns the text "null" for a JSON
                            // null, which is the value onLoadMore checks for.
                            mNextPageUrl = dataObject.getString("next_page_url");

                            for (int i = 0; i < commissionArray.length(); i++) {
                                JSONObject commissionObject = commissionArray.getJSONObject(i);

                                Commission commission = new Commission(commissionObject.getString("id"),
                                        commissionObject.getString("farmer_name"),
                                        commissionObject.getString("total_commission"),
                                        commissionObject.getString("status"));
                                mCommissionList.add(commission);
                            }
                            mCommissionsAdapter.notifyDataSetChanged();

                            // The "no data" toast appears only when nothing has loaded at all. An
                            // empty later page adds no rows and shows nothing.
                            if (mCommissionList.isEmpty()) {
                                Toast.makeText(AgentTransactionsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing fails, so the adapter is told that this load has
                        // finished and can ask for another.
                        mCommissionsAdapter.setLoaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                removeLoadingRow();
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentTransactionsActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The stored api_key is sent under the authorization header name held in the
                // string resources.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 20 000 ms timeout with zero retries, so a POST that times out is not sent a second
        // time.
        commissionRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(commissionRequest);
    }

    /**
     * Fetches the agent's bundles in a single unpaged POST and replaces mBundleList with the rows
     * in the response's data array.
     */
    private void agentBundleListApi() {
        mPb.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            // With no network, the bundle list keeps whatever it showed before.
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        StringRequest bundleRequest = new StringRequest(Request.Method.POST, EndPoints.AGENT_BUNDLE_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: bundle list response = " + response);
                        try {
                            JSONArray bundleArray = new JSONObject(response).getJSONArray("data");

                            // The list is cleared first, so fetching again on each button tap
                            // never duplicates rows.
                            mBundleList.clear();
                            for (int i = 0; i < bundleArray.length(); i++) {
                                JSONObject bundleObject = bundleArray.getJSONObject(i);

                                mBundleList.add(new com.fenlazo.humblecows.pojo.Bundle(
                                        bundleObject.getString("id"),
                                        bundleObject.getString("agent_name"),
                                        bundleObject.getString("quantity"),
                                        bundleObject.getString("avg_fat"),
                                        bundleObject.getString("avg_snf")));
                            }
                            mBundlesAdapter.notifyDataSetChanged();

                            if (mBundleList.isEmpty()) {
                                Toast.makeText(AgentTransactionsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentTransactionsActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        bundleRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(bundleRequest);
    }

}
