/*
 * Lets an admin create a milk rate from a form with separate cow and buffalo fields for fat and
 * SNF: minimum, maximum, price, deduction and cut-off. It also has an incentive price and a can
 * price, each in a layout that a checkbox shows or hides. Save reads every field as text and hands
 * them to addRateApi. That method posts them, with the "machine_id" extra from the launching
 * intent, under the stored "api_key" authorization header. While the request runs, the progress
 * bar replaces the content layout; success toasts the server's message and closes the screen a
 * second later.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdminAddRateActivity extends AppCompatActivity {
    private static final String TAG = "AdminEditRateActivity";
    /**
     * mContentLayout is swapped with the progress bar during a request; the other two are the
     * optional sections toggled by mAddIncentiveCB and mAddCanCB.
     */
    private LinearLayout mContentLayout, mAddIncentiveLayout, mAddCanLayout;
    private ProgressBar mPb;
    /**
     * One view per form input; they are read only when Save is tapped.
     */
    private EditText mNameEditText, mCowMinFatET, mCowMaxFatET, mCowFatPriceET, mCowFatDeductionET, mCowFatCutOffET,
            mCowMinSnfET, mCowMaxSnfET, mCowSnfPriceET, mCowSnfDeductionET, mCowSnfCutOffET, mBuffaloMinFatET,
            mBuffaloMaxFatET, mBuffaloFatPriceET, mBuffaloFatDeductionET, mBuffaloFatCutOffET, mBuffaloMinSnfET,
            mBuffaloMaxSnfET, mBuffaloSnfPriceET, mBuffaloSnfDeductionET, mBuffaloSnfCutOffET, mIncentivePriceET
            , mCanPriceET;
    private Button mSaveBtn;
    private CheckBox mAddIncentiveCB, mAddCanCB;
    private MySharedPreferences mSp;
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_add_rate);
        mPb = findViewById(R.id.pb);
        mContentLayout = findViewById(R.id.content_layout);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        mNameEditText = findViewById(R.id.name);
        mCowMinFatET = findViewById(R.id.cow_min_fat);
        mCowMaxFatET = findViewById(R.id.cow_max_fat);
        mCowFatPriceET = findViewById(R.id.cow_fat_price);
        mCowFatDeductionET = findViewById(R.id.cow_fat_deduction);
        mCowFatCutOffET = findViewById(R.id.cow_fat_cut_off);
        mCowMinSnfET = findViewById(R.id.cow_min_snf);
        mCowMaxSnfET = findViewById(R.id.cow_max_snf);
        mCowSnfPriceET = findViewById(R.id.cow_snf_price);
        mCowSnfDeductionET = findViewById(R.id.cow_snf_deduction);
        mCowSnfCutOffET = findViewById(R.id.cow_snf_cut_off);
        mBuffaloMinFatET = findViewById(R.id.buffalo_min_fat);
        mBuffaloMaxFatET = findViewById(R.id.buffalo_max_fat);
        mBuffaloFatPriceET = findViewById(R.id.buffalo_fat_price);
        mBuffaloFatDeductionET = findViewById(R.id.buffalo_fat_deduction);
        mBuffaloFatCutOffET = findViewById(R.id.buffalo_fat_cut_off);
        mBuffaloMinSnfET = findViewById(R.id.buffalo_min_snf);
        mBuffaloMaxSnfET = findViewById(R.id.buffalo_max_snf);
        mBuffaloSnfPriceET = findViewById(R.id.buffalo_snf_price);
        mBuffaloSnfDeductionET = findViewById(R.id.buffalo_snf_deduction);
        mBuffaloSnfCutOffET = findViewById(R.id.buffalo_snf_cut_off);
        mAddIncentiveCB = findViewById(R.id.add_incentive);
        mAddCanCB = findViewById(R.id.add_can);
        mAddIncentiveLayout = findViewById(R.id.add_incentive_layout);
        mAddCanLayout = findViewById(R.id.add_can_layout);
        mCanPriceET = findViewById(R.id.can_price);
        mIncentivePriceET = findViewById(R.id.incentive_price);
        mSaveBtn = findViewById(R.id.save);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add Rate");
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is read whatever the checkboxes show. An incentive or can price
                // typed and then hidden by unticking its box is still sent, because addRateApi
                // decides on emptiness, not on the boxes.
                String mRateName = mNameEditText.getText().toString();
                String mCowMinFat = mCowMinFatET.getText().toString();
                String mCowMaxFat = mCowMaxFatET.getText().toString();
                String mCowFatPrice = mCowFatPriceET.getText().toString();
                String mCowFatDeduction = mCowFatDeductionET.getText().toString();
                String mCowFatCutOff = mCowFatCutOffET.getText().toString();
                String mCowMinSnf = mCowMinSnfET.getText().toString();
                String mCowMaxSnf = mCowMaxSnfET.getText().toString();
                String mCowSnfPrice = mCowSnfPriceET.getText().toString();
                String mCowSnfDeduction = mCowSnfDeductionET.getText().toString();
                String mCowSnfCutOff = mCowSnfCutOffET.getText().toString();
                String mBuffaloMinFat = mBuffaloMinFatET.getText().toString();
                String mBuffaloMaxFat = mBuffaloMaxFatET.getText().toString();
                String mBuffaloFatPrice = mBuffaloFatPriceET.getText().toString();
                String mBuffaloFatCutOff = mBuffaloFatCutOffET.getText().toString();
                String mBuffaloFatDeduction = mBuffaloFatDeductionET.getText().toString();
                String mBuffaloMinSnf = mBuffaloMinSnfET.getText().toString();
                String mBuffaloMaxSnf = mBuffaloMaxSnfET.getText().toString();
                String mBuffaloSnfPrice = mBuffaloSnfPriceET.getText().toString();
                String mBuffaloSnfDeduction = mBuffaloSnfDeductionET.getText().toString();
                String mBuffaloSnfCutOff = mBuffaloSnfCutOffET.getText().toString();
                String mIncentivePrice = mIncentivePriceET.getText().toString();
                String mCanPrice = mCanPriceET.getText().toString();
                // For buffalo, fat cut-off comes before fat deduction, the reverse of the cow
                // order; this matches addRateApi's parameter list, so the two must change
                // together.
                addRateApi(mRateName, mCowMinFat, mCowMaxFat, mCowFatPrice, mCowFatDeduction, mCowFatCutOff
                        , mCowMinSnf, mCowMaxSnf, mCowSnfPrice, mCowSnfDeduction, mCowSnfCutOff, mBuffaloMinFat,
                        mBuffaloMaxFat, mBuffaloFatPrice, mBuffaloFatCutOff, mBuffaloFatDeduction, mBuffaloMinSnf,
                        mBuffaloMaxSnf, mBuffaloSnfPrice, mBuffaloSnfDeduction, mBuffaloSnfCutOff, mIncentivePrice, mCanPrice);
            }
        });
        mAddIncentiveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checkbox decides only visibility; the field's text is kept while hidden.
                if (b)
                    mAddIncentiveLayout.setVisibility(View.VISIBLE);
                else
                    mAddIncentiveLayout.setVisibility(View.GONE);
            }
        });
        mAddCanCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    mAddCanLayout.setVisibility(View.VISIBLE);
                else
                    mAddCanLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the up arrow here, so the superclass does not handle it too.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the network, then posts the rate as form parameters. The two optional prices are sent
     * only when they are not empty.
     */
    private void addRateApi(final String rateName, final String cowMinFat, final String cowMaxFat,
                            final String cowFatPrice, final String cowFatDeduction, final String cowFatCutOff
            , final String cowMinSnf, final String cowMaxSnf, final String cowSnfPrice, final String cowSnfDeduction,
                            final String cowSnfCutOff, final String buffaloMinFat, final String buffaloMaxFat,
                            final String buffaloFatPrice, final String buffaloFatCutOff, final String buffaloFatDeduction,
                            final String buffaloMinSnf, final String buffaloMaxSnf, final String buffaloSnfPrice, final String buffaloSnfDeduction,
                            final String buffaloSnfCutOff, final String incentivePrice, final String canPrice) {
        // The content is hidden before the network check, so the offline branch must show it again
        // and hide the progress bar.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A filled extra field ticks its box here, on the main thread, as the views need.
        if (!incentivePrice.isEmpty()) {
            // Ticking the box runs its listener, which shows the incentive layout, so a hidden but
            // filled price is visible again once the content returns.
            mAddIncentiveCB.setChecked(true);
        }
        if (!canPrice.isEmpty()) {
            mAddCanCB.setChecked(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.ADMIN_ADD_RATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: admin add rate response = " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    String message = object.getString("message");
                    Toast.makeText(AdminAddRateActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Runs on a Handler made on the main thread, closing the screen 1000 ms after
                    // the message toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("CatchBlockFor", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the form is shown again with its entries intact, and the error goes
                // to NetworkUtil with this screen's tag.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                NetworkUtil.showVolleyError(volleyError, TAG);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The machine id is taken from the launching intent each time the body is built.
                // It is not part of the form.
                String machineId = getIntent().getStringExtra("machine_id");
                Log.d(TAG, "getParams: machine id = " + machineId);
                params.put("rate_name", rateName);
                params.put("cow_min_fat", cowMinFat);
                params.put("cow_min_snf", cowMinSnf);
                params.put("cow_max_fat", cowMaxFat);
                params.put("cow_max_snf", cowMaxSnf);
                params.put("cow_fat_price", cowFatPrice);
                params.put("cow_snf_price", cowSnfPrice);
                params.put("cow_fatcut_off", cowFatCutOff);
                params.put("cow_snfcut_off", cowSnfCutOff);
                params.put("cow_fat_deduction", cowFatDeduction);
                params.put("cow_snf_deduction", cowSnfDeduction);
                params.put("buffalo_min_fat", buffaloMinFat);
                params.put("buffalo_min_snf", buffaloMinSnf);
                params.put("buffalo_max_fat", buffaloMaxFat);
                params.put("buffalo_max_snf", buffaloMaxSnf);
                params.put("buffalo_fat_price", buffaloFatPrice);
                params.put("buffalo_snf_price", buffaloSnfPrice);
                params.put("buffalo_fatcut_off", buffaloFatCutOff);
                params.put("buffalo_snfcut_off", buffaloSnfCutOff);
                params.put("buffalo_fat_deduction", buffaloFatDeduction);
                params.put("buffalo_snf_deduction", buffaloSnfDeduction);
                params.put("machine_id", machineId);
                // The "incentive" and "can" keys are left out entirely when their fields are
                // empty, rather than sent as empty strings.
                if (!incentivePrice.isEmpty()) {
                    params.put("incentive", incentivePrice);
                }
                if (!canPrice.isEmpty()) {
                    params.put("can", canPrice);
                }
                return params;
            }
        };
        // A 20000 ms timeout and 0 retries: a single slow response ends in the error listener, and
        // the rate is not posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }
}
