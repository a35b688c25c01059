/*
 * Form dialog for changing a machine's name, code and location. The fields are prefilled from the
 * selected AdminMachine; Save posts the typed values with the machine id to the machine-edit
 * endpoint. Only when the server replies with a message does the code copy the values into that
 * same AdminMachine object, notify the adapter at its position and close. Cancel and any other
 * click just close. While the request runs or after a failure the dialog stays open, so the user
 * can correct the values and save again.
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
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.adapters.AdminMachinesAdapter;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.constants.SPConstants;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminEditMachineDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "EditProfileDialog";

    private AdminHomeActivity mActivity;

    private MySharedPreferences mSp;

    private EditText mMachineNameEditText, mMachineCodeEditText, mMachineLocationEditText;

    private RequestQueue mRequestQueue;
    private ProgressDialog mPd;

    /**
     * Snapshot of the machine's values taken in the constructor; used only to prefill the fields
     * in onCreate.
     */
    private String mMachineName, mMachineCode, mMachineLocation;
    private AdminMachine mSelectedMachine;

    /**
     * Used only to look up the position of mSelectedMachine for notifyItemChanged; this class
     * never changes the list.
     */
    private List<AdminMachine> mMachineList;
    private AdminMachinesAdapter mAdapter;

    public AdminEditMachineDialog(AdminHomeActivity activity, AdminMachine selectedMachine, List<AdminMachine> machineList, AdminMachinesAdapter adapter) {
        super(activity);
        this.mActivity = activity;
        this.mAdapter = adapter;
        this.mSelectedMachine = selectedMachine;
        this.mMachineName = selectedMachine.getMachineName();
        this.mMachineCode = selectedMachine.getMachineCode();
        this.mMachineLocation = selectedMachine.getLocation();

        this.mMachineList = machineList;
    }

    /*
    ########################################################################################################
    onCreate
    ########################################################################################################
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set custom layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_machine_dialog);

        // make references
        mMachineNameEditText = (EditText) findViewById(R.id.machine_name);
        mMachineCodeEditText = (EditText) findViewById(R.id.machine_code);
        mMachineLocationEditText = (EditText) findViewById(R.id.machine_location);

        Button saveBtn = (Button) findViewById(R.id.save);
        Button cancelBtn = (Button) findViewById(R.id.cancel);

        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));

        mSp = MySharedPreferences.getInstance(mActivity);

        // set previous data
        mMachineNameEditText.setText(mMachineName);
        mMachineCodeEditText.setText(mMachineCode);
        mMachineLocationEditText.setText(mMachineLocation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Values are read as typed, with no trimming or empty check, so an empty field is
                // sent as an empty string.
                String machineName = mMachineNameEditText.getText().toString();
                String machineCode = mMachineCodeEditText.getText().toString();
                String machineLocation = mMachineLocationEditText.getText().toString();
                // make api call
                adminEditMachineApi(machineName, machineCode, machineLocation);
                break;
            // Cancel falls through to default; both only close the dialog, and nothing is sent.
            case R.id.cancel:
            default:
                dismiss();
        }
    }


    /*
    ######################################################################################
    adminEditMachineApi
    ######################################################################################
     */
    private void adminEditMachineApi(final String machineName, final String machineCode, final String machineLocation) {
        // Shown before the connectivity check, so the offline branch dismisses it again before
        // returning.
        mPd.show();
        if (!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }
        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_EDIT_MACHINE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();

                Log.d(TAG, "onResponse: admin edit machine response = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Read before any local change: a reply without message throws here, the catch
                    // only prints the trace, and the machine, the list and the open dialog stay as
                    // they were.
                    String message = jsonObject.getString(SPConstants.MESSAGE);

                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    int pos = mMachineList.indexOf(mSelectedMachine);
                    Log.d(TAG, "onResponse: selected product pos = " + pos);

                    // The object inside the list is updated in place, so nothing is replaced; if
                    // it sits at index 3, the setters change it and notifyItemChanged(3) redraws
                    // that row.
                    mSelectedMachine.setMachineName(machineName);
                    mSelectedMachine.setMachineCode(machineCode);
                    mSelectedMachine.setLocation(machineLocation);
                    mAdapter.notifyItemChanged(pos);

                    // Closed only on success, unlike the error path below.
                    dismiss();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog stays open here, so the typed values remain for another try.
                mPd.dismiss();
                error.printStackTrace();
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // Header name comes from a string resource and the value from the common API_KEY
                // entry, whereas the buyer delete dialog sends ADMIN_API_KEY.
                map.put(mActivity.getString(R.string.authorization_all_caps), mSp.getKey(SPConstants.API_KEY));
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a POST, Volley's StringRequest sends these pairs form-urlencoded as the
                // body.
                Map<String, String> map = new HashMap<>();

                Log.d(TAG, "getParams: machine id = " + mSelectedMachine.getId());
                Log.d(TAG, "getParams: machine name = " + machineName);
                Log.d(TAG, "getParams: machine code = " + machineCode);
                Log.d(TAG, "getParams: machine location = " + machineLocation);

                // The id comes from the stored object, not the form, so editing the code field
                // does not change which machine is targeted.
                map.put("machine_id", mSelectedMachine.getId());
                map.put("name", machineName);
                map.put("machine_code", machineCode);
                map.put("location", machineLocation);

                return map;
            }
        };
        // 20-second timeout and no retries, so a slow server makes the edit fail rather than be
        // resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);

    }
}
