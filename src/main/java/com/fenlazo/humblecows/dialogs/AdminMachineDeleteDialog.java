/*
 * Asks for confirmation before deleting one machine. The yes button queues a single POST carrying
 * the machine id and closes the dialog at once. The request keeps running, and its reply handler,
 * which still holds the caller's list and adapter, shows the server message and removes the
 * machine from both. A network error or an unparsable reply leaves the list and adapter unchanged,
 * and the no button or any other click only closes the dialog.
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
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminMachinesAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation dialog that deletes one machine on the server, then removes it from the shared
 * list and adapter it was given.
 */
public class AdminMachineDeleteDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AdminMachineDeleteDialog";
    private Activity mActivity;
    private RequestQueue mRequestQueue;
    private ProgressDialog mPd;
    private MySharedPreferences mSp;

    /**
     * These are held as given by the caller. The machine is removed from this list and the adapter
     * is told of that row, so the two only agree if this is the list the adapter shows.
     */
    private AdminMachine mSelectedMachine;
    private AdminMachinesAdapter mAdapter;
    private List<AdminMachine> mMachineList;

    public AdminMachineDeleteDialog(Activity activity, AdminMachine selectedMachine, List<AdminMachine> machineList, AdminMachinesAdapter adapter) {
        super(activity);
        mActivity = activity;
        mSelectedMachine = selectedMachine;
        mAdapter = adapter;
        mMachineList = machineList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_delete_dialog);

        ImageButton yesBtn = (ImageButton) findViewById(R.id.logout_dialog_yes);
        ImageButton noBtn = (ImageButton) findViewById(R.id.logout_dialog_no);

        // machineDeleteApi uses the queue, progress dialog and preferences set here. It is reached
        // only through the buttons wired in this method, so it always runs after onCreate.
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));
        mSp = MySharedPreferences.getInstance(mActivity);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_dialog_yes:
                machineDeleteApi();
                // Closing right after queuing does not cancel the request. Its callbacks run later
                // and touch only the activity, the list, the adapter and the separate progress
                // dialog, not this dialog's layout.
                dismiss();
                break;

            case R.id.logout_dialog_no:
            default:
                dismiss();
                break;
        }
    }

    private void machineDeleteApi() {
        mPd.show();

        // Without a network nothing is queued, so the machine stays in the list, and onClick still
        // closes the dialog.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_DELETE_MACHINE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();
                Log.d(TAG, "onResponse: admin delete machine response = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                    // The position is taken before the machine leaves the list.
                    int pos = mMachineList.indexOf(mSelectedMachine);
                    Log.d(TAG, "onResponse: selected machine pos = " + pos);

                    // remove(Object) relies on the machine's equals(), as does the indexOf above.
                    // For example, a machine at index 3 is taken out of the list and row 3 is
                    // animated out.
                    mMachineList.remove(mSelectedMachine);
                    mAdapter.notifyItemRemoved(pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();
                // Reporting the error is left to NetworkUtil, and the list is not changed.
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource and its value is the stored
                // api_key. Volley reads it when the request is sent.
                headers.put(mActivity.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the id identifies the machine. Volley sends it as a form-encoded POST body.
                params.put("machine_id", mSelectedMachine.getId());
                return params;
            }
        };

        // One 20-second attempt, so a delete is never sent twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);
    }
}
