/*
 * Loads the rates of the machine named by the "mdd_machine_id" extra and adds one inflated card
 * per rate to a LinearLayout. onCreate sets up the toolbar and spinner, then makes a single GET
 * carrying the stored api_key. Each entry of the reply's "data" array is read into a Rate plus a
 * separate rate name. addRateView writes these into the card's text views: minimum fat, maximum
 * fat, fat price and SNF price, for both cow and buffalo, all as the server's strings.
 */
package com.fenlazo.humblecows.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Rate;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cow and buffalo rates of the machine given by the "mdd_machine_id" extra.
 */
public class AgentMachineRateActivity extends AppCompatActivity {

    /**
     * Kept to 23 characters, which fits the tag length limit that older Android releases placed on
     * Log tags.
     */
    private static final String TAG = "AgentMachineRateActivit";

    private ProgressBar mPb;
    private LinearLayout mContentLayout;
    private MySharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_machine_rate);

        mSp = MySharedPreferences.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow keeps its default look here, and onOptionsItemSelected maps it to
        // onBackPressed.
        actionBar.setTitle(getResources().getString(R.string.machine_rates));

        mPb = findViewById(R.id.agent_rate_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        mContentLayout = findViewById(R.id.agent_rate_content_layout);

        // If the extra is absent, machineId is null, and string concatenation makes the URL end in
        // the text "null".
        agentMachineRateApi(getIntent().getStringExtra("mdd_machine_id"));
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
                onBackPressed();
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
     * Hides the content layout while loading; the reply handler shows it again before any card is
     * added.
     */
    private void agentMachineRateApi(String machineId) {
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();
        // The machine id is appended straight to the endpoint path, so id "12" gives
        // AGENT_MACHINE_RATE + "12", sent as a GET with no body.
        StringRequest rateRequest = new StringRequest(Request.Method.GET,
                EndPoints.AGENT_MACHINE_RATE + machineId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: machine rate response = " + response);

                        try {
                            JSONArray rateArray = new JSONObject(response).getJSONArray("data");

                            for (int i = 0; i < rateArray.length(); i++) {
                                JSONObject rateObject = rateArray.getJSONObject(i);

                                // All eight values are read with getString, so numbers in the JSON
                                // arrive as text and are shown unformatted. A missing key jumps to
                                // the catch below, leaving the cards already added on screen.
                                Rate rate = new Rate(rateObject.getString("cow_fat_min"),
                                        rateObject.getString("cow_fat_max"),
                                        rateObject.getString("cow_fat_price"),
                                        rateObject.getString("cow_snf_price"),
                                        rateObject.getString("buffalo_fat_min"),
                                        rateObject.getString("buffalo_fat_max"),
                                        rateObject.getString("buffalo_fat_price"),
                                        rateObject.getString("buffalo_snf_price"));
                                // rate_name is not stored in Rate; it is passed alongside to label
                                // the card.
                                addRateView(rateObject.getString("rate_name"), rate);
                            }

                            // An empty array adds no cards, so this toast is the only sign that
                            // the reply had nothing.
                            if (rateArray.length() == 0) {
                                Toast.makeText(AgentMachineRateActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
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
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentMachineRateActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 20000 ms timeout with no retries, so the rates are requested once.
        rateRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(rateRequest);
    }

    private void addRateView(String rateName, Rate rate) {
        // Inflating with the parent but attachToRoot false gives the card LayoutParams suited to
        // mContentLayout, while the explicit addView below attaches it.
        View rateView = getLayoutInflater().inflate(R.layout.agent_rate_item, mContentLayout, false);

        ((TextView) rateView.findViewById(R.id.agent_rate_name)).setText(rateName);
        ((TextView) rateView.findViewById(R.id.agent_rate_cow_min_fat)).setText(rate.getCowMinFat());
        ((TextView) rateView.findViewById(R.id.agent_rate_cow_max_fat)).setText(rate.getCowMaxFat());
        ((TextView) rateView.findViewById(R.id.agent_rate_cow_fat_price)).setText(rate.getCowFatPrice());
        ((TextView) rateView.findViewById(R.id.agent_rate_cow_snf_price)).setText(rate.getCowSnfPrice());
        ((TextView) rateView.findViewById(R.id.agent_rate_buffalo_min_fat)).setText(rate.getBuffaloMinFat());
        ((TextView) rateView.findViewById(R.id.agent_rate_buffalo_max_fat)).setText(rate.getBuffaloMaxFat());
        ((TextView) rateView.findViewById(R.id.agent_rate_buffalo_fat_price)).setText(rate.getBuffaloFatPrice());
        ((TextView) rateView.findViewById(R.id.agent_rate_buffalo_snf_price)).setText(rate.getBuffaloSnfPrice());

        // Cards are appended after any already present, in the order of the reply's array.
        mContentLayout.addView(rateView);
    }
}
