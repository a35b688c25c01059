/*
 * Shows the agent tied to the logged-in farmer. onCreate builds the toolbar, fills the drawer
 * header from stored preferences, wires up navigation and then calls farmerAgentApi.
 * farmerAgentApi sends an authorized POST and fills the card's text views from the JSON "data"
 * object. The spinner and the card swap visibility around the request: the spinner shows and the
 * card hides while it is pending, and success, a Volley error and the offline branch each reverse
 * that. The same preferences instance supplies the header text and the API key header.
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
import android.support.v7.widget.CardView;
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
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerAgentActivity extends AppCompatActivity {

    private static final String TAG = "FarmerAgentActivity";

    private DrawerLayout mDrawerLayout;
    /**
     * Supplies the drawer header strings and the "api_key" value sent with every request from this
     * screen.
     */
    private MySharedPreferences mSp;

    /**
     * These views are only written in onResponse, so until then, or after a parse failure, they
     * keep whatever text the layout gives them.
     */
    private TextView mAgentCodeTV,mAgentNameTV,mMobileNoTV,mEmailTV,mMachineNameTV;
    private ProgressBar mPb;
    private CardView mCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_agent);
        mSp = MySharedPreferences.getInstance(this);

        mPb = (ProgressBar) findViewById(R.id.farmer_agent_pb);
        // MULTIPLY multiplies the spinner drawable's pixels by the primary color, which tints the
        // indeterminate animation.
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Turning on the home button with the menu icon makes taps arrive as android.R.id.home,
        // which onOptionsItemSelected turns into opening the drawer rather than navigating up.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.agent_all_caps));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Index 0 is the first header of the navigation view; the three header views below are
        // looked up inside it.
        final View headerView = navigationView.getHeaderView(0);
        ImageView headerImageView = (ImageView) headerView.findViewById(R.id.nav_header_imageview);
        TextView headerNameTV = (TextView) headerView.findViewById(R.id.nav_header_name_tv);
        TextView headerMobileNoTV = (TextView) headerView.findViewById(R.id.nav_header_mobile_no_tv);

        mAgentCodeTV = (TextView) findViewById(R.id.farmer_agent_code);
        mAgentNameTV = (TextView) findViewById(R.id.farmer_agent_name);
        mMobileNoTV = (TextView) findViewById(R.id.farmer_agent_mobile_no);
        mEmailTV = (TextView) findViewById(R.id.farmer_agent_email);
        mMachineNameTV = (TextView) findViewById(R.id.farmer_agent_m_c_name);
        mCardView = (CardView) findViewById(R.id.card_view);

        headerNameTV.setText(mSp.getKey("farmer_name"));
        headerMobileNoTV.setText(mSp.getKey("farmer_mobile_number"));
        // Builds a round badge showing the stored first letter on black.
        headerImageView.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));



        // Each handled item is marked checked and the drawer is closed before the target screen
        // starts on top of this one. This screen is not finished, so Back returns here. Ids
        // without a case, including this screen's own item, return false.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                switch (menuItem.getItemId()){
                    case R.id.dashboard_item:
                        startActivity(new Intent(FarmerAgentActivity.this, FarmerDashboardActivity.class));
                        return true;
                    case R.id.machine_item:
                        startActivity(new Intent(FarmerAgentActivity.this, FarmerMachineActivity.class));
                        return true;
                    case R.id.account_details_item:
                        startActivity(new Intent(FarmerAgentActivity.this, FarmerMyAccountActivity.class));
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(FarmerAgentActivity.this, FarmerReportsActivity.class));
                        return true;
                    case R.id.trans_history_item:
                        startActivity(new Intent(FarmerAgentActivity.this, FarmerTransHistoryActivity.class));
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(FarmerAgentActivity.this);
                        return true;

                    default:
                        return false;
                }
            }
        });

        // Tapping the machine name opens the same machine screen as the drawer's machine item.
        mMachineNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FarmerAgentActivity.this, FarmerMachineActivity.class));
            }
        });
        // Runs on every onCreate, so a recreated activity (for example after rotation) fetches
        // again.
        farmerAgentApi();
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
            // Opens the drawer because the home indicator was replaced with the menu icon in
            // onCreate.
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

        // Ids not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }


    private void farmerAgentApi() {
        mPb.setVisibility(View.VISIBLE);
        mCardView.setVisibility(View.GONE);
        // When offline, no request is made; the card is shown with its layout text and a toast
        // explains why.
        if (NetworkUtil.isNetworkAvailable()){

            RequestQueue queue = MyVolley.getInstance().getRequestQueue();

            String request_url = EndPoints.FARMER_AGENT;
            // The POST carries no body parameters; the only thing identifying the caller is the
            // header from getHeaders.
            StringRequest sr = new StringRequest(Request.Method.POST, request_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The spinner is hidden before parsing, so a JSONException below still leaves
                    // the card visible.
                    mPb.setVisibility(View.GONE);
                    mCardView.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onResponse: farmer agent response = "+response );
                    try {
                        JSONObject mainJO = new JSONObject(response);
                        JSONObject dataJO = mainJO.getJSONObject("data");

                        String machine_name = "";
                        // isNull is true both for a JSON null and for a missing "machine" key; in
                        // either case the machine view keeps its layout text.
                        if (!dataJO.isNull("machine")){
                            JSONObject machineJO = dataJO.getJSONObject("machine");
                            machine_name = machineJO.getString("machine_name");
                            mMachineNameTV.setText(machine_name);
                        }


                        // All four getString calls run before any setText. If any key is missing,
                        // the JSONException skips every update below, though the machine name may
                        // already be set.
                        String name = dataJO.getString("name");
                        String agent_code = dataJO.getString("agent_code");
                        String mobile = dataJO.getString("mobile");
                        String email =  dataJO.getString("email");

                        mAgentCodeTV.setText(agent_code);
                        mAgentNameTV.setText(name);
                        mMobileNoTV.setText(mobile);
                        // getString turns a JSON null into the text "null"; that case is filtered
                        // out so the email view keeps its layout text.
                        if (!email.equals("null")){
                            mEmailTV.setText(email);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mPb.setVisibility(View.GONE);
                    mCardView.setVisibility(View.VISIBLE);
                    NetworkUtil.handleSimpleVolleyRequestError(error, FarmerAgentActivity.this);
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // The header name comes from a string resource and its value is the stored API
                    // key.
                    params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                    return params;
                }
            };

            // Uses a 30000 ms timeout with one retry. With the default backoff multiplier of 1,
            // the retry's timeout becomes 30000 + 30000 × 1 = 60000 ms, so a silent server can
            // hold the spinner for about 90 s before the error listener runs.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        }else{
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mCardView.setVisibility(View.VISIBLE);
        }
    }



}
