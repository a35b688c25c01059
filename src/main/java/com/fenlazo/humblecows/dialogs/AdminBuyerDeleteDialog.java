/*
 * Confirmation dialog that deletes one buyer on the server and then removes it from the list the
 * caller shows. Tapping yes starts a GET to the delete-buyers endpoint with the buyer id appended
 * and the stored admin key as the authorization header, then closes the dialog at once. The
 * progress dialog, list and adapter stay referenced by the request callbacks, so the response is
 * still applied after the dialog is gone. On success the server's message is toasted, the buyer is
 * removed from the caller's list and the adapter is told which row went away.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminBuyersListAdapter;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.constants.SPConstants;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminBuyer;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminBuyerDeleteDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AdminBuyerDeleteDialog";

    private Activity mActivity;

    private MySharedPreferences mSp;

    private RequestQueue mRequestQueue;
    private ProgressDialog mPd;

    private String mBuyerId;

    /**
     * The same object the caller holds in mBuyersList; removal depends on finding it there with
     * indexOf and remove.
     */
    private AdminBuyer mSelectedBuyer;

    private List<AdminBuyer> mBuyersList;
    private AdminBuyersListAdapter mAdapter;

    public AdminBuyerDeleteDialog(Activity activity, AdminBuyer selectedBuyer, List<AdminBuyer> buyersList, AdminBuyersListAdapter adapter){
        super(activity);
        this.mActivity = activity;
        this.mSelectedBuyer = selectedBuyer;
        // The id is read once here, so selectedBuyer must not be null.
        this.mBuyerId = mSelectedBuyer.getId();
        this.mAdapter = adapter;
        this.mBuyersList = buyersList;
    }

    /*
    ###########################################################################################
    onCreate
    ###########################################################################################
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set custom layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, which Android accepts only before content is set.
        setContentView(R.layout.product_delete_dialog);

        // make references
        ImageButton yesBtn = (ImageButton) findViewById(R.id.logout_dialog_yes);
        ImageButton noBtn = (ImageButton) findViewById(R.id.logout_dialog_no);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        // getHeaders reads mSp, and the request starts only from a click, which comes after
        // onCreate has set it.
        mSp =  MySharedPreferences.getInstance(mActivity);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog closes right after the request is queued, without waiting for the reply;
            // the progress dialog is a separate window on the activity, so it stays up until a
            // callback dismisses it.
            case R.id.logout_dialog_yes:
                // delete the buyer
                buyerDeleteApi();
                // close the dialog
                dismiss();
                break;
            case R.id.logout_dialog_no:
                // close the dialog
                dismiss();
                break;
            default:
                dismiss();
        }
    }

    /*
   ####################################################################################################
   buyerDeleteApi
   ####################################################################################################
    */
    private void buyerDeleteApi() {
        // The progress dialog is shown before the connectivity check, so the offline branch has to
        // dismiss it itself.
        mPd.show();
        if (!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, EndPoints.ADMIN_DELETE_BUYER + mBuyerId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();
                Log.d(TAG, "onResponse: admin delete buyer response = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the reply has no message field, getString throws, the catch only prints
                    // the trace, and the list is left unchanged.
                    String message = jsonObject.getString(SPConstants.MESSAGE);

                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // The position is taken before removal because notifyItemRemoved needs it;
                    // with [A, B, C] and B selected, pos is 1, the list becomes [A, C] and row 1
                    // is removed from the view.
                    int pos = mBuyersList.indexOf(mSelectedBuyer);
                    Log.d(TAG, "onResponse: selected buyer pos = " + pos);

                    mBuyersList.remove(mSelectedBuyer);
                    mAdapter.notifyItemRemoved(pos);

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
        }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("AUTHORIZATION", mSp.getKey(SPConstants.ADMIN_API_KEY));
                return map;
            }
        };

        // 20-second timeout with zero retries, so Volley does not resend the delete after a
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
}
