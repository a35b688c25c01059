/*
 * Loads one buyer's details into an edit form, lets the user change them, and posts the result
 * back to the server. onCreate first fills the form from the launching Intent's extras, then calls
 * buyerInfoApi, which fetches the same buyer by id and overwrites the fields with the server copy.
 * Two date pickers set the start and expiry fields and record the picked text in mStartDate and
 * mExpiryDate. The save button checks the contact and GSTIN lengths and then calls editBuyerApi.
 * editBuyerApi sends the form as POST parameters and closes the screen one second after a parsed
 * reply.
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fenlazo.humblecows.utils.TimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdminEditBuyerActivity extends AppCompatActivity {

    private static final String TAG = "AdminEditBuyerActivity";

    private ProgressBar mPb;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    private EditText mNameET;
    private EditText mFatRateET;
    private EditText mSnfRateET;
    private EditText mStartDateET;
    private EditText mExpiryDateET;
    private EditText mAddress1ET;
    private EditText mAddress2ET;
    private EditText mStateET;
    private EditText mStateCodeET;
    private EditText mGstinET;
    private EditText mBankAccNoET;
    private EditText mBankNameET;
    private EditText mBankIfscCodeET;
    private EditText mBankBranchET;
    private EditText mContactET;
    private Button mSaveBtn;

    /**
     * Picked dates in d-M-yyyy form. Both stay empty until the matching picker sets them, and
     * editBuyerApi sends from_time or expiry_date only when the matching one is non-empty.
     */
    private String mStartDate;
    /**
     * Midnight of the picked day in the device's default time zone, in epoch milliseconds, set by
     * the date listeners.
     */
    private long mStartDateTimeStamp;
    private String mExpiryDate;
    private long mExpiryDateTimeStamp;

    /**
     * Created in onCreate before the click listeners that open the pickers, so a picker never
     * receives a null listener.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener;
    private DatePickerDialog.OnDateSetListener mExpiryDateSetListener;

    public AdminEditBuyerActivity() {
        // Starting at "" rather than null lets getParams call isEmpty() before any date has been
        // picked.
        mStartDate = "";
        mExpiryDate = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_edit_buyer);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Edit Buyer");

        mPb = (ProgressBar)findViewById(R.id.pb);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);

        mNameET = (EditText)findViewById(R.id.buyer_name);
        mFatRateET = (EditText)findViewById(R.id.fat_rate);
        mSnfRateET = (EditText)findViewById(R.id.snf_rate);
        mStartDateET = (EditText)findViewById(R.id.start_date);
        mExpiryDateET = (EditText)findViewById(R.id.expiry_date);
        mAddress1ET = (EditText)findViewById(R.id.address_1);
        mAddress2ET = (EditText)findViewById(R.id.address_2);
        mStateET = (EditText)findViewById(R.id.state);
        mStateCodeET = (EditText)findViewById(R.id.state_code);
        mGstinET = (EditText)findViewById(R.id.gstin);
        mBankAccNoET = (EditText)findViewById(R.id.bank_acc_no);
        mBankNameET = (EditText)findViewById(R.id.bank_name);
        mBankIfscCodeET = (EditText)findViewById(R.id.bank_ifsc_code);
        mBankBranchET = (EditText)findViewById(R.id.bank_branch);
        mContactET = (EditText)findViewById(R.id.contact);
        mSaveBtn = (Button)findViewById(R.id.save);

        // The extras give an immediate first view of the form; the server reply from buyerInfoApi
        // later replaces most of them.
        Intent intent = getIntent();

        final String buyerId = intent.getStringExtra("buyer_id");
        String buyerName = intent.getStringExtra("buyer_name");
        // Each field is set only when its extra exists and is not the text "null" in any case. An
        // absent or "null" extra leaves the field blank, as the layout defines it.
        if (buyerName != null && !buyerName.equalsIgnoreCase("null"))
            mNameET.setText(buyerName);
        String buyerFatRate = intent.getStringExtra("fat_rate");
        if (buyerFatRate != null && !buyerFatRate.equalsIgnoreCase("null"))
            mFatRateET.setText(buyerFatRate);
        String buyerSnfRate = intent.getStringExtra("snf_rate");
        if (buyerSnfRate != null && !buyerSnfRate.equalsIgnoreCase("null"))
            mSnfRateET.setText(buyerSnfRate);
        String buyerStartDate = intent.getStringExtra("start_date");
        if (buyerStartDate != null && !buyerStartDate.equalsIgnoreCase("null"))
            mStartDateET.setText(buyerStartDate);
        String buyerExpiryDate = intent.getStringExtra("expiry_date");
        if (buyerExpiryDate != null && !buyerExpiryDate.equalsIgnoreCase("null"))
            mExpiryDateET.setText(buyerExpiryDate);
        String buyerAddress1 = intent.getStringExtra("address1");
        if (buyerAddress1 != null && !buyerAddress1.equalsIgnoreCase("null"))
            mAddress1ET.setText(buyerAddress1);
        String buyerAddress2 = intent.getStringExtra("address2");
        if (buyerAddress2 != null && !buyerAddress2.equalsIgnoreCase("null"))
            mAddress2ET.setText(buyerAddress2);
        String buyerState = intent.getStringExtra("state");
        if (buyerState != null && !buyerState.equalsIgnoreCase("null"))
            mStateET.setText(buyerState);
        String buyerStateCode = intent.getStringExtra("state_code");
        if (buyerStateCode != null && !buyerStateCode.equalsIgnoreCase("null"))
            mStateCodeET.setText(buyerStateCode);
        String buyerGstin = intent.getStringExtra("gstin");
        if (buyerGstin != null && !buyerGstin.equalsIgnoreCase("null"))
            mGstinET.setText(buyerGstin);
        String buyerAccNo = intent.getStringExtra("account_no");
        if (buyerAccNo != null && !buyerAccNo.equalsIgnoreCase("null"))
            mBankAccNoET.setText(buyerAccNo);
        String buyerBankName = intent.getStringExtra("bank_name");
        if (buyerBankName != null && !buyerBankName.equalsIgnoreCase("null"))
            mBankNameET.setText(buyerBankName);
        String buyerIfscCode = intent.getStringExtra("ifsc_code");
        if (buyerIfscCode != null && !buyerIfscCode.equalsIgnoreCase("null"))
            mBankIfscCodeET.setText(buyerIfscCode);
        String buyerBankBranch = intent.getStringExtra("bank_branch");
        if (buyerBankBranch != null && !buyerBankBranch.equalsIgnoreCase("null"))
            mBankBranchET.setText(buyerBankBranch);
        String buyerContact = intent.getStringExtra("contact");
        if (buyerContact != null && !buyerContact.equalsIgnoreCase("null"))
            mContactET.setText(buyerContact);

        // Runs asynchronously. Fields filled just above stay on screen until a parsed reply
        // overwrites them; if the request fails or parsing stops, the extras' values remain.
        buyerInfoApi(buyerId);

        mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months run from 0, so month 2 becomes 3. Day 5 in that month gives
                // "5-3-" followed by the year, with no zero padding.
                int newMonth = month + 1;
                mStartDate = day + "-" + newMonth + "-" +  year;
                mStartDateET.setText(mStartDate);
                // GregorianCalendar takes the 0-based month, so the raw month is passed here, not
                // newMonth.
                Calendar calendar = new GregorianCalendar(year, month, day);
                mStartDateTimeStamp = calendar.getTimeInMillis();
            }
        };

        mExpiryDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                int newMonth = month + 1;
                // The expiry text uses the same unpadded day-month-year form as the start date.
                mExpiryDate = day + "-" + newMonth + "-" +  year;
                mExpiryDateET.setText(mExpiryDate);
                Calendar calendar = new GregorianCalendar(year, month, day);
                mExpiryDateTimeStamp = calendar.getTimeInMillis();
            }
        };

        // Tapping the field opens a picker instead of relying on typing. The field text is what
        // gets sent on save.
        mStartDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStartDate();
            }
        });

        mExpiryDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getExpiryDate();
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the same buyer_id extra that onCreate passed to buyerInfoApi. It is
                // null if the launcher did not supply it.
                Intent intent = getIntent();
                String buyerId = intent.getStringExtra("buyer_id");
                String name = mNameET.getText().toString();
                String fatRate = mFatRateET.getText().toString();
                String snfRate = mSnfRateET.getText().toString();
                String startDate = mStartDateET.getText().toString();
                String expiryDate = mExpiryDateET.getText().toString();
                String address1 = mAddress1ET.getText().toString();
                String address2 = mAddress2ET.getText().toString();
                String state = mStateET.getText().toString();
                String stateCode = mStateCodeET.getText().toString();
                String gstin = mGstinET.getText().toString();
                String bankAccNo = mBankAccNoET.getText().toString();
                String bankName = mBankNameET.getText().toString();
                String bankIfscCode = mBankIfscCodeET.getText().toString();
                String bankBranch = mBankBranchET.getText().toString();
                String contact = mContactET.getText().toString();
                // Only the length is checked, so any 10 characters pass, whether or not they are
                // digits. The contact check runs first, and each failure shows a toast and returns
                // without sending anything.
                int length = contact.length();
                if (length != 10) {
                    Toast.makeText(AdminEditBuyerActivity.this, "The contact number must be 10 digits", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The GSTIN rule likewise counts characters only. A blank GSTIN therefore blocks
                // saving, even when the server sent none.
                length = gstin.length();
                if (length != 15) {
                    Toast.makeText(AdminEditBuyerActivity.this, "The GSTIN must be 15 digits", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All values are the current field texts. Whether the two dates are actually sent
                // is decided later in getParams from mStartDate and mExpiryDate.
                editBuyerApi(buyerId, name, fatRate, snfRate, startDate, expiryDate, address1, address2, state,
                        stateCode, gstin, bankAccNo, bankName, bankIfscCode, bankBranch, contact);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back button. Other items
        // go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The picker opens on today's date. Its chosen value reaches the form only through
     * mStartDateSetListener.
     */
    private void getStartDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                mStartDateSetListener, year, month, day);
        // Today is the latest selectable start date, so a start date in the future cannot be
        // picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        Window window = datePickerDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // The window is centred and given a white background before show(); the theme passed in
        // the constructor styles the rest.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        datePickerDialog.show();
    }

    /**
     * The picker's initial selection is today, even though today itself lies before its minimum
     * date.
     */
    private void getExpiryDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                mExpiryDateSetListener, year, month, day);
        // The earliest selectable expiry is exactly 24 hours after the current moment, so today
        // can never be chosen and tomorrow is the first selectable day.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1));
        Window window = datePickerDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        datePickerDialog.show();
    }

    /**
     * Fetches one buyer and overwrites the form. The progress bar is shown first and hidden on
     * every exit: offline, reply, or error.
     */
    private void buyerInfoApi(final String buyerId) {
        mPb.setVisibility(View.VISIBLE);

        // When offline, no request is made and the form keeps the Intent values.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(AdminEditBuyerActivity.this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }

        // The id is appended directly to the base endpoint with no separator or encoding.
        String url = EndPoints.BUYER_INFO + buyerId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: admin buyer info response = " + s);

                        try {
                            // The reply must hold data.buyer and data.newMilkRate. A missing
                            // object or key throws, the catch logs it, and fields set before the
                            // failing key keep their new values while the rest keep the Intent
                            // values.
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject buyer = data.getJSONObject("buyer");
                            JSONObject newMilkRate = data.getJSONObject("newMilkRate");

                            // JSON null is read back by getString as the text "null", which is why
                            // every field repeats the "null" check.
                            String buyerName = buyer.getString("party_name");
                            if (buyerName != null && !buyerName.equalsIgnoreCase("null"))
                                mNameET.setText(buyerName);
                            String buyerFatRate = buyer.getString("fat_rate");
                            if (buyerFatRate != null && !buyerFatRate.equalsIgnoreCase("null"))
                                mFatRateET.setText(buyerFatRate);
                            String buyerSnfRate = buyer.getString("snf_rate");
                            if (buyerSnfRate != null && !buyerSnfRate.equalsIgnoreCase("null"))
                                mSnfRateET.setText(buyerSnfRate);
                            // from_time in newMilkRate arrives in seconds. Multiplying by 1000
                            // gives milliseconds, so 86400 becomes 86,400,000 before TimeUtil
                            // formats it.
                            long buyerTimeStamp = newMilkRate.getLong("from_time");
                            buyerTimeStamp *= 1000;    // this webservice gives timestamp in seconds
                            String buyerStartDate = TimeUtil.timeStampToDate(buyerTimeStamp);
                            // This display text does not touch mStartDate, so a server-loaded
                            // start date is not sent back unless the user picks a new one.
                            mStartDateET.setText(buyerStartDate);
                            String buyerAddress1 = buyer.getString("address1");
                            if (buyerAddress1 != null && !buyerAddress1.equalsIgnoreCase("null"))
                                mAddress1ET.setText(buyerAddress1);
                            String buyerAddress2 = buyer.getString("address2");
                            if (buyerAddress2 != null && !buyerAddress2.equalsIgnoreCase("null"))
                                mAddress2ET.setText(buyerAddress2);
                            String buyerState = buyer.getString("state");
                            if (buyerState != null && !buyerState.equalsIgnoreCase("null"))
                                mStateET.setText(buyerState);
                            String buyerStateCode = buyer.getString("state_code");
                            if (buyerStateCode != null && !buyerStateCode.equalsIgnoreCase("null"))
                                mStateCodeET.setText(buyerStateCode);
                            String buyerGstin = buyer.getString("gstin");
                            if (buyerGstin != null && !buyerGstin.equalsIgnoreCase("null"))
                                mGstinET.setText(buyerGstin);
                            String buyerAccNo = buyer.getString("account_number");
                            if (buyerAccNo != null && !buyerAccNo.equalsIgnoreCase("null"))
                                mBankAccNoET.setText(buyerAccNo);
                            String buyerBankName = buyer.getString("bank_name");
                            if (buyerBankName != null && !buyerBankName.equalsIgnoreCase("null"))
                                mBankNameET.setText(buyerBankName);
                            String buyerIfscCode = buyer.getString("ifsc_code");
                            if (buyerIfscCode != null && !buyerIfscCode.equalsIgnoreCase("null"))
                                mBankIfscCodeET.setText(buyerIfscCode);
                            String buyerBankBranch = buyer.getString("bank_branch");
                            if (buyerBankBranch != null && !buyerBankBranch.equalsIgnoreCase("null"))
                                mBankBranchET.setText(buyerBankBranch);
                            // The expiry field is never refreshed from this reply and keeps
                            // whatever the Intent supplied.
                            String buyerContact = buyer.getString("contact");
                            if (buyerContact != null && !buyerContact.equalsIgnoreCase("null"))
                                mContactET.setText(buyerContact);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w("CatchBlockFor", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request leaves the form as the Intent filled it. NetworkUtil
                        // handles reporting the error.
                        mPb.setVisibility(View.GONE);
                        NetworkUtil.showVolleyError(volleyError, TAG);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                Log.d(TAG, "getHeaders");
                map.put(
                        getString(R.string.authorization_all_caps),
                        mSp.getKey("api_key")
                );
                return map;
            }
        };

        // 20000 ms timeout with a retry count of 0, so a slow or failed request is reported once
        // and not re-sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        mRequestQueue.add(stringRequest);
    }

    /**
     * Posts the edited buyer as form parameters. The progress bar and offline handling work the
     * same way as in buyerInfoApi.
     */
    private void editBuyerApi(final String buyerId, final String name, final String fatRate, final String snfRate,
                              final String startDate, final String expiryDate, final String address1, final String address2,
                              final String state, final String stateCode, final String gstin, final String bankAccNo,
                              final String bankName, final String bankIfscCode, final String bankBranch, final String contact) {
        mPb.setVisibility(View.VISIBLE);

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(AdminEditBuyerActivity.this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }

        String url = EndPoints.EDIT_BUYER;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mPb.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: admin edit buyer response = " + s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The reply's message is shown whatever it says. A reply without
                            // "message" throws, is logged, and leaves the screen open.
                            String message = jsonObject.getString("message");
                            Toast.makeText(AdminEditBuyerActivity.this, message, Toast.LENGTH_SHORT).show();

                            // Closing after 1000 ms gives the toast time to appear before the
                            // activity finishes.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mPb.setVisibility(View.GONE);
                        NetworkUtil.showVolleyError(volleyError, TAG);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                Log.d(TAG, "getHeaders");
                map.put(
                        getString(R.string.authorization_all_caps),
                        mSp.getKey("api_key")
                );
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                // Keys here follow the server's names, for example account_no for the bank
                // account, unlike account_number in the info reply.
                Map<String, String> map = new HashMap<>();
                map.put("buyer_id", buyerId);
                map.put("name", name);
                map.put("address1", address1);
                map.put("address2", address2);
                map.put("state", state);
                map.put("state_code", stateCode);
                map.put("gstin", gstin);
                map.put("account_no", bankAccNo);
                map.put("bank_name", bankName);
                map.put("ifsc_code", bankIfscCode);
                map.put("bank_branch", bankBranch);
                map.put("contact", contact);
                map.put("fat_rate", fatRate);
                map.put("snf_rate", snfRate);
                // The start date is sent only when the user picked one in this session, since only
                // the listener fills mStartDate. The sent value is the field text, which the
                // listener set to the same string.
                if (!mStartDate.isEmpty())
                    map.put("from_time", startDate);
                // The expiry date follows the same rule. If no expiry was picked, the key is left
                // out entirely rather than sent empty.
                if (!mExpiryDate.isEmpty())
                    map.put("expiry_date", expiryDate);
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        mRequestQueue.add(stringRequest);
    }
}
