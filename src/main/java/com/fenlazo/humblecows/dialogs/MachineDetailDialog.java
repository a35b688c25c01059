/*
 * Shows one machine's name, code, location and role, captured in the constructor, and offers
 * shortcuts to that machine's rates, reports and farmers. Each shortcut starts its activity with
 * the machine id under the extra "mdd_machine_id". Done closes the dialog, but the shortcuts leave
 * it open, so it is still showing when the user comes back.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AgentFarmersActivity;
import com.fenlazo.humblecows.activities.AgentMachineRateActivity;
import com.fenlazo.humblecows.activities.AgentReportsActivity;

public class MachineDetailDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MachineDetailDialog";

    private Activity mActivity;

    /**
     * mMachineId is never displayed; it is only forwarded to the launched screens.
     */
    private String mMachineId, mMachineName, mMachineCode, mMachineLocation, mMachineRole;

    /**
     * No argument is checked; all five values are stored as passed.
     */
    public MachineDetailDialog(Activity activity, String machineId, String machineName,
                               String machineCode, String machineLocation, String machineRole) {
        super(activity);
        mActivity = activity;
        mMachineId = machineId;
        mMachineName = machineName;
        mMachineCode = machineCode;
        mMachineLocation = machineLocation;
        mMachineRole = machineRole;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.machine_detail_dialog);

        TextView machineNameTextView = findViewById(R.id.machine_name);
        TextView machineCodeTextView = findViewById(R.id.machine_code);
        TextView machineLocationTextView = findViewById(R.id.machine_location);
        TextView machineRoleTextView = findViewById(R.id.machine_role);
        Button doneButton = findViewById(R.id.done_button);
        TextView rateViewButton = findViewById(R.id.rate_view_button);
        TextView reportViewButton = findViewById(R.id.report_view_button);
        TextView farmerViewButton = findViewById(R.id.machine_farmer_view);

        // Values are shown as given; a null leaves the view empty.
        machineNameTextView.setText(mMachineName);
        machineCodeTextView.setText(mMachineCode);
        machineLocationTextView.setText(mMachineLocation);
        machineRoleTextView.setText(mMachineRole);

        doneButton.setOnClickListener(this);
        rateViewButton.setOnClickListener(this);
        reportViewButton.setOnClickListener(this);
        farmerViewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no default case, so a click from any other view does nothing; only the four
        // views wired in onCreate call here.
        switch (v.getId()) {
            case R.id.done_button:
                dismiss();
                break;
            case R.id.rate_view_button:
                Intent intent = new Intent(mActivity, AgentMachineRateActivity.class);
                // All three shortcuts put the same extra key and value and differ only in the
                // target activity.
                intent.putExtra("mdd_machine_id", mMachineId);
                mActivity.startActivity(intent);
                break;
            case R.id.report_view_button:
                Intent repIntent = new Intent(mActivity, AgentReportsActivity.class);
                repIntent.putExtra("mdd_machine_id", mMachineId);
                mActivity.startActivity(repIntent);
                break;
            case R.id.machine_farmer_view:
                Intent farmerIntent = new Intent(mActivity, AgentFarmersActivity.class);
                farmerIntent.putExtra("mdd_machine_id", mMachineId);
                mActivity.startActivity(farmerIntent);
                break;
        }
    }
}
