/*
 * Shows the signed-in farmer's machine details. onCreate builds a toolbar and a navigation drawer
 * whose header is filled from stored profile keys, then calls farmerMachineApi. That method posts
 * to the machine endpoint with the stored API key as an authorization header. The reply's data
 * object fills the machine name, code, location and role, and the agent name when one is present.
 * Drawer items replace this screen with another farmer screen, while the options menu opens the
 * drawer or switches the language. The card is hidden behind a progress bar while the request runs
 * and is shown again on every outcome.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerMachineActivity extends AppCompatActivity{

    private final static String TAG = "FarmerMachineActivity";
    //dependancies
    private MySharedPreferences  mSp;
    //widgets
    private TextView mMachineNameTV, mMachineCodeTV, mMachineLocationTV, mAgentNameTV, mMachineRoleTV;
    private ProgressBar mPb;
    private CardView mCardView;
    private DrawerLayout mDrawerLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_machine);

        mSp = MySharedPreferences.getInstance(this);
        mPb = (ProgressBar) findViewById(R.id.farmer_machine_pb);

        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        // The up button is reused as a menu icon. Its clicks arrive as android.R.id.home in
        // onOptionsItemSelected, which opens the drawer.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setTitle(getResources().getString(R.string.machine_all_caps));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // Header views are looked up inside the drawer's first header view, not through the
        // activity's own findViewById.
        View navHeaderView = navView.getHeaderView(0);
        ImageView navHeaderImageView = (ImageView) navHeaderView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderName = (TextView) navHeaderView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNo = (TextView) navHeaderView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCode = (TextView) navHeaderView.findViewById(R.id.nav_header_farmer_code_tv);

        mMachineNameTV = (TextView) findViewById(R.id.farmer_mc_machine_name);
        mMachineCodeTV = (TextView) findViewById(R.id.farmer_mc_machine_code);
        mMachineLocationTV = (TextView) findViewById(R.id.farmer_mc_machine_location);
        mMachineRoleTV = (TextView) findViewById(R.id.farmer_mc_machine_role);
        mAgentNameTV = (TextView) findViewById(R.id.farmer_mc_agent_name);
        mCardView = (CardView) findViewById(R.id.card_view);

        //set values of nav header views
        navHeaderName.setText(mSp.getKey("farmer_name"));
        navHeaderMobileNo.setText(mSp.getKey("farmer_mobile_number"));
        navHeaderFarmerCode.setText(mSp.getKey("farmer_code"));

        // The avatar is a round text drawable on black, built from the stored first letter of the
        // farmer's name.
        navHeaderImageView.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The item is checked and the drawer closed before the switch, so this happens for
                // every item, including ids the switch does not match.
                item.setChecked(true);
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()){
                    case R.id.dashboard_item:
                        // Each drawer target is started and this screen is finished, so screens
                        // picked from the drawer replace one another instead of stacking on the
                        // back stack.
                        startActivity(new Intent(FarmerMachineActivity.this, FarmerDashboardActivity.class));
                        finish();
                        return true;
                    case R.id.account_details_item:
                        startActivity(new Intent(FarmerMachineActivity.this, FarmerMyAccountActivity.class));
                        finish();
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(FarmerMachineActivity.this, FarmerReportsActivity.class));
                        finish();
                        return true;
                    case R.id.trans_history_item:
                        startActivity(new Intent(FarmerMachineActivity.this, FarmerTransHistoryActivity.class));
                        finish();
                        return true;
                    case R.id.logout_item:
                        // Logout does not finish this activity here. The activity is only passed
                        // to Util.showLogoutDialog.
                        Util.showLogoutDialog(FarmerMachineActivity.this);
                        return true;
                }
                // Returning false for an unmatched id tells NavigationView that the selection was
                // not handled.
                return false;
            }
        });
        mAgentNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the drawer targets, the agent screen opens on top of this one, so Back
                // returns here.
                startActivity(new Intent(FarmerMachineActivity.this, FarmerAgentActivity.class));
            }
        });
        // Called last, after every view that the response handler writes into has been found.
        farmerMachineApi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        // Runs after inflation, so the language items it receives already exist in the menu.
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Title bar menu button opens the drawer; language items switch the language
        switch (item.getItemId()){
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            case R.id.english_item:
                Util.selectEnglish(FarmerMachineActivity.this);
                return true;
            case R.id.hindi_item:
                Util.selectHindi(FarmerMachineActivity.this);
                return true;

        }
        // Ids not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void farmerMachineApi(){
        // The loading state is set before the network check, so the no-network branch restores
        // both views itself before returning.
        mPb.setVisibility(View.VISIBLE);
        mCardView.setVisibility(View.GONE);
        if(!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mCardView.setVisibility(View.VISIBLE);
            return;
        }

        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST, EndPoints.FARMER_MACHINE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The card is shown before parsing. A malformed reply therefore still leaves the
                // card visible, holding whatever text it already had.
                mPb.setVisibility(View.GONE);
                mCardView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: response = " + response);

                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject data = rootObj.getJSONObject("data");
                    // isNull is true both for a missing "agent" key and for a JSON null. In either
                    // case the agent view keeps its current text.
                    if(!data.isNull("agent")){
                        //set agent name
                        String agentName = data.getJSONObject("agent").getString("name");
                        mAgentNameTV.setText(agentName);
                    }

                    // Unlike "agent", these keys are required. A missing one throws JSONException,
                    // which leaves that field and every field after it unchanged, although an
                    // agent name may already have been set.
                    String machineName  = data.getString("machine_name");
                    String machineCode = data.getString("machine_code");
                    String machineLocation = data.getString("location");
                    // getString turns a JSON null into the text "null". A null is_master therefore
                    // shows "Normal", "y" shows "Master", and any other value, for example "n",
                    // leaves the role empty.
                    String isMaster = data.getString("is_master");
                    String machineRole = "";
                    if (isMaster.equals("null")) {
                        machineRole = "Normal";
                    } else if (isMaster.equals("y")) {
                        machineRole = "Master";
                    }

                    mMachineNameTV.setText(machineName);
                    mMachineCodeTV.setText(machineCode);
                    mMachineLocationTV.setText(machineLocation);
                    mMachineRoleTV.setText(machineRole);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mCardView.setVisibility(View.VISIBLE);
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerMachineActivity.this);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource and its value is the stored
                // "api_key". No form body is sent with this POST.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // The first attempt times out after 30 s, with one retry at 60 s (30000 grown by the
        // default multiplier of 1).
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

}
