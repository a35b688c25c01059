/*
 * Lists the rate settings of one machine, whose id arrives in the "machine_id" intent extra, and
 * opens AdminAddRateActivity for that same machine from the add button. Every onResume reloads
 * from the rate list endpoint, with the machine id appended and the stored api_key sent as an
 * authorization header. Because of this, returning from the add screen shows newly added rates.
 * The response's data.vendor array is parsed, one vendor_history object at a time, into
 * AdminMachineRate objects held in one list that the adapter shares. Both the success listener and
 * the error listener empty that list first, and the progress bar hides the list while a request is
 * running.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminMachineRatesAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachineRate;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminMachineRatesActivity extends AppCompatActivity {
    /**
     * Cut to 23 characters, the longest log tag older Android versions accept.
     */
    private static final String TAG = "AdminMachineRatesActivi";
    private RecyclerView mMachineRatesRV;
    /**
     * This same list instance is handed to the adapter. It must be changed in place with clear and
     * add, never reassigned, or the adapter keeps showing the old list.
     */
    private List<AdminMachineRate> mMachineRates;
    private AdminMachineRatesAdapter mMachineRatesAdapter;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    /**
     * Null when the launching intent carries no "machine_id" extra.
     */
    private String mMachineId;
    private ProgressBar mPb;
    private ImageButton mAddRateBtn;
    private LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_machine_rates);
        mPb = (ProgressBar)findViewById(R.id.pb);
        mContentLayout = (LinearLayout)findViewById(R.id.content_layout);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        mMachineRates = new ArrayList<>();
        mMachineRatesRV = (RecyclerView)findViewById(R.id.rates);
        mAddRateBtn = (ImageButton)findViewById(R.id.add_rate);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.machine_rates));
        mMachineRatesRV.setLayoutManager(new LinearLayoutManager(this));
        mMachineRatesAdapter = new AdminMachineRatesAdapter(this, mMachineRates);
        mMachineRatesRV.setAdapter(mMachineRatesAdapter);

        mMachineId = getIntent().getStringExtra("machine_id");
        Log.d(TAG, "onCreate: machine id = " + mMachineId);

        // Passes the same machine id on, so the new rate is added to the machine shown here.
        mAddRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminMachineRatesActivity.this, AdminAddRateActivity.class);
                intent.putExtra("machine_id", mMachineId);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs after the first onCreate as well as on every return to this screen, so each visit
     * fetches fresh data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adminMachineRatesApi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back and finishes this screen.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void adminMachineRatesApi() {
        // The progress state is shown before the network check, so the offline branch has to undo
        // it.
        mPb.setVisibility(View.VISIBLE);
        mMachineRatesRV.setVisibility(View.GONE);
        if(!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mMachineRatesRV.setVisibility(View.VISIBLE);
            return;
        }

        // The id is concatenated directly onto the endpoint constant; no separator is added here.
        String url = EndPoints.ADMIN_MACHINE_RATE_LIST + mMachineId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mPb.setVisibility(View.GONE);
                mMachineRatesRV.setVisibility(View.VISIBLE);

                // The list is cleared before parsing, so repeated onResume loads do not append
                // duplicate rows, and the adapter is told, so no row of the last load stays shown.
                mMachineRates.clear();
                mMachineRatesAdapter.notifyDataSetChanged();

                Log.d(TAG, "onResponse: admin machine rates response = " + response);

                try {
                    // Expected shape is {"data":{"vendor":[{"vendor_history":{...}}]}}. Any
                    // missing key throws JSONException and ends the loop, and entries added before
                    // the throw stay in the list.
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject dataObject = rootObject.getJSONObject("data");

                    JSONArray vendorsArray = dataObject.getJSONArray("vendor");

                    if(vendorsArray.length() > 0) {
                        for(int i = 0; i < vendorsArray.length(); i++) {
                            JSONObject vendorObject = vendorsArray.getJSONObject(i);
                            JSONObject vendorHistoryObject = vendorObject.getJSONObject("vendor_history");

                            // Every value is read with getString, which also turns JSON numbers
                            // into text; for example, 12.5 becomes "12.5". All of them reach
                            // AdminMachineRate as strings.
                            String id = vendorHistoryObject.getString("id");
                            String vendorId = vendorHistoryObject.getString("vendor_id");
                            String masterMachineId = vendorHistoryObject.getString("master_machine_id");
                            String name = vendorHistoryObject.getString("name");

                            String buffaloFatMin = vendorHistoryObject.getString("buffalo_fat_min");
                            String buffaloFatMax = vendorHistoryObject.getString("buffalo_fat_max");
                            String buffaloFatPrice = vendorHistoryObject.getString("buffalo_fat_price");
                            String buffaloSnfPrice = vendorHistoryObject.getString("buffalo_snf_price");

                            String cowFatMin = vendorHistoryObject.getString("cow_fat_min");
                            String cowFatMax = vendorHistoryObject.getString("cow_fat_max");
                            String cowFatPrice = vendorHistoryObject.getString("cow_fat_price");
                            String cowSnfPrice = vendorHistoryObject.getString("cow_snf_price");

                            String startTime = vendorHistoryObject.getString("start_time");
                            String expireTime = vendorHistoryObject.getString("expire_time");
                            String startDate, expireDate;

                            // org.json's getString returns a JSON null as the text "null", and
                            // such dates become empty strings. Any other value must be a numeric
                            // string of Unix seconds, or Long.parseLong throws NumberFormatException.
                            if(startTime != null && !startTime.equalsIgnoreCase("null")) {
                                // The server sends seconds and TimeUtil takes milliseconds. For
                                // example, "1500000000" is multiplied to 1500000000000 before it
                                // is formatted.
                                startDate = TimeUtil.timeStampToDate(Long.parseLong(startTime) * 1000);
                            }

                            else {
                                startDate = "";
                            }

                            if(expireTime != null && !expireTime.equalsIgnoreCase("null")) {
                                expireDate = TimeUtil.timeStampToDate(Long.parseLong(expireTime) * 1000);
                            }

                            else {
                                expireDate = "";
                            }

                            String cowFatCutoff = vendorHistoryObject.getString("cow_fat_cutoff");
                            String cowSnfCutoff = vendorHistoryObject.getString("cow_snf_cutoff");
                            String buffaloFatCutoff = vendorHistoryObject.getString("buffalo_fat_cutoff");
                            String buffaloSnfCutoff = vendorHistoryObject.getString("buffalo_snf_cutoff");

                            String cowFatDeduction = vendorHistoryObject.getString("cow_fat_deduction");
                            String cowSnfDeduction = vendorHistoryObject.getString("cow_snf_deduction");
                            String buffaloFatDeduction = vendorHistoryObject.getString("buffalo_fat_deduction");
                            String buffaloSnfDeduction = vendorHistoryObject.getString("buffalo_snf_deduction");

                            String buffaloSnfMin = vendorHistoryObject.getString("buffalo_snf_min");
                            String buffaloSnfMax = vendorHistoryObject.getString("buffalo_snf_max");

                            String cowSnfMin = vendorHistoryObject.getString("cow_snf_min");
                            String cowSnfMax = vendorHistoryObject.getString("cow_snf_max");

                            String incentive = vendorHistoryObject.getString("incentive");
                            String canPrice = vendorHistoryObject.getString("can_price");

                            // The arguments are positional strings and follow the constructor's
                            // parameter order, not the order they were read above. For example,
                            // buffaloFatPrice comes before the buffalo min and max, and
                            // cowSnfDeduction comes after cowSnfMin and cowSnfMax. Reordering them
                            // would silently swap fields.
                            AdminMachineRate machineRate = new AdminMachineRate(id,
                                    vendorId,
                                    masterMachineId,
                                    name,
                                    buffaloFatPrice,
                                    buffaloFatMin,
                                    buffaloFatMax,
                                    buffaloSnfPrice,
                                    buffaloFatCutoff,
                                    buffaloSnfCutoff,
                                    buffaloFatDeduction,
                                    buffaloSnfDeduction,
                                    buffaloSnfMin,
                                    buffaloSnfMax,
                                    cowFatPrice,
                                    cowFatMin,
                                    cowFatMax,
                                    cowSnfPrice,
                                    cowFatCutoff,
                                    cowSnfCutoff,
                                    cowFatDeduction,
                                    cowSnfMin,
                                    cowSnfMax,
                                    cowSnfDeduction,
                                    startDate,
                                    expireDate);

                            // Incentive and can price are set through setters instead of the
                            // constructor.
                            machineRate.setIncentivePrice(incentive);
                            machineRate.setCanPrice(canPrice);


                            mMachineRates.add(machineRate);
                        }

                        // The adapter is notified again once the whole array is parsed.
                        mMachineRatesAdapter.notifyDataSetChanged();
                    }

                    else {
                        // An empty vendor array shows a toast over the emptied list.
                        Toast.makeText(AdminMachineRatesActivity.this, "No machine rates found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception is also logged at warn level under the "ExceptionForReport"
                    // tag.
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a failed request the progress state is undone and the list is emptied. An
                // error therefore shows an empty list, not the rates from the last load.
                mPb.setVisibility(View.GONE);
                mMachineRatesRV.setVisibility(View.VISIBLE);

                mMachineRates.clear();
                mMachineRatesAdapter.notifyDataSetChanged();

                NetworkUtil.handleSimpleVolleyRequestError(error, AdminMachineRatesActivity.this);
            }
        }) {
            // Each request carries the stored api_key under the header name from
            // R.string.authorization_all_caps.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> map = new HashMap<>();
                map.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                return map;
            }
        };

        // A 20000 ms timeout with zero retries, so a single timeout goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        mRequestQueue.add(stringRequest);

    }

}
