/*
 * Checks the one-time code for the admin's mobile number in a single POST. A parsed reply saves
 * the returned key, name, initial and mobile number to shared preferences, closes the dialog, and
 * starts the admin home in a fresh task while the login activity finishes. The resend button hands
 * the number back to the login activity and closes this dialog. A failed request or a malformed
 * reply leaves the dialog open for another try. onCreate creates the queue, progress dialog and
 * preferences that verifyOtp uses, so it must run before any click.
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
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AdminLoginActivity;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the OTP sent to the admin's mobile number. On success it stores the admin's key and
 * details, then replaces the login screen with the admin home.
 */
public class AdminOtpDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AdminOtpDialog";

    private AdminLoginActivity mActivity;
    private EditText mOtpEditText;
    /**
     * Kept for both the verification body and the resend call, so the same number is used
     * throughout.
     */
    private String mMobileNumber;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    private ProgressDialog mPd;

    public AdminOtpDialog(AdminLoginActivity activity, String mobileNumber) {
        super(activity);
        mActivity = activity;
        mMobileNumber = mobileNumber;
    }

    /**
     * Returns null until onCreate has run.
     */
    public EditText getOtpEditText() {
        return mOtpEditText;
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

        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        mSp = MySharedPreferences.getInstance(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                String otp = mOtpEditText.getText().toString();
                // The text is sent as typed, even when it is empty, and the server decides whether
                // it matches.
                verifyOtp(otp);
                break;
            case R.id.resend_button:
                // The activity repeats the login for the same number, which opens a new dialog.
                mActivity.adminLoginApi(mMobileNumber);
                dismiss();
                break;
            default:
                dismiss();
        }
    }

    private void verifyOtp(final String otp) {
        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                EndPoints.ADMIN_VERIFY_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();

                Log.d(TAG, "onResponse: verify otp response = " + response);

                try {
                    // Only the data.userDetails object is read. A missing level throws
                    // JSONException before anything is stored.
                    JSONObject userDetails = new JSONObject(response).getJSONObject("data")
                            .getJSONObject("userDetails");

                    // The generic key authorises the requests; the admin key tells MainActivity
                    // which home to open.
                    String apiKey = userDetails.getString("apiKey");
                    mSp.setKey("api_key", apiKey);
                    mSp.setKey("admin_api_key", apiKey);

                    // A field missing from here on throws after the keys above are already
                    // written, and the dialog stays open.
                    String name = userDetails.getString("name");
                    mSp.setKey("admin_name", name);
                    // Math.min keeps substring in range. For "Admin" this stores "A", and for an
                    // empty name it stores "" instead of throwing.
                    mSp.setKey("admin_name_first_letter", name.substring(0, Math.min(1, name.length())));

                    String mobileNumber = userDetails.getString("mobile");
                    mSp.setKey("admin_mobile_number", mobileNumber);

                    // Closed before the activity finishes, so the dialog's window is not left
                    // attached to a finished activity.
                    dismiss();

                    Intent intent = new Intent(mActivity, AdminHomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                    // admin home does not return to login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mActivity.startActivity(intent);

                    mActivity.finish();
                } catch (JSONException e) {
                    // A malformed reply is only logged. The progress dialog is already closed, so
                    // the user can enter the code again.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();
                // On a network or server error, the message is left to NetworkUtil and the dialog
                // stays open.
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both parameter names come from string resources. There is no getHeaders
                // override, so this request carries no authorization header.
                params.put(mActivity.getString(R.string.mobile), mMobileNumber);
                params.put(mActivity.getString(R.string.otp), otp);
                return params;
            }
        };

        // One attempt only, with a 20 second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);
    }
}
