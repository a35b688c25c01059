/*
 * Lets an admin edit an existing milk rate card and save it to the server. onCreate fills the cow
 * and buffalo fat/SNF limits, prices, deductions and cut-offs, plus the can and incentive prices,
 * from string extras on the launching Intent. The Save button reads every field and passes the
 * values to editRateApi, which sends a Volley POST to EndPoints.ADMIN_EDIT_RATE with the stored
 * api_key as an authorization header. A date picker can set a new expiry date, which is sent only
 * if one was picked. On a parsed reply the server's message is shown and the screen closes a
 * second later.
 */
package com.fenlazo.humblecows.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdminEditRateActivity extends AppCompatActivity {

    /**
     * Log tag shared by every Log call here and passed to NetworkUtil.showVolleyError.
     */
    private static final String TAG = "AdminEditRateActivity";

    /**
     * Set in onCreate and fetched again from the same MyVolley singleton before each request.
     */
    private RequestQueue mRequestQueue;

    /**
     * Shown while a request is in flight; mContentLayout is hidden for that time and restored on
     * every exit path.
     */
    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    /**
     * Supplies the api_key value put in the authorization header of each request.
     */
    private MySharedPreferences mSp;

    /**
     * Each field is filled from the Intent extra of the same name, except rate_name. The request
     * uses slightly different keys for the cut-offs, such as cow_fatcut_off.
     */
    private EditText mNameEditText,mExpiryDateET,mCowMinFatET,mCowMaxFatET,mCowFatPriceET,mCowFatDeductionET,mCowFatCutOffET,
            mCowMinSnfET,mCowMaxSnfET,mCowSnfPriceET,mCowSnfDeductionET,mCowSnfCutOffET
            ,mBuffaloMinFatET,mBuffaloMaxFatET,mBuffaloFatPriceET,mBuffaloFatCutOffET,mBuffaloFatDeductionET
            ,mBuffaloMinSnfET,mBuffaloMaxSnfET,mBuffaloSnfPriceET,mBuffaloSnfDeductionET,mBuffaloSnfCutOffET,
            mCanPriceET,mIncentivePriceET;


    /**
     * Checking a box shows its price row; the box also decides whether that price is put into the
     * request.
     */
    private CheckBox mAddCanCB,mAddIncentiveCB;
    private LinearLayout mAddIncentiveLayout,mAddCanLayout;

    private DatePickerDialog.OnDateSetListener mExpiryDateSetListener;
    /**
     * Stays empty until the user picks a date. The expiry_date text copied from the Intent is
     * never sent, so the server gets expiry_date only after a new pick.
     */
    private String mExpiryDate = "";
    /**
     * Midnight, local time, of the picked expiry date in epoch millis; set together with
     * mExpiryDate.
     */
    private long mExpiryDateTimeStamp;

    private Button mSaveBtn;

    /**
     * Wires up the views, copies the Intent extras into them and registers the listeners.
     * mExpiryDateSetListener is assigned last; it is only read when the date field is tapped,
     * which happens after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_edit_rate);

        mPb = findViewById(R.id.pb);
        mContentLayout = findViewById(R.id.content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mSp = MySharedPreferences.getInstance(this);

        mNameEditText = findViewById(R.id.name);

        mExpiryDateET = findViewById(R.id.expiry_date);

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

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Edit Rate");

        //set data
        Intent i = getIntent();

        // A missing extra gives null, and setText(null) leaves the field empty, so absent values
        // show as blanks.
        mCowMinFatET.setText(i.getStringExtra("cow_min_fat"));
        mCowMaxFatET.setText(i.getStringExtra("cow_max_fat"));
        mCowFatPriceET.setText(i.getStringExtra("cow_fat_price"));
        mCowFatDeductionET.setText(i.getStringExtra("cow_fat_deduction"));
        mCowFatCutOffET.setText(i.getStringExtra("cow_fat_cut_off"));

        mCowMinSnfET.setText(i.getStringExtra("cow_min_snf"));
        mCowMaxSnfET.setText(i.getStringExtra("cow_max_snf"));
        mCowSnfPriceET.setText(i.getStringExtra("cow_snf_price"));
        mCowSnfDeductionET.setText(i.getStringExtra("cow_snf_deduction"));

        mBuffaloMinFatET.setText(i.getStringExtra("buffalo_min_fat"));
        mBuffaloMaxFatET.setText(i.getStringExtra("buffalo_max_fat"));
        mBuffaloFatPriceET.setText(i.getStringExtra("buffalo_fat_price"));
        mBuffaloFatDeductionET.setText(i.getStringExtra("buffalo_fat_deduction"));
        mBuffaloFatCutOffET.setText(i.getStringExtra("buffalo_fat_cut_off"));

        mBuffaloMinSnfET.setText(i.getStringExtra("buffalo_min_snf"));
        mBuffaloMaxSnfET.setText(i.getStringExtra("buffalo_max_snf"));
        mBuffaloSnfPriceET.setText(i.getStringExtra("buffalo_snf_price"));
        mBuffaloSnfDeductionET.setText(i.getStringExtra("buffalo_snf_deduction"));
        mBuffaloSnfCutOffET.setText(i.getStringExtra("buffalo_snf_cut_off"));

        mNameEditText.setText(i.getStringExtra("rate_name"));
        mExpiryDateET.setText(i.getStringExtra("expiry_date"));

        // Logs the raw can and incentive extras before they decide which optional sections are
        // shown.
        Log.d(TAG, "onCreate: can price"+i.getStringExtra("can_price"));

        Log.d(TAG, "onCreate: inc price"+i.getStringExtra("incentive_price"));

        mCanPriceET.setText(i.getStringExtra("can_price"));
        mIncentivePriceET.setText(i.getStringExtra("incentive_price"));

        // The can section opens pre-checked unless the extra is exactly "0.00". A value such as
        // "0" or "0.0" would still count as set, and "0.00" leaves it unchecked and hidden.
        if (!i.getStringExtra("can_price").equals("0.00")){
            // The checkbox listeners are attached further down, so this setChecked does not fire
            // them, and the row's visibility has to be set here directly.
            mAddCanCB.setChecked(true);
            mAddCanLayout.setVisibility(View.VISIBLE);
            mCanPriceET.setText(i.getStringExtra("can_price"));
        } else {
            mAddCanCB.setChecked(false);
            mAddCanLayout.setVisibility(View.GONE);
        }

        // Same rule as for the can price: only the exact string "0.00" means no incentive.
        if (!i.getStringExtra("incentive_price").equals("0.00")){
            mAddIncentiveCB.setChecked(true);
            mAddIncentiveLayout.setVisibility(View.VISIBLE);
            mIncentivePriceET.setText(i.getStringExtra("incentive_price"));
        } else {
            mAddIncentiveCB.setChecked(false);
            mAddIncentiveLayout.setVisibility(View.GONE);
        }

        // Unlike the other cut-offs, the cow SNF cut-off is skipped when the extra is null or the
        // literal text "null". The field then stays empty instead of showing that word.
        String cowSnfCutOff = i.getStringExtra("cow_snf_cut_off");
        Log.d(TAG, "onCreate: cow snf cut off = "+cowSnfCutOff);
        if (cowSnfCutOff != null && !cowSnfCutOff.equalsIgnoreCase("null"))
            mCowSnfCutOffET.setText(cowSnfCutOff);

        // Values are read when Save is tapped, so edits made after the screen opened are sent.
        // rate_id is taken again from the launching Intent and is never shown or edited.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rate_id = getIntent().getStringExtra("rate_id");
                String rate_name = mNameEditText.getText().toString();
                String cow_min_fat = mCowMinFatET.getText().toString();
                String cow_max_fat = mCowMaxFatET.getText().toString();
                String cow_fat_price = mCowFatPriceET.getText().toString();
                String cow_fat_deduction = mCowFatDeductionET.getText().toString();
                String cow_fat_cut_off = mCowFatCutOffET.getText().toString();
                String cow_min_snf = mCowMinSnfET.getText().toString();
                String cow_max_snf = mCowMaxSnfET.getText().toString();
                String cow_snf_price = mCowSnfPriceET.getText().toString();
                String cow_snf_deduction = mCowSnfDeductionET.getText().toString();
                String cow_snf_cut_off = mCowSnfCutOffET.getText().toString();
                String buffalo_min_fat = mBuffaloMinFatET.getText().toString();
                String buffalo_max_fat = mBuffaloMaxFatET.getText().toString();
                String buffalo_fat_price = mBuffaloFatPriceET.getText().toString();
                String buffalo_fat_cut_off = mBuffaloFatCutOffET.getText().toString();
                String buffalo_fat_deduction = mBuffaloFatDeductionET.getText().toString();
                String buffalo_min_snf = mBuffaloMinSnfET.getText().toString();
                String buffalo_max_snf = mBuffaloMaxSnfET.getText().toString();
                String buffalo_snf_price = mBuffaloSnfPriceET.getText().toString();
                String buffalo_snf_deduction = mBuffaloSnfDeductionET.getText().toString();
                String buffalo_snf_cut_off = mBuffaloSnfCutOffET.getText().toString();
                String incentive_price = mIncentivePriceET.getText().toString();
                String can_price = mCanPriceET.getText().toString();
                // The incentive and can prices are passed even when their boxes are unchecked;
                // getParams drops them at send time based on the checkbox state.
                editRateApi(rate_id,rate_name,cow_min_fat,cow_max_fat,cow_fat_price,cow_fat_deduction,cow_fat_cut_off,
                        cow_min_snf,cow_max_snf,cow_snf_price,cow_snf_deduction,cow_snf_cut_off,buffalo_min_fat,buffalo_max_fat,
                        buffalo_fat_price,buffalo_fat_cut_off,buffalo_fat_deduction,buffalo_min_snf,
                        buffalo_max_snf,buffalo_snf_price,buffalo_snf_deduction,buffalo_snf_cut_off,incentive_price,can_price);
            }
        });

        // Only toggles visibility; the typed incentive value is kept while the row is hidden.
        mAddIncentiveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mAddIncentiveLayout.setVisibility(View.VISIBLE);
                } else {
                    mAddIncentiveLayout.setVisibility(View.GONE);
                }
            }
        });

        // Same as the incentive toggle: hiding the can row leaves its text in place.
        mAddCanCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mAddCanLayout.setVisibility(View.VISIBLE);
                } else {
                    mAddCanLayout.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the expiry field opens the picker rather than taking typed input.
        mExpiryDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExpiryDate();
            }
        });

        // Picker months count from 0 and are shifted for display. For example, day 5 with picker
        // month 2 becomes "5-3-" followed by the year, with no zero padding.
        mExpiryDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                //DatePicker month count starts from 0
                month = month+1;

                mExpiryDate=dayOfMonth+"-"+month+"-"+year;
                mExpiryDateET.setText(mExpiryDate);

                // month-1 undoes the shift above, because GregorianCalendar also counts months
                // from 0.
                GregorianCalendar expiryDate = new GregorianCalendar(year,month-1,dayOfMonth);
                mExpiryDateTimeStamp = expiryDate.getTimeInMillis();
            }
        };


    }

    /**
     * Maps the toolbar's up arrow to the same action as the system back button; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a centred date dialog that starts on today's date. Selection is limited to times from
     * one day after now.
     */
    private void getExpiryDate(){
        //Getting instance of Calendar
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog expiryDatePicker = new DatePickerDialog(this, R.style.datepicker,
                mExpiryDateSetListener, year, month, day);
        // Adding one day in millis to the current instant sets the lower bound. So today cannot be
        // chosen as the expiry date.
        expiryDatePicker.getDatePicker().setMinDate(calendar.getTimeInMillis()+ TimeUnit.DAYS.toMillis(1));

        //centered alignment
        Window expiryWindow = expiryDatePicker.getWindow();
        WindowManager.LayoutParams expiryWL = expiryWindow.getAttributes();
        expiryWL.gravity = Gravity.CENTER;
        expiryWindow.setAttributes(expiryWL);


        // Sets a plain white background behind the dialog's window.
        expiryDatePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        expiryDatePicker.show();
    }

    /**
     * Posts the edited rate and drives the progress and content visibility for the request.
     * incentive and can are optional; whether they are sent is decided later in getParams.
     */
    private void editRateApi(final String rate_id,final String rate_name,final String cow_min_fat,final String cow_max_fat,final String cow_fat_price,final String cow_fat_deduction,
                             final String cow_fat_cut_off, final String cow_min_snf,final String cow_max_snf,final String cow_snf_price,final String cow_snf_deduction,
                             final String cow_snf_cut_off,final String buffalo_min_fat,final String buffalo_max_fat,final String buffalo_fat_price,
                             final String buffalo_fat_cut_off,final String buffalo_fat_deduction,final String buffalo_min_snf,final String buffalo_max_snf,
                             final String buffalo_snf_price,final String buffalo_snf_deduction,final String buffalo_snf_cut_off,final String incentive,final String can){
        // Form hidden first so it cannot be resubmitted while the request is being built or sent.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        // With no network nothing is queued, and the form is restored at once so the user can
        // retry.
        if (!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_EDIT_RATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The form is restored before parsing, so a reply that is not valid JSON leaves
                // the screen open with the form visible.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: admin edit rate response = "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Needs a "message" field in the JSON. If it is missing, getString throws, the
                    // catch below runs and the activity stays open.
                    String message = object.getString("message");
                    Toast.makeText(AdminEditRateActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The Handler is created on the main thread here. Waiting 1000 ms before
                    // finish() lets the server message appear before the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("CatchBlockFor",e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the form comes back with its values intact, and
                // NetworkUtil.showVolleyError decides what to report.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                NetworkUtil.showVolleyError(error,TAG);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<>();
                headers.put(getString(R.string.authorization_all_caps),mSp.getKey("api_key"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();

                Log.d(TAG, "getParams: rate id = "+rate_id);
                Log.d(TAG, "getParams: cow snf cut off = "+cow_snf_cut_off);
                Log.d(TAG, "getParams: incentive = "+incentive);
                Log.d(TAG, "getParams: can = "+can);

                params.put("rate_id",rate_id);
                params.put("rate_name",rate_name);
                params.put("cow_min_fat",cow_min_fat);
                params.put("cow_min_snf",cow_min_snf);
                params.put("cow_max_fat",cow_max_fat);
                params.put("cow_max_snf",cow_max_snf);
                params.put("cow_fat_price",cow_fat_price);
                params.put("cow_snf_price",cow_snf_price);
                // The server keys for the cut-offs run "fat" and "cut" together (cow_fatcut_off),
                // unlike the Intent extra names. Any rename must follow the server, not the field
                // names.
                params.put("cow_fatcut_off",cow_fat_cut_off);
                params.put("cow_snfcut_off",cow_snf_cut_off);
                params.put("cow_fat_deduction",cow_fat_deduction);
                params.put("cow_snf_deduction",cow_snf_deduction);

                params.put("buffalo_min_fat",buffalo_min_fat);
                params.put("buffalo_min_snf",buffalo_min_snf);
                params.put("buffalo_max_fat",buffalo_max_fat);
                params.put("buffalo_max_snf",buffalo_max_snf);
                params.put("buffalo_fat_price",buffalo_fat_price);
                params.put("buffalo_snf_price",buffalo_snf_price);
                params.put("buffalo_fatcut_off",buffalo_fat_cut_off);
                params.put("buffalo_snfcut_off",buffalo_snf_cut_off);
                params.put("buffalo_fat_deduction",buffalo_fat_deduction);
                params.put("buffalo_snf_deduction",buffalo_snf_deduction);

                // expiry_date is sent only after a pick in this session.
                if (!mExpiryDate.isEmpty()){
                    params.put("expiry_date",mExpiryDate);
                }

                // Both conditions must hold. With an empty value or an unchecked box, the key is
                // left out of the request entirely rather than sent as zero.
                if (!incentive.isEmpty() && mAddIncentiveCB.isChecked()){
                    params.put("incentive",incentive);
                }

                // Same rule for the can price: unchecking the box leaves "can" out of the request
                // even if text remains.
                if (!can.isEmpty() && mAddCanCB.isChecked()){
                    params.put("can",can);
                }

                return params;
            }
        };

        // 20-second timeout with zero retries, so a slow POST is never sent twice. With no retries
        // the backoff multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued requests run off the main thread; the activity does not cancel this request if it
        // finishes first.
        mRequestQueue.add(stringRequest);

    }

}
