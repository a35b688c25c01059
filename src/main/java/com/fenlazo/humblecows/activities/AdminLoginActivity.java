/*
 * Admin login by mobile number followed by a one-time password. Tapping Next reads the number,
 * asks for the SMS receive and read permissions on API levels above 21 when either one is missing,
 * and then posts the number to the admin login endpoint. A reply that parses shows its message as
 * a toast and opens an AdminOtpDialog for that number, whose OTP field is passed to
 * Util.fillOtpFromSms. While the request runs, a progress bar takes the place of the form, and the
 * form comes back on both the success path and the error path. Requests tagged with this activity
 * are cancelled in onDestroy.
 */
package com.fenlazo.humblecows.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.fenlazo.humblecows.dialogs.AdminOtpDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminLoginActivity extends AppCompatActivity {

    /**
     * Request code sent with the SMS permission request so its result can be told apart from other
     * permission results.
     */
    private final static int MY_PERMISSIONS_REQUEST_OTP = 7;
    private static final String TAG = "AdminLoginActivity";
    private TextView mFarmerLoginTV;
    private EditText mMobileNumberEditText;
    /**
     * Set only in showOtpDialog, so it stays null until a login reply has opened the dialog.
     */
    private EditText mOtpEditText;
    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        mFarmerLoginTV = (TextView)findViewById(R.id.farmer_login);
        mPb = (ProgressBar)findViewById(R.id.pb);
        mPb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        mContentLayout = (LinearLayout)findViewById(R.id.admin_login_content_layout);


        mMobileNumberEditText = (EditText)findViewById(R.id.admin_mobile_no_edittext);
        Button nextButton = (Button)findViewById(R.id.admin_next_button);

        // Farmer login opens on top of this screen without finishing it, so Back returns here.
        mFarmerLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminLoginActivity.this, FarmerLoginActivity.class));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobileNumber = mMobileNumberEditText.getText().toString();


                // Because of the strict greater-than, API 21 itself is excluded and the check runs
                // from API 22 up.
                if (Build.VERSION.SDK_INT > 21) {
                    Log.d(TAG, "onClick: Android version is greator than lollipop");

                    // SMS permissions let the OTP be read automatically
                    if(ContextCompat.checkSelfPermission(AdminLoginActivity.this,
                            Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(AdminLoginActivity.this,
                            Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {

                        Log.d(TAG, "onClick: Permissions are not granted");

                        // requestPermissions is asynchronous. The system prompt appears while
                        // adminLoginApi below runs straight away, and the login does not wait for
                        // the user's answer.
                        ActivityCompat.requestPermissions(AdminLoginActivity.this, new String[]{
                                Manifest.permission.RECEIVE_SMS,
                                Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_OTP);
                    }
                }

                // The number goes to the server exactly as typed, whatever the outcome of the
                // permission check.
                adminLoginApi(mobileNumber);



            }
        });

    }

    public void adminLoginApi(final String mobileNumber) {

        // When offline it returns before the progress bar is shown, so the form stays visible and
        // no request is queued.
        if(!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();

        final String adminLoginUrl = EndPoints.ADMIN_LOGIN;

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        StringRequest adminLoginStringRequest = new StringRequest(Request.Method.POST, adminLoginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);

                Log.d(TAG, "onResponse: admin login response = " + response);

                // The reply must be a JSON object with a "message" key. Otherwise the
                // JSONException is only printed, and no toast and no dialog appear, although the
                // form is back on screen.
                try {
                    JSONObject  rootObject = new JSONObject(response);
                    String message = rootObject.getString("message");
                    Toast.makeText(AdminLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The dialog opens for any reply that has a message; no success flag is read
                    // before it opens.
                    showOtpDialog(mobileNumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);

                NetworkUtil.handleSimpleVolleyRequestError(error, AdminLoginActivity.this);
            }
        }) {

            // Sent as a form-encoded POST body, with the key name taken from the R.string.mobile
            // resource.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put(getString(R.string.mobile), mobileNumber);

                return map;
            }
        };

        // Uses a 30000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        adminLoginStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




        // Tagging with this activity is what lets cancelAll(this) in onDestroy find the request.
        adminLoginStringRequest.setTag(this);
        requestQueue.add(adminLoginStringRequest);
    }

    @Override
    protected void onDestroy() {
        // A login reply that comes after the screen is gone has no window for its OTP dialog.
        MyVolley.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    private void showOtpDialog(String mobileNumber) {
        AdminOtpDialog dialog = new AdminOtpDialog(this, mobileNumber);
        // A transparent window background lets only the dialog's own layout show, without the
        // default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Keeps a reference to the dialog's OTP field, which exists once the dialog is shown.
        mOtpEditText = dialog.getOtpEditText();
        // The helper is given the activity, the dialog and its OTP field, so it can fill the field
        // from an incoming SMS.
        Util.fillOtpFromSms(this, dialog, mOtpEditText);
    }
}
