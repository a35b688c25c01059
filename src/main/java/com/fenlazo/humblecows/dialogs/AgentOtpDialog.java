/*
 * Asks an agent for the one-time code sent to the mobile number given by AgentLoginActivity and
 * verifies it. Login sends the mobile number and the typed code to the verify endpoint. On success
 * the returned user details go into MySharedPreferences and the agent dashboard is started. Resend
 * asks the login activity to run its login request again for the same number and closes this
 * dialog. A progress dialog covers the request and is dismissed on every exit path.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AgentDashboardActivity;
import com.fenlazo.humblecows.activities.AgentLoginActivity;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentOtpDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AgentOtpDialog";

    private AgentLoginActivity mActivity;
    private EditText mOtpEditText;
    private String mMobileNumber;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    /**
     * Null until onCreate has inflated the layout.
     */
    public EditText getOtpEditText() {
        return mOtpEditText;
    }

    private ProgressDialog mPd;

    public AgentOtpDialog(AgentLoginActivity activity, String mobileNumber) {
        super(activity);
        mActivity = activity;
        mMobileNumber = mobileNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_dialog);

        mOtpEditText = (EditText) findViewById(R.id.otp_edittext);
        Button loginButton = (Button) findViewById(R.id.login_button);
        Button resendButton = (Button) findViewById(R.id.resend_button);

        loginButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // initialize progress dialog
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        // initialize shared preference object
        mSp = MySharedPreferences.getInstance(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // The typed text is sent as is, whether empty or not.
                String otp = mOtpEditText.getText().toString();
                verifyOtp(otp);
                break;
            case R.id.resend_button:
                // Resend reuses the number this dialog was built with.
                mActivity.agentLoginApi(mMobileNumber);
                dismiss();
                break;
            default:
                dismiss();
        }
    }

    private void verifyOtp(final String otp) {
        // The progress dialog is shown first, so the no-network branch must dismiss it before
        // returning.
        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                EndPoints.AGENT_VERIFY_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();

                Log.d(TAG, "onResponse: verify otp response = " + response);

                // Expects data.userDetails with apiKey, name, mobile and farmer_code. A missing
                // key throws, and any keys stored before the failure stay saved while the
                // dashboard is not started.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONObject userDetails = dataObject.getJSONObject("userDetails");

                    // fetch relevant details from the response
                    String apiKey = userDetails.getString("apiKey");
                    // The same key is stored under api_key, which the admin filter dialog reads
                    // for its authorization header, and under agent_api_key.
                    mSp.setKey("api_key", apiKey);
                    mSp.setKey("agent_api_key", apiKey);

                    String name = userDetails.getString("name");
                    mSp.setKey("agent_name", name);

                    // An empty name gives an empty first letter.
                    String firstLetter = name.substring(0, Math.min(1, name.length()));
                    mSp.setKey("agent_name_first_letter", firstLetter);

                    String mobileNumber = userDetails.getString("mobile");
                    mSp.setKey("agent_mobile_number", mobileNumber);

                    String farmerCode = userDetails.getString("farmer_code");
                    Log.d(TAG, "onResponse: farmer code = " + farmerCode);
                    mSp.setKey("farmer_code", farmerCode);

                    // start new activity
                    mActivity.startActivity(new Intent(mActivity, AgentDashboardActivity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();

                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            // Sent as form parameters whose names come from string resources.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(mActivity.getString(R.string.mobile), mMobileNumber);
                params.put(mActivity.getString(R.string.otp), otp);

                return params;
            }
        };

        // One attempt with a 20-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);
    }

}
