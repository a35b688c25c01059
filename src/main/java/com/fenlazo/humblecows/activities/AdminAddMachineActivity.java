/*
 * Collects a machine's code, name and location plus any number of rate rows, and posts them all in
 * one form-encoded Volley request. The rate rows live in mRatesList, a single list shared by this
 * activity and the RecyclerView adapter. Each press of the add-rate button appends an empty
 * AdminAddRate and refreshes the list. On save, addMachineApi checks connectivity and sends the
 * request. Its getParams walks the list in order and flattens each row into indexed keys such as
 * cow_min_fat[0], omitting null values. The server's "message" is toasted, and on a parsed reply
 * the screen closes one second later.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminAddRatesAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminAddRate;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminAddMachineActivity extends AppCompatActivity {

    private static final String TAG = "AdminAddMachineActivity";
    private EditText mMachineCodeET, mMachineNameET, mMachineLocationET;
    /**
     * The same list instance is handed to the adapter, so rows added here are the rows it displays
     * and the rows getParams later reads.
     */
    private List<AdminAddRate> mRatesList;
    private RecyclerView mRatesRecyclerView;
    private AdminAddRatesAdapter mAdapter;
    private ImageButton mAddRateBtn;
    private Button mSaveBtn;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    private ProgressBar mPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_machine);

        // Must exist before the adapter is built below, since the adapter receives this reference
        // rather than a copy made later.
        mRatesList = new ArrayList<>();

        mPb = (ProgressBar) findViewById(R.id.pb);

        mSp = MySharedPreferences.getInstance(this);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mMachineCodeET = (EditText) findViewById(R.id.machine_code);
        mMachineNameET = (EditText) findViewById(R.id.machine_name);
        mMachineLocationET = (EditText) findViewById(R.id.machine_location);

        mSaveBtn = (Button) findViewById(R.id.save);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add A Machine");

        mRatesRecyclerView = (RecyclerView) findViewById(R.id.rates);
        mRatesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing mRatesList itself links the adapter's data to the add-rate button and to
        // getParams.
        mAdapter = new AdminAddRatesAdapter(this, mRatesList);
        mRatesRecyclerView.setAdapter(mAdapter);

        mAddRateBtn = (ImageButton) findViewById(R.id.add_rate);

        // Each press adds one blank row; there is no limit, and rows are only ever appended here,
        // never removed.
        mAddRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "onClick: clicked");

                // A freshly created rate holds whatever defaults AdminAddRate gives its fields
                // until they are changed.
                AdminAddRate rate = new AdminAddRate();
                mRatesList.add(rate);

                Log.d(TAG, "onClick: rates list size = " + mRatesList.size());

                // Without this call the RecyclerView would not show the new row even though the
                // list has grown.
                mAdapter.notifyDataSetChanged();
            }
        });

        // Reads the three machine fields as text at click time and sends them with no validation;
        // empty strings are sent as they are.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String machineCode = mMachineCodeET.getText().toString();
                String machineName = mMachineNameET.getText().toString();
                String machineLocation = mMachineLocationET.getText().toString();

                addMachineApi(machineCode, machineName, machineLocation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks connectivity before showing the progress bar, so the no-internet path has nothing to
     * hide.
     */
    private void addMachineApi(final String machineCode, final String machineName, final String machineLocation) {

        if(!NetworkUtil.isNetworkAvailable())
        {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        mPb.setVisibility(View.VISIBLE);

        String url = EndPoints.ADMIN_ADD_MACHINE;

        // Callbacks arrive on the main thread through Volley, so the view and toast calls inside
        // them need no thread switch.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Cleared before parsing so it disappears even when the body cannot be
                        // parsed.
                        mPb.setVisibility(View.GONE);

                        Log.d(TAG, "onResponse: admin add machine response = " + response);

                        try {
                            // Only JSONException is caught here, which covers a body that is not
                            // JSON and a missing "message" key.
                            JSONObject jsonObject = new JSONObject(response);

                            String message = jsonObject.getString("message");

                            Toast.makeText(AdminAddMachineActivity.this, message, Toast.LENGTH_SHORT).show();

                            // Closes the activity one second after the toast appears, returning to
                            // the previous screen.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    finish();
                                }
                            }, 1000);


                        } catch (JSONException e) {

                            // On a parse failure the screen stays open with its rows intact, and
                            // nothing is shown to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Hides the bar, prints the stack trace, then passes the error to
                // NetworkUtil.showVolleyError for reporting.
                mPb.setVisibility(View.GONE);
                error.printStackTrace();

                NetworkUtil.showVolleyError(error, TAG);

            }
        }){
            // Authorization header name comes from a string resource; its value is the "api_key"
            // entry read from MySharedPreferences when the headers are requested.
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the rate rows are
                // read at send time rather than at the moment save is pressed.
                Map<String, String> params = new HashMap<String, String>();

                Log.d(TAG, "getParams: machine code = " + machineCode);
                Log.d(TAG, "getParams: machine name = " + machineName);
                Log.d(TAG, "getParams: machine location = " + machineLocation);

                // Machine-level keys carry no index; only the rate keys below are indexed.
                params.put("machine_code", machineCode);
                params.put("name", machineName);
                params.put("location", machineLocation);

                // Rows are read in list order, which is the order they were added with the
                // add-rate button. Each key carries the row's index (cow_min_fat[0], ...).
                for(int i = 0; i < mRatesList.size(); i++)
                {
                    // The index i ties all of one row's keys together: with two rows, the keys run
                    // cow_min_fat[0] through can[0], then cow_min_fat[1] through can[1].
                    AdminAddRate rate = mRatesList.get(i);

                    // Ten cow values per row, in pairs: min and max fat and SNF, fat and SNF
                    // price, fat and SNF cut-off, fat and SNF deduction.
                    String cowMinFat = rate.getCowMinFat();
                    String cowMinSnf = rate.getCowMinSnf();
                    String cowMaxFat = rate.getCowMaxFat();
                    String cowMaxSnf = rate.getCowMaxSnf();
                    String cowFatPrice = rate.getCowFatPrice();
                    String cowSnfPrice = rate.getCowSnfPrice();
                    String cowFatCutOff = rate.getCowFatCutOff();
                    String cowSnfCutOff = rate.getCowSnfCutOff();
                    String cowFatDeduction = rate.getCowFatDeduction();
                    String cowSnfDeduction = rate.getCowSnfDeduction();

                    // The buffalo values mirror the cow set one for one, under the same key
                    // pattern with a buffalo_ prefix.
                    String buffaloMinFat = rate.getBuffaloMinFat();
                    String buffaloMinSnf = rate.getBuffaloMinSnf();
                    String buffaloMaxFat = rate.getBuffaloMaxFat();
                    String buffaloMaxSnf = rate.getBuffaloMaxSnf();
                    String buffaloFatPrice = rate.getBuffaloFatPrice();
                    String buffaloSnfPrice = rate.getBuffaloSnfPrice();
                    String buffaloFatCutOff = rate.getBuffaloFatCutOff();
                    String buffaloSnfCutOff = rate.getBuffaloSnfCutOff();
                    String buffaloFatDeduction = rate.getBuffaloFatDeduction();
                    String buffaloSnfDeduction = rate.getBuffaloSnfDeduction();

                    // Row-level values with no cow or buffalo split: a name, an incentive amount
                    // and a can price.
                    String rateName = rate.getRateName();
                    String incentive = rate.getIncentivePrice();
                    String canPrice = rate.getCanPrice();

                    // Only the cow and buffalo values are logged; rateName, incentive and canPrice
                    // are sent without a log line.
                    Log.d(TAG, "getParams: cow min fat = " + cowMinFat);
                    Log.d(TAG, "getParams: cow min snf = " + cowMinSnf);
                    Log.d(TAG, "getParams: cow max fat = " + cowMaxFat);
                    Log.d(TAG, "getParams: cow max snf = " + cowMaxSnf);
                    Log.d(TAG, "getParams: cow fat price = " + cowFatPrice);
                    Log.d(TAG, "getParams: cow snf price = " + cowSnfPrice);
                    Log.d(TAG, "getParams: cow fat cutoff = " + cowFatCutOff);
                    Log.d(TAG, "getParams: cow snf cut off = " + cowSnfCutOff);
                    Log.d(TAG, "getParams: cow fat deduction = " + cowFatDeduction);
                    Log.d(TAG, "getParams: cow snf deduction = " + cowSnfDeduction);

                    Log.d(TAG, "getParams: buffalo min fat = " + buffaloMinFat);
                    Log.d(TAG, "getParams: buffalo min snf = " + buffaloMinSnf);
                    Log.d(TAG, "getParams: buffalo max fat = " + buffaloMaxFat);
                    Log.d(TAG, "getParams: buffalo max snf = " + buffaloMaxSnf);
                    Log.d(TAG, "getParams: buffalo fat price = " + buffaloFatPrice);
                    Log.d(TAG, "getParams: buffalo snf price = " + buffaloSnfPrice);
                    Log.d(TAG, "getParams: buffalo fat cutoff = " + buffaloFatCutOff);
                    Log.d(TAG, "getParams: buffalo snf cut off = " + buffaloSnfCutOff);
                    Log.d(TAG, "getParams: buffalo fat deduction = " + buffaloFatDeduction);
                    Log.d(TAG, "getParams: buffalo snf deduction = " + buffaloSnfDeduction);

                    // A null value leaves its key out entirely instead of sending an empty string.
                    // A row the user never filled in may add no keys at all, leaving a gap in the
                    // index sequence the server receives.
                    if(cowMinFat != null)
                    {
                        params.put("cow_min_fat[" + i + "]", cowMinFat);
                    }

                    if(cowMinSnf != null)
                    {
                        params.put("cow_min_snf[" + i + "]", cowMinSnf);
                    }

                    if(cowMaxFat != null)
                    {
                        params.put("cow_max_fat[" + i + "]", cowMaxFat);
                    }

                    if(cowMaxSnf != null)
                    {
                        params.put("cow_max_snf[" + i + "]", cowMaxSnf);
                    }

                    if(cowFatPrice != null)
                    {
                        params.put("cow_fat_price[" + i + "]", cowFatPrice);
                    }

                    if(cowSnfPrice != null)
                    {
                        params.put("cow_snf_price[" + i + "]", cowSnfPrice);
                    }

                    // The key spells "fatcut_off" as one word, unlike the getter name; the
                    // server's spelling must be kept.
                    if(cowFatCutOff != null)
                    {
                        params.put("cow_fatcut_off[" + i + "]", cowFatCutOff);
                    }

                    if(cowSnfCutOff != null)
                    {
                        // Same joined spelling for SNF: "snfcut_off".
                        params.put("cow_snfcut_off[" + i + "]", cowSnfCutOff);
                    }

                    if(cowFatDeduction != null)
                    {
                        params.put("cow_fat_deduction[" + i + "]", cowFatDeduction);
                    }

                    if(cowSnfDeduction != null)
                    {
                        params.put("cow_snf_deduction[" + i + "]", cowSnfDeduction);
                    }

                    if(buffaloMinFat != null)
                    {
                        params.put("buffalo_min_fat[" + i + "]", buffaloMinFat);
                    }

                    if(buffaloMinSnf != null)
                    {
                        params.put("buffalo_min_snf[" + i + "]", buffaloMinSnf);
                    }

                    if(buffaloMaxFat != null)
                    {
                        params.put("buffalo_max_fat[" + i + "]", buffaloMaxFat);
                    }

                    if(buffaloMaxSnf != null)
                    {
                        params.put("buffalo_max_snf[" + i + "]", buffaloMaxSnf);
                    }

                    if(buffaloFatPrice != null)
                    {
                        params.put("buffalo_fat_price[" + i + "]", buffaloFatPrice);
                    }

                    if(buffaloSnfPrice != null)
                    {
                        params.put("buffalo_snf_price[" + i + "]", buffaloSnfPrice);
                    }

                    if(buffaloFatCutOff != null)
                    {
                        // The buffalo cut-off keys use the same joined spelling as the cow ones.
                        params.put("buffalo_fatcut_off[" + i + "]", buffaloFatCutOff);
                    }

                    if(buffaloSnfCutOff != null)
                    {
                        params.put("buffalo_snfcut_off[" + i + "]", buffaloSnfCutOff);
                    }

                    if(buffaloFatDeduction != null)
                    {
                        params.put("buffalo_fat_deduction[" + i + "]", buffaloFatDeduction);
                    }

                    if(buffaloSnfDeduction != null)
                    {
                        params.put("buffalo_snf_deduction[" + i + "]", buffaloSnfDeduction);
                    }

                    if(rateName != null)
                    {
                        // Sent as rate_name[i], while the field is named rateName.
                        params.put("rate_name[" + i + "]", rateName);
                    }

                    if(incentive != null)
                    {
                        // The key is incentive[i], not incentive_price[i] as the getter would
                        // suggest.
                        params.put("incentive[" + i + "]", incentive);
                    }

                    if(canPrice != null)
                    {
                        // The key is can[i], not can_price[i].
                        params.put("can[" + i + "]", canPrice);
                    }
                }

                return params;
            }
        };

        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier. With 0
        // retries, a POST that takes longer than 20 seconds fails once and is not resent, so the
        // machine and its rates are not submitted twice.
        final int SOCKET_TIME_OUT = 20 * 1000; // 20 second timeout
        RetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Returns immediately; the outcome is handled only by the listeners attached to the
        // request above.
        mRequestQueue.add(stringRequest);
    }
}
