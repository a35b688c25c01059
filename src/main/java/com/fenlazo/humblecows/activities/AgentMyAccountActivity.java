/*
 * Shows the agent's name, mobile number, email and agent code, loaded from the server, on a screen
 * that also has an edit button, a navigation drawer and a language menu. onCreate wires the views
 * and the drawer, then calls agentDetailsApi. That method hides the content behind a spinner until
 * the request succeeds, fails or is skipped for lack of network. The edit button opens
 * EditProfileDialog, filled with the name and email currently on screen. agentDetailsApi is
 * public, so callers outside this class can run it again to refresh the fields.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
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
import com.fenlazo.humblecows.dialogs.EditProfileDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentMyAccountActivity extends AppCompatActivity {
    private static final String TAG = "AgentMyAccountActivity";

    private MySharedPreferences mSp;
    private ProgressBar mPb;
    private DrawerLayout mDrawerLayout;
    private TextView mNameTV;
    private TextView mEmailTV;
    private TextView mMobileNumberTV;
    private TextView mAgentCodeTV;
    /**
     * Container for the detail fields. agentDetailsApi hides it while it waits and shows it again
     * on every outcome.
     */
    private LinearLayout mContentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The home button gets a menu icon; its click opens the drawer in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setTitle(getResources().getString(R.string.my_account_all_caps));

        mSp = MySharedPreferences.getInstance(this);

        mPb = findViewById(R.id.my_account_pb);
        // Tints the spinner with the primary colour by multiplying it into the drawable.
        mPb.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        ImageButton mEditIb = findViewById(R.id.acc_details_edit);

        mNameTV = findViewById(R.id.acc_details_name);
        mAgentCodeTV = findViewById(R.id.acc_details_agent_code);
        mMobileNumberTV = findViewById(R.id.acc_details_mobile_no);
        mEmailTV = findViewById(R.id.acc_details_email);
        mContentLayout = findViewById(R.id.my_acc_content_layout);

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
                // Checks the item and closes the drawer, then starts the chosen screen without
                // finishing this one. Logout goes through Util's dialog instead.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.farmers_item:
                        intent = new Intent(AgentMyAccountActivity.this, AgentFarmersActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.machines_item:
                        intent = new Intent(AgentMyAccountActivity.this, AgentMachinesActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.dashboard_item:
                        intent = new Intent(AgentMyAccountActivity.this, AgentDashboardActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.transactions_item:
                        intent = new Intent(AgentMyAccountActivity.this, AgentTransactionsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.reports_item:
                        intent = new Intent(AgentMyAccountActivity.this, AgentReportsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(AgentMyAccountActivity.this);
                        return true;
                }
                // Any other item id is reported as not handled.
                return false;
            }
        });

        // The edit button reads the fields at click time, not when the listener is set.
        mEditIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditProfileDialog();
            }
        });
        // Runs last in onCreate, after every view the response handler writes to has been found.
        agentDetailsApi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agent_menu, menu);
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home button opens the drawer from the start edge instead of navigating up.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.hindi_item:
                // Language items are handed to Util, and returning true consumes them.
                Util.selectHindi(this);
                return true;
            case R.id.english_item:
                Util.selectEnglish(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showEditProfileDialog() {
        // The dialog gets the text currently displayed. If the request has not completed yet, it
        // receives the layout's initial text rather than server values.
        EditProfileDialog dialog = new EditProfileDialog(this,
                mNameTV.getText().toString(), mEmailTV.getText().toString());
        // Makes the window background transparent, so only the dialog's own layout is drawn and
        // the default window background does not show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void agentDetailsApi() {
        // Content is hidden while the spinner shows, so old values are not on screen during the
        // wait.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        // Without network, both views are restored at once and nothing is requested.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }
        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();
        StringRequest agentDetailsRequest = new StringRequest(Request.Method.POST,
                EndPoints.AGENT_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Content is shown again before parsing, so it reappears even if the JSON
                        // turns out to be malformed.
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            // Expected shape: a "data" object with "name", "mobile", "email" and
                            // "agent_code". All four are read before any view is set, so a missing
                            // key throws and leaves every field unchanged.
                            JSONObject rootObject = new JSONObject(response);
                            JSONObject dataObject = rootObject.getJSONObject("data");

                            String name = dataObject.getString("name");
                            String mobileNo = dataObject.getString("mobile");
                            String email = dataObject.getString("email");
                            String agentCode = dataObject.getString("agent_code");

                            // org.json's getString returns JSON null as the text "null". A field
                            // that comes back this way keeps its previous text; for example, a
                            // null email leaves the email view as it was.
                            if (!name.equals("null")) {
                                mNameTV.setText(name);
                            }
                            if (!mobileNo.equals("null")) {
                                mMobileNumberTV.setText(mobileNo);
                            }
                            if (!email.equals("null")) {
                                mEmailTV.setText(email);
                            }
                            if (!agentCode.equals("null")) {
                                mAgentCodeTV.setText(agentCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                // The error path restores the content and hands the error to the shared helper
                // used by the other agent screens.
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentMyAccountActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The authorization header name comes from a string resource, and its value is the
                // stored API key.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };

        // 30-second timeout with one retry. The retry's timeout grows by the default multiplier,
        // to 30 + 30 × 1 = 60 seconds, so the error listener can take about 90 seconds to fire.
        agentDetailsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(agentDetailsRequest);
    }
}
