/*
 * Collects the one-time password for a mobile number already submitted from FarmerLoginActivity,
 * and logs the farmer in with it. onCreate builds the views, the progress dialog, the request
 * queue and the preferences handle, so it has to run (by showing the dialog) before any click
 * reaches verifyOtp. The login button posts the mobile number and the typed OTP to the verify
 * endpoint. A successful reply is unpacked into MySharedPreferences, and the app jumps to
 * FarmerDashboardActivity on a fresh task. The resend button asks the activity to run its login
 * API again for the same number, then closes this dialog.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.FarmerDashboardActivity;
import com.fenlazo.humblecows.activities.FarmerLoginActivity;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerOtpDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "FarmerOtpDialog";

    /**
     * Typed as FarmerLoginActivity rather than a plain Context because resend calls its
     * farmerLoginApi, and a successful login finishes it.
     */
    private FarmerLoginActivity mActivity;
    private EditText mOtpEditText;
    private ProgressDialog mPd;
    private RequestQueue mRequestQueue;
    private String mMobileNumber;
    private MySharedPreferences mSp;

    public FarmerOtpDialog(FarmerLoginActivity activity, String mobileNumber) {
        super(activity);
        mActivity = activity;
        mMobileNumber = mobileNumber;
    }

    /**
     * Returns null until onCreate has inflated the layout.
     */
    public EditText getOtpEditText() {
        return mOtpEditText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_dialog);

        mOtpEditText = findViewById(R.id.otp_edittext);
        Button loginButton = findViewById(R.id.login_button);
        Button resendButton = findViewById(R.id.resend_button);

        loginButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        mSp = MySharedPreferences.getInstance(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Sent exactly as typed; no trimming or empty check happens before the request.
                String otp = mOtpEditText.getText().toString();
                Log.d(TAG, "onClick: verifying otp");
                verifyOtp(otp);
                break;
            case R.id.resend_button:
                mActivity.farmerLoginApi(mMobileNumber);
                this.dismiss();
                break;
            default:
                this.dismiss();
                break;
        }
    }

    private void verifyOtp(final String otp) {
        // The progress dialog is shown before the network check, so the offline branch below has
        // to dismiss it before returning or it would stay on screen.
        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.FARMER_VERIFY_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the spinner closes whether or not the body parses.
                        mPd.dismiss();
                        Log.d(TAG, "onResponse: response received");

                        JSONObject data;

                        try {
                            // Expects a body shaped like {"data":{"farmerData":{...}}}. A missing
                            // level, or any missing field below it, throws JSONException and stops
                            // at that point: values already written stay stored, nothing navigates
                            // and the dialog stays open.
                            data = new JSONObject(response).getJSONObject("data").getJSONObject("farmerData");

                            String apiKey = data.getString("apiKey");
                            // The same key goes under both "api_key" and "farmer_api_key";
                            // LogoutDialog removes both.
                            mSp.setKey("api_key", apiKey);
                            mSp.setKey("farmer_api_key", apiKey);

                            String farmerName = data.getString("name");
                            mSp.setKey("farmer_name", farmerName);
                            // An empty name gives an empty first letter.
                            mSp.setKey("farmer_name_first_letter",
                                    farmerName.substring(0, Math.min(1, farmerName.length())));

                            String farmerMobile = data.getString("mobile");
                            mSp.setKey("farmer_mobile_number", farmerMobile);

                            String farmerCode = data.getString("farmer_code");
                            Log.d(TAG, "onResponse: farmer code = " + farmerCode);
                            mSp.setKey("farmer_code", farmerCode);

                            Intent intent = new Intent(mActivity, FarmerDashboardActivity.class);
                            // NEW_TASK with CLEAR_TASK wipes the back stack, so Back from the
                            // dashboard cannot return to the login screen or this dialog.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mActivity.startActivity(intent);

                            mActivity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();
                // Error display is left to NetworkUtil; the dialog itself stays open so the OTP
                // can be tried again.
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Field names come from the R.string.mobile and R.string.otp resources, so the
                // POSTed keys are whatever those strings hold, not literal names.
                Map<String, String> params = new HashMap<>();
                params.put(mActivity.getString(R.string.mobile), mMobileNumber);
                params.put(mActivity.getString(R.string.otp), otp);
                return params;
            }
        };

        //Adding a retry policy here to override the default policy
        int maxRetries = 0;//0 means no retry
        // The second argument is the retry count. That gives one
        // 20-second attempt, so the OTP is posted at most once and the backoff multiplier never
        // applies.
        RetryPolicy policy = new DefaultRetryPolicy(20000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy); // Set the policy in the request

        mRequestQueue.add(stringRequest);
    }
}
