/*
 * Fetches the farmer profiles of the signed-in agent from the server, or only the farmers of one
 * machine when the starting intent carries a machine id, and lists them. onCreate sets up the
 * toolbar, a navigation drawer whose header shows the agent's name and number from
 * MySharedPreferences, and a RecyclerView whose adapter is given mFarmerList. It then makes one
 * request through agentFarmersApi. The reply's "data" array is turned into AgentFarmerProfile
 * objects, which are appended to mFarmerList before the adapter is told to redraw. The drawer
 * opens the other agent screens, and the overflow menu switches the app language.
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
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.FarmerProfilesAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AgentFarmerProfile;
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
 * The agent's farmers, or only those of the machine given by the "mdd_machine_id" extra.
 */
public class AgentFarmersActivity extends AppCompatActivity {
    private static final String TAG = "AgentFarmersActivity";

    private DrawerLayout mDrawerLayout;
    private ProgressBar mPb;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    /**
     * Filled only by the reply handler in agentFarmersApi and handed to the adapter at creation;
     * the handler calls notifyDataSetChanged after appending to it.
     */
    private List<AgentFarmerProfile> mFarmerList = new ArrayList<>();
    private FarmerProfilesAdapter mFarmersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_farmers);

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.agent_farmers_pb);
        // Tints the spinner with the app's primary colour; MULTIPLY blends the colour with the
        // drawable's own pixels.
        mPb.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is replaced by a menu icon, and onOptionsItemSelected opens the drawer for
        // android.R.id.home instead of going back.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.agent_farmers_all_caps));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        View headerLayout = navigationView.getHeaderView(0);
        ImageView headerIv = headerLayout.findViewById(R.id.nav_header_imageview);
        TextView headerNameTv = headerLayout.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNumberTv = headerLayout.findViewById(R.id.nav_header_mobile_no_tv);

        // The header text comes from values stored under these keys in MySharedPreferences.
        headerNameTv.setText(mSp.getKey("agent_name"));
        headerMobileNumberTv.setText(mSp.getKey("agent_mobile_number"));
        // TextDrawable draws the stored first letter as a round black badge.
        headerIv.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("agent_name_first_letter"),
                Color.BLACK));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The item is checked and the drawer closed before the switch, so every tapped
                // item gets both, including logout and ids with no case; an id with no case
                // returns false.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.dashboard_item:
                        intent = new Intent(AgentFarmersActivity.this, AgentDashboardActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.account_details_item:
                        intent = new Intent(AgentFarmersActivity.this, AgentMyAccountActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.machines_item:
                        intent = new Intent(AgentFarmersActivity.this, AgentMachinesActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.reports_item:
                        intent = new Intent(AgentFarmersActivity.this, AgentReportsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.transactions_item:
                        intent = new Intent(AgentFarmersActivity.this, AgentTransactionsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(AgentFarmersActivity.this);
                        return true;
                }
                return false;
            }
        });

        RecyclerView farmersRv = findViewById(R.id.agent_farmers_recyclerview);
        // setHasFixedSize tells RecyclerView that adapter changes don't alter its own size, so it
        // can skip measuring itself again on each update.
        farmersRv.setHasFixedSize(true);
        farmersRv.setLayoutManager(new LinearLayoutManager(this));
        mFarmersAdapter = new FarmerProfilesAdapter(this, mFarmerList);
        farmersRv.setAdapter(mFarmersAdapter);

        // With a machine id such as "7", the request is a GET to AGENT_MACHINE_FARMER + "7";
        // without the extra it is a POST to AGENT_ALL_FARMERS, and neither adds form parameters.
        String machineId = getIntent().getStringExtra("mdd_machine_id");
        if (machineId != null) {
            agentFarmersApi(Request.Method.GET, EndPoints.AGENT_MACHINE_FARMER + machineId);
        } else {
            agentFarmersApi(Request.Method.POST, EndPoints.AGENT_ALL_FARMERS);
        }
    }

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
     * Shows the spinner and stops early with a toast when NetworkUtil reports no network;
     * otherwise it queues one StringRequest on the shared MyVolley queue, whose listeners Volley
     * calls on the main thread.
     */
    private void agentFarmersApi(int method, String url) {
        mPb.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        StringRequest farmersRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            // The reply must be an object holding a "data" array. Any missing key
                            // throws a JSONException, which is only printed, so the rest of the
                            // array is skipped and the list is not redrawn.
                            JSONArray farmersArray = new JSONObject(response).getJSONArray("data");

                            for (int i = 0; i < farmersArray.length(); i++) {
                                JSONObject farmerObject = farmersArray.getJSONObject(i);

                                AgentFarmerProfile farmer = new AgentFarmerProfile(
                                        farmerObject.getString("id"),
                                        farmerObject.getString("name"),
                                        farmerObject.getString("farmer_code"),
                                        farmerObject.getString("machine_name"),
                                        farmerObject.getString("machine_code"),
                                        farmerObject.getString("email").equals("null") ? ""
                                                : farmerObject.getString("email"),
                                        farmerObject.getString("mobile"));
                                mFarmerList.add(farmer);
                            }
                            mFarmersAdapter.notifyDataSetChanged();

                            // Tested after appending, so with one request per screen the toast
                            // appears when the reply's array was empty.
                            if (mFarmerList.isEmpty()) {
                                Toast.makeText(AgentFarmersActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                // The spinner is hidden before NetworkUtil deals with the error.
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentFarmersActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Each request carries the stored "api_key" under the header name held in
                // R.string.authorization_all_caps. Volley calls getHeaders when it sends the
                // request, so the key is read at that point.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 20 * 1000 = 20000 ms timeout with 0 retries means a slow server produces one error
        // after 20 seconds and nothing is resent. With no retries, the backoff multiplier has no
        // effect.
        farmersRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(farmersRequest);
    }
}
