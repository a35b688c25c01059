/*
 * Signs an agent in by mobile number. The Next button posts the typed number to the login
 * endpoint, and when the reply carries a message the activity opens AgentOtpDialog for that same
 * number. While a request is out, the form is hidden behind a spinner, and it is shown again on
 * every outcome. Requests are tagged with the activity so onDestroy can cancel them.
 */
package com.fenlazo.humblecows.activities;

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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.dialogs.AgentOtpDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent sign-in screen. Next posts the typed mobile number and then opens the OTP dialog for it.
 */
public class AgentLoginActivity extends AppCompatActivity {

    private static final String TAG = "AgentLoginActivity";
    private EditText mMobileNumberEditText;
    private LinearLayout mContentLayout;
    private ProgressBar mPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_login);

        mMobileNumberEditText = (EditText) findViewById(R.id.agent_mobile_no_edittext);
        Button nextButton = (Button) findViewById(R.id.agent_next_button);
        mContentLayout = (LinearLayout) findViewById(R.id.agent_login_content_layout);
        mPb = (ProgressBar) findViewById(R.id.agent_login_pb);
        // White tint on the spinner, blended with MULTIPLY.
        mPb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, with no format or length check here, so an
                // empty field sends an empty number.
                agentLoginApi(mMobileNumberEditText.getText().toString());
            }
        });
    }

    /**
     * Also called by AgentOtpDialog's resend button.
     */
    public void agentLoginApi(final String mobileNumber) {
        // The form and spinner swap places here and swap back on each exit path: no network, a
        // reply, or an error.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST, EndPoints.AGENT_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: agent login response = " + response);

                try {
                    JSONObject rootObj = new JSONObject(response);
                    // A reply without a "message" key throws here, so no toast and no OTP dialog
                    // appear. With one, the server's text is toasted and the dialog opens whatever
                    // that text says.
                    String message = rootObj.getString("message");
                    Toast.makeText(AgentLoginActivity.this, message, Toast.LENGTH_SHORT).show();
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
                NetworkUtil.handleSimpleVolleyRequestError(error, AgentLoginActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field named by the R.string.mobile text; Volley reads getParams
                // when it builds the POST body.
                params.put(getString(R.string.mobile), mobileNumber);
                return params;
            }
        };
        // A 20000 ms timeout and no retries, so each tap sends the number once.
        req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the activity itself, which is what the cancelAll(this) call in onDestroy
        // matches.
        req.setTag(this);
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        // A login reply that comes after the screen is gone has no window for its OTP dialog.
        MyVolley.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    private void showOtpDialog(String mobileNumber) {
        AgentOtpDialog agentOtpDialog = new AgentOtpDialog(this, mobileNumber);
        // The transparent window background leaves only the dialog layout's own background
        // visible.
        agentOtpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        agentOtpDialog.show();
        // Called after show(), passing Util.fillOtpFromSms the dialog and its OTP field.
        Util.fillOtpFromSms(this, agentOtpDialog, agentOtpDialog.getOtpEditText());
    }
}
