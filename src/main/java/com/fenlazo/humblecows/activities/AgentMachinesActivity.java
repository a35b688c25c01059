/*
 * Shows the agent's machines as a scrolling list fetched page by page from the server, inside a
 * screen that also has the agent navigation drawer and language menu. onCreate builds the toolbar,
 * the drawer header and the list, then starts the first-page request. After that, the adapter's
 * load-more callback drives follow-up requests through mNextPageUrl, which each response
 * overwrites. Both request methods parse the same JSON shape and append to mMachineList, the same
 * list object the adapter was built on, so every change to it is followed by an adapter notify
 * call on the main thread. More pages stop being requested once the list passes 100 entries or the
 * server sends no next URL.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.MachinesAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Machine;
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

public class AgentMachinesActivity extends AppCompatActivity {
    private static final String TAG = "AgentMachinesActivity";

    private DrawerLayout mDrawerLayout;
    private ProgressBar mPb;
    /**
     * Holds the following page's link from the latest response. When the server sends JSON null,
     * org.json's getString returns the text "null", which is why the load-more path checks for
     * both null and "null".
     */
    private String mNextPageUrl;
    /**
     * Shared Volley queue, fetched again from MyVolley before each request.
     */
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    /**
     * Backing list shared with the adapter. It holds Machine rows and, for a short time, one
     * trailing null entry that stands for the loading row while the next page is pending.
     */
    private List<Machine> mMachineList = new ArrayList<>();
    private MachinesAdapter mMachinesAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machines);

        // Preference store read for the drawer header and for the API key sent with every request.
        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.machines_pb);
        // Tints the spinner with the primary colour; MULTIPLY blends that colour with the
        // drawable's own pixels.
        mPb.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The home button shows a menu icon, and onOptionsItemSelected turns its click into
        // opening the drawer rather than going up.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.machines_all_caps));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        View headerLayout = navigationView.getHeaderView(0);
        ImageView headerIv = headerLayout.findViewById(R.id.nav_header_imageview);
        TextView headerNameTv = headerLayout.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNumberTv = headerLayout.findViewById(R.id.nav_header_mobile_no_tv);

        headerNameTv.setText(mSp.getKey("agent_name"));
        headerMobileNumberTv.setText(mSp.getKey("agent_mobile_number"));
        // The header avatar is a round drawable showing the stored first letter on black.
        headerIv.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("agent_name_first_letter"),
                Color.BLACK));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Marks the item and closes the drawer before acting. Each target screen is
                // started with startActivity, and this activity is not finished.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.dashboard_item:
                        intent = new Intent(AgentMachinesActivity.this, AgentDashboardActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.farmers_item:
                        intent = new Intent(AgentMachinesActivity.this, AgentFarmersActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(AgentMachinesActivity.this);
                        return true;
                    case R.id.account_details_item:
                        intent = new Intent(AgentMachinesActivity.this, AgentMyAccountActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.transactions_item:
                        intent = new Intent(AgentMachinesActivity.this, AgentTransactionsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.reports_item:
                        intent = new Intent(AgentMachinesActivity.this, AgentReportsActivity.class);
                        startActivity(intent);
                        return true;
                }
                // Any item id not matched above is reported as not handled.
                return false;
            }
        });

        RecyclerView mMachinesRv = findViewById(R.id.machines_recyclerview);
        // Tells RecyclerView that item changes don't alter its own size, so it can skip a full
        // relayout on inserts and removals.
        mMachinesRv.setHasFixedSize(true);
        mMachinesRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object, so rows added here are visible to it once a
        // notify call is made.
        mMachinesAdapter = new MachinesAdapter(this, mMachineList, mMachinesRv);
        mMachinesRv.setAdapter(mMachinesAdapter);

        // The first page is requested before the load-more listener is attached. Volley delivers
        // the response later on the main thread, after onCreate has returned.
        agentAllMachinesApi();
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: called");
                Log.d(TAG, "onLoadMore: report list size = " + mMachineList.size());
                // Size cap: with exactly 100 entries another page is still requested; with 101 or
                // more, only the toast is shown and no request is made.
                if (mMachineList.size() <= 100) {
                    // A null entry shows the loading row until the next page arrives
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Tasks.call runs this callable on the main thread, so the list change
                            // and its notify happen on the thread RecyclerView requires. The
                            // inserted position is the new last index: with 20 machines, the null
                            // goes in at index 20.
                            mMachineList.add(null);
                            mMachinesAdapter.notifyItemInserted(mMachineList.size() - 1);
                            return null;
                        }
                    });

                    // A Handler created with no arguments binds to the current thread's looper.
                    // The fetch is delayed five seconds, so the loading row stays visible for at
                    // least that long.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: called");
                            // Removes the last entry, which is expected to be the null added
                            // above, then reports the removal at the new size. Example: 20
                            // machines plus the null give a size of 21; after removal the size is
                            // 20, and position 20 is the one removed.
                            if (!mMachineList.isEmpty()) {
                                Log.d(TAG, "run: report list is not empty");
                                mMachineList.remove(mMachineList.size() - 1);
                                mMachinesAdapter.notifyItemRemoved(mMachineList.size());
                            }
                            Log.d(TAG, "run:  next page url = " + mNextPageUrl);
                            // With null or the text "nothing"-style value "null", no request is
                            // made, so the list simply ends once the loading row is gone.
                            if (mNextPageUrl != null && !mNextPageUrl.equals("null")) {
                                agentAllMachinesApiNext(mNextPageUrl);
                            }
                        }
                    }, 5000);
                } else {
                    Toast.makeText(AgentMachinesActivity.this, "Loading data completed",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        mMachinesAdapter.setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agent_menu, menu);
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Opens the drawer from the start edge instead of navigating up.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.hindi_item:
                // Language changes are handed to Util; returning true marks the item as consumed.
                Util.selectHindi(this);
                return true;
            case R.id.english_item:
                Util.selectEnglish(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void agentAllMachinesApi() {
        // The spinner is shown first. Without network it is hidden again and no request is made,
        // so the list keeps its current contents.
        mPb.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        // POST with no overridden params, so no form body is sent. Authorization travels only in
        // the header built by getHeaders below.
        StringRequest allMachinesRequest = new StringRequest(Request.Method.POST,
                EndPoints.AGENT_ALL_MACHINES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            // Expected shape: a top-level "data" object that holds a "data" array
                            // of machines and a "next_page_url". A missing key throws a
                            // JSONException, which is caught below. Rows added before the failing
                            // machine stay in the list.
                            JSONObject rootObject = new JSONObject(response);
                            JSONObject dataObject = rootObject.getJSONObject("data");

                            JSONArray machinesListArray = dataObject.getJSONArray("data");

                            // Read before the loop, so an empty page still updates the next link.
                            mNextPageUrl = dataObject.getString("next_page_url");

                            if (machinesListArray.length() > 0) {
                                for (int i = 0; i < machinesListArray.length(); i++) {
                                    JSONObject machineObject = machinesListArray.getJSONObject(i);

                                    String id = machineObject.getString("id");
                                    String machineCode = machineObject.getString("machine_code");
                                    String machineName = machineObject.getString("machine_name");
                                    String location = machineObject.getString("location");

                                    // The Machine constructor takes the name before the code,
                                    // which is not the order the fields are read in.
                                    Machine machine = new Machine(id, machineName, machineCode, location);
                                    mMachineList.add(machine);
                                    // Notifies inside the loop, so a page of 15 machines triggers
                                    // 15 full refreshes.
                                    mMachinesAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // For an empty array only a toast is shown. The list is left
                                // unchanged, but mNextPageUrl has already been overwritten.
                                Toast.makeText(AgentMachinesActivity.this, "No Machines found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentMachinesActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource, and the value is the stored API
                // key. It is rebuilt each time Volley asks for headers.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // 20-second timeout and zero retries, so a slow server produces exactly one failure
        // through the error listener. The backoff multiplier has no effect when there are no
        // retries.
        allMachinesRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(allMachinesRequest);
    }

    private void agentAllMachinesApiNext(String nextPageUrl) {
        // Same flow as the first-page request, except that the URL is the link taken from the
        // previous response.
        mPb.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        StringRequest allMachinesRequest = new StringRequest(Request.Method.POST, nextPageUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            JSONObject dataObject = rootObject.getJSONObject("data");

                            JSONArray machinesListArray = dataObject.getJSONArray("data");

                            mNextPageUrl = dataObject.getString("next_page_url");

                            if (machinesListArray.length() > 0) {
                                for (int i = 0; i < machinesListArray.length(); i++) {
                                    JSONObject machineObject = machinesListArray.getJSONObject(i);

                                    String id = machineObject.getString("id");
                                    String machineCode = machineObject.getString("machine_code");
                                    String machineName = machineObject.getString("machine_name");
                                    String location = machineObject.getString("location");

                                    Machine machine = new Machine(id, machineName, machineCode, location);
                                    mMachineList.add(machine);
                                    mMachinesAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(AgentMachinesActivity.this, "No Machines found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Called once parsing ends, whether it succeeded or threw a JSONException,
                        // so it runs after every successful HTTP response for a next page.
                        mMachinesAdapter.setLoaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentMachinesActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        allMachinesRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(allMachinesRequest);
    }
}
