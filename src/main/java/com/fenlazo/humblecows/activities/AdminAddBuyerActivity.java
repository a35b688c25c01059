/*
 * Shows a form for a new buyer and posts it to the server as form fields. The contact and GSTIN
 * lengths are checked first. The optional start date comes from a date picker that fills the
 * start-date field and stores the formatted text in mStartDate. On submit, addBuyerApi builds a
 * Volley POST that carries an authorization header taken from shared preferences. The server's
 * "message" is shown as a toast, and on a parsed reply the screen closes one second later. The
 * progress bar is shown while the request runs and hidden on every exit path of addBuyerApi and of
 * its callbacks.
 */
package com.fenlazo.humblecows.activities;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdminAddBuyerActivity extends AppCompatActivity {

    private static final String TAG = "AdminAddBuyerActivity";
    private EditText mAddress1ET, mAddress2ET, mGstinET, mFatRateET, mSnfRateET, mContactET, mNameET,
            mStateET, mStateCodeET, mBankNameET, mBankIfscCodeET, mBankAccNoET, mBankBranchET,
            mStartDateET;
    private Button mAddBtn;
    private DatePickerDialog.OnDateSetListener mStartDateSetListener;
    private long mStartDateTimeStamp;
    /**
     * Holds the picker-formatted start date. It stays empty until a date is picked, and getParams
     * uses it to decide whether from_time is sent at all.
     */
    private String mStartDate = "";
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    private ProgressBar mPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_add_buyer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add A Buyer");

        mPb = (ProgressBar) findViewById(R.id.pb);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mSp = MySharedPreferences.getInstance(this);

        mNameET = (EditText) findViewById(R.id.buyer_name);
        mFatRateET = (EditText) findViewById(R.id.fat_rate);
        mSnfRateET = (EditText) findViewById(R.id.snf_rate);
        mStartDateET = (EditText) findViewById(R.id.start_date);
        mAddress1ET = (EditText) findViewById(R.id.address_1);
        mAddress2ET = (EditText) findViewById(R.id.address_2);
        mStateET = (EditText) findViewById(R.id.state);
        mStateCodeET = (EditText) findViewById(R.id.state_code);
        mGstinET = (EditText) findViewById(R.id.gstin);
        mBankAccNoET = (EditText) findViewById(R.id.bank_acc_no);
        mBankNameET = (EditText) findViewById(R.id.bank_name);
        mBankIfscCodeET = (EditText) findViewById(R.id.bank_ifsc_code);
        mBankBranchET = (EditText) findViewById(R.id.bank_branch);
        mContactET = (EditText) findViewById(R.id.contact);

        mAddBtn = (Button) findViewById(R.id.add);

        // Runs when the user confirms a date in the picker. It writes the date both to the visible
        // field and to mStartDate.
        mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The picker reports months from zero, so an index of 2 becomes 3 for display.
                month = month + 1;

                // The parts are not zero-padded: day 5 with month index 2 gives "5-3-" followed by
                // the year.
                mStartDate = day + "-" + month + "-" + year;
                mStartDateET.setText(mStartDate);

                // GregorianCalendar expects a zero-based month
                Calendar calendar = new GregorianCalendar(year, month - 1, day);
                mStartDateTimeStamp = calendar.getTimeInMillis();
            }
        };

        // Tapping the start-date field opens the picker rather than relying on typed input.
        mStartDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getStartDate();
            }
        });

        // Reads every field as text at click time, then runs the two length checks before any
        // request is made.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = mNameET.getText().toString();
                String fatRate = mFatRateET.getText().toString();
                String snfRate = mSnfRateET.getText().toString();
                String startDate = mStartDateET.getText().toString();
                String address1 = mAddress1ET.getText().toString();
                String address2 = mAddress2ET.getText().toString();
                String state = mStateET.getText().toString();
                String stateCode = mStateCodeET.getText().toString();
                String gstin = mGstinET.getText().toString();
                String accNo = mBankAccNoET.getText().toString();
                String bankName = mBankNameET.getText().toString();
                String ifscCode = mBankIfscCodeET.getText().toString();
                String bankBranch = mBankBranchET.getText().toString();
                String contact = mContactET.getText().toString();

                // Only the character count is checked, so any 10 characters pass and 9 or 11 are
                // rejected before sending.
                if(contact.length() != 10)
                {
                    Toast.makeText(AdminAddBuyerActivity.this, "The contact number must be 10 digits", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Again only the length is tested; the request is sent only when both checks pass.
                if(gstin.length() != 15)
                {
                    Toast.makeText(AdminAddBuyerActivity.this, "The GSTIN must be 15 digits", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fat and SNF rates, the address, bank and name fields reach the request
                // exactly as typed, empty strings included.
                addBuyerApi(name, fatRate, snfRate, startDate, address1, address2, state, stateCode,
                        gstin, accNo, bankName, ifscCode, bankBranch, contact);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Maps the toolbar's up arrow, enabled in onCreate, to the same behaviour as the back
        // button.
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the date picker preset to today's date, taken from the device clock, with
     * mStartDateSetListener receiving the chosen date.
     */
    private void getStartDate() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog startDatePickerDialog = new DatePickerDialog(this,
                R.style.MyDatePickerDialogTheme, mStartDateSetListener, year, month, day);

        // Centres the dialog window; the attributes must be written back with setAttributes to
        // take effect.
        Window window = startDatePickerDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        // To change background of dialog
        startDatePickerDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.WHITE));

        startDatePickerDialog.show();
    }

    private void addBuyerApi(final String name, final String fatRate, final String snfRate,
                             final String startDate, final String address1,
                             final String address2, final String state, final String stateCode,
                             final String gstin, final String accNo, final String bankName,
                             final String ifscCode, final String bankBranch, final String contact) {

        // The bar is shown before the connectivity check, so the no-internet branch must hide it
        // again before returning.
        mPb.setVisibility(View.VISIBLE);

        if(!NetworkUtil.isNetworkAvailable())
        {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }

        String url = EndPoints.ADD_BUYER;

        // Success and failure callbacks are delivered by Volley on the main thread, so they can
        // touch views and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Hidden first so the bar clears even when parsing below throws.
                        mPb.setVisibility(View.GONE);

                        Log.d(TAG, "onResponse: admin add buyer response = " + response);

                        try
                        {
                            // Throws if the body is not a JSON object or has no "message" key; the
                            // catch below then leaves the screen open.
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");

                            Toast.makeText(AdminAddBuyerActivity.this, message, Toast.LENGTH_SHORT).show();

                            // Waits one second after the toast before closing the activity and
                            // returning to the previous screen.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    finish();
                                }
                            }, 1000);
                        }
                        catch (Exception e)
                        {
                            // Any parse failure ends here with only log output; the user sees no
                            // toast, and the form stays filled for another try.
                            e.printStackTrace();

                            Log.w("CatchBlockFor", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Covers timeouts, connection errors and non-success HTTP statuses;
                // NetworkUtil.showVolleyError handles reporting them.
                mPb.setVisibility(View.GONE);

                NetworkUtil.showVolleyError(error, TAG);
            }
        }){
            // Sends the stored "api_key" value under the header name held in the
            // authorization_all_caps string resource.
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();

                String key = mSp.getKey("api_key");

                headers.put(getString(R.string.authorization_all_caps), key);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Every text field is sent under its server key, empty values included; only
                // from_time is optional.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("address1", address1);
                params.put("address2", address2);
                params.put("state", state);
                params.put("state_code", stateCode);
                params.put("gstin", gstin);
                params.put("account_no", accNo);
                params.put("bank_name", bankName);
                params.put("ifsc_code", ifscCode);
                params.put("bank_branch", bankBranch);
                params.put("contact", contact);
                params.put("fat_rate", fatRate);
                params.put("snf_rate", snfRate);
                // The check reads mStartDate, which only the picker sets, while the value sent is
                // the start-date field text read on click.
                if(!mStartDate.isEmpty())
                {
                    params.put("from_time", startDate);
                }
                return params;
            }
        };

        // Volley's DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier. A
        // count of 0 means a timed-out POST fails once after 20 seconds and is never resent, so
        // the buyer cannot be added twice by a retry.
        final int SOCKET_TIME_OUT = 20 * 1000; // 20 second timeout
        RetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Queued requests run in the background; this method returns at once, and the result
        // arrives through the listeners above.
        mRequestQueue.add(stringRequest);
    }
}
