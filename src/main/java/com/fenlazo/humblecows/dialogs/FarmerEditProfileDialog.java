/*
 * Edits the signed-in farmer's name and email and posts them to the farmer info update endpoint.
 * onCreate fills both fields straight from the constructor values and sets up the request queue,
 * progress dialog and shared preferences used later. Save passes the field text to
 * farmerInfoUpdateApi, which sends an authorised form POST. When the reply's message matches the
 * success string, the farmer name, its first letter and the email are written to preferences, and
 * the account activity is finished and started again from its own intent. Cancel and any other
 * click close the dialog without sending.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.fenlazo.humblecows.activities.FarmerMyAccountActivity;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerEditProfileDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "FarmerEditProfileDialog";

    private EditText mNameEditText;
    private EditText mEmailEditText;

    private RequestQueue mRequestQueue;

    private ProgressDialog mPd;

    private String mName;
    private String mEmail;

    private FarmerMyAccountActivity mActivity;

    private MySharedPreferences mSp;

    public FarmerEditProfileDialog(FarmerMyAccountActivity activity, String name, String email) {
        super(activity);
        mActivity = activity;
        mName = name;
        mEmail = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_my_profile_dialog);

        mNameEditText = findViewById(R.id.edit_profile_name);
        mEmailEditText = findViewById(R.id.edit_profile_email);
        Button saveButton = findViewById(R.id.edit_profile_save);
        Button cancelButton = findViewById(R.id.edit_profile_cancel);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        mSp = MySharedPreferences.getInstance(mActivity);

        mNameEditText.setText(mName);
        // The email is shown exactly as given, with no placeholder handling.
        mEmailEditText.setText(mEmail);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.edit_profile_save: {
                // Field text is read at click time and passed on as final values, so the request
                // callbacks and getParams all see the same strings.
                String name = mNameEditText.getText().toString();
                String email = mEmailEditText.getText().toString();

                farmerInfoUpdateApi(name, email);
                break;
            }

            case R.id.edit_profile_cancel: {
                dismiss();
                break;
            }

            default: {
                dismiss();
            }
        }
    }

    private void farmerInfoUpdateApi(final String name, final String email) {

        // Shown before the connectivity check, so the offline branch dismisses it itself, since no
        // callback will run.
        mPd.show();

        if(!NetworkUtil.isNetworkAvailable()) {

            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();

            mPd.dismiss();

            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                EndPoints.FARMER_INFO_UPDATE,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mPd.dismiss();

                        Log.d(TAG, "onResponse: response = " + response);

                        try {
                            // A body that is not a JSON object, or lacks message, throws
                            // JSONException, which is only printed. The dialog then stays open
                            // with no toast.
                            JSONObject jo = new JSONObject(response);

                            String message = jo.getString("message");

                            // Only an exact match with the info_updated_successfully resource
                            // counts as success. Any other message leaves preferences unchanged
                            // and the dialog open.
                            if(message.equals(mActivity.getString(R.string.info_updated_successfully))) {

                                Toast.makeText(mActivity, "Info updated successfully.", Toast.LENGTH_SHORT).show();

                                Log.d(TAG, "onResponse: new name = " + name);
                                Log.d(TAG, "onResponse: new email = " + email);

                                mSp.setKey("farmer_name", name);
                                // substring(0, 1) needs at least one character, so this step
                                // assumes a non-empty name.
                                mSp.setKey("farmer_name_first_letter", name.substring(0, 1));
                                mSp.setKey("farmer_email", email);

                                // finish runs first, then the same intent is started, which
                                // relaunches the account screen so it shows the stored values. The
                                // dialog is dismissed last.
                                mActivity.finish();
                                mActivity.startActivity(mActivity.getIntent());

                                dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On an error the progress dialog closes and the error goes to
                        // NetworkUtil.handleSimpleVolleyRequestError with the activity. The edit
                        // dialog itself stays open.
                        mPd.dismiss();

                        NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();

                // The saved api_key is sent under the header name held in the
                // authorization_all_caps resource.
                headers.put(
                        mActivity.getString(R.string.authorization_all_caps),
                        mSp.getKey("api_key")
                );

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put(mActivity.getString(R.string.name), name);
                params.put(mActivity.getString(R.string.email), email);

                return params;
            }
        };

        // 20000 ms timeout and no retries, so a POST that times out is not resent. The backoff
        // multiplier has no effect when there are zero retries.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        mRequestQueue.add(stringRequest);
    }
}
