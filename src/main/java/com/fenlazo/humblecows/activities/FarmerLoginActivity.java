/*
 * Signs a farmer in by mobile number: the Next button posts the typed number to the farmer login
 * endpoint. A parseable reply shows the server's message and opens an OTP dialog for that number.
 * While the request runs, the progress bar replaces the form, and each outcome (no network, reply,
 * error) swaps them back. Requests are tagged with the activity so that onDestroy can cancel them.
 * A separate link switches the language to English and opens the admin login screen.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenlazo.humblecows.dialogs.FarmerOtpDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerLoginActivity extends AppCompatActivity{

    private static final String TAG = "FarmerLoginActivity";
    //widgets
    private EditText mMobileNumberEditText, mOtpEditText;
    private LinearLayout mContentLayout;
    private TextView mAdminLoginTV;
    private ProgressBar mPb;
    private MySharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_login);

        mMobileNumberEditText = (EditText) findViewById(R.id.farmer_mobile_no_edittext);
        Button mNext = (Button) findViewById(R.id.farmer_next_button);
        mContentLayout = (LinearLayout) findViewById(R.id.farmer_login_content_layout);
        mAdminLoginTV = (TextView) findViewById(R.id.admin_login);
        mPb = (ProgressBar) findViewById(R.id.farmer_login_pb);
        mPb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        mSp = MySharedPreferences.getInstance(this);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is sent exactly as typed, with no trimming or format check here, so
                // an empty field is posted as an empty value.
                String mobileNumber = mMobileNumberEditText.getText().toString();
                farmerLoginApi(mobileNumber);
            }
        });

        mAdminLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English is stored under "selected_language" and applied before the admin screen
                // starts, so that screen opens in English. This activity is not finished, so Back
                // returns to it.
                mSp.setKey("selected_language", "en");
                Util.setLanguage(FarmerLoginActivity.this, "en");
                startActivity(new Intent(FarmerLoginActivity.this, AdminLoginActivity.class));
            }
        });
    }

    public void farmerLoginApi(final String mobileNumber){
        // The loading state is set before the network check, which is why the no-network branch
        // must restore both views before it returns.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        if(!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST, EndPoints.FARMER_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The form is restored before parsing. A reply without "message" therefore still
                // brings the form back, but it throws before the OTP dialog opens.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: farmer login response = " + response);

                try {
                    JSONObject rootObj = new JSONObject(response);
                    String message = rootObj.getString("message");
                    Toast.makeText(FarmerLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    //Show OTP dialog
                    showOtpDialog(mobileNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerLoginActivity.this);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form field name comes from the string resource R.string.mobile, so that
                // resource must match the name the login endpoint reads.
                params.put(getString(R.string.mobile), mobileNumber);

                return params;
            }
        };
        // The first attempt times out after 30 s and there is one retry. With the default backoff
        // multiplier of 1, the retry waits 30000 + 30000 × 1 = 60000 ms, so a silent server can
        // keep the spinner up for about 90 s.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the activity itself, which matches the cancelAll(this) in onDestroy.
        req.setTag(this);
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        // A login reply that comes after the screen is gone has no window for its OTP dialog.
        MyVolley.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    private void showOtpDialog(String mobileNumber){
        FarmerOtpDialog farmerOtpDialog = new FarmerOtpDialog(this, mobileNumber);
        // Clears the dialog window's default background.
        farmerOtpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        farmerOtpDialog.show();
        // The dialog's views exist once it is shown.
        mOtpEditText = farmerOtpDialog.getOtpEditText();
        // mOtpEditText now holds the OTP box of the most recent dialog and is replaced each time a
        // dialog opens. That box and the dialog are handed to Util.fillOtpFromSms.
        Util.fillOtpFromSms(this, farmerOtpDialog, mOtpEditText);
    }

}
