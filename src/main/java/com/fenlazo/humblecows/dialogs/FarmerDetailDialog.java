/*
 * Shows one farmer's name, code and mobile number and offers a way into that farmer's reports. The
 * constructor stores the values and onCreate puts the three texts in place. A single click handler
 * either closes the dialog or opens the reports screen for the stored farmer id.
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
import com.fenlazo.humblecows.activities.AgentReportsActivity;

public class FarmerDetailDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "FarmerDetailDialog";

    /**
     * The id is never displayed. It is only passed on when reports are opened.
     */
    private String mFarmerId;
    private String mFarmerName;
    private String mFarmerCode;
    private String mMobileNumber;

    private Activity mActivity;

    public FarmerDetailDialog(
            Activity activity, String id, String name, String code, String mobileNumber) {
        super(activity);

        mActivity = activity;
        mFarmerId = id;
        mFarmerName = name;
        mFarmerCode = code;
        mMobileNumber = mobileNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.farmer_detail_dialog);

        TextView nameTextView = findViewById(R.id.farmer_name);
        TextView codeTextView = findViewById(R.id.farmer_code);
        TextView mobileTextView = findViewById(R.id.farmer_mobile_number);
        Button doneButton = findViewById(R.id.farmer_done);
        Button reportViewButton = findViewById(R.id.farmer_report_view);

        nameTextView.setText(mFarmerName);
        codeTextView.setText(mFarmerCode);
        mobileTextView.setText(mMobileNumber);

        doneButton.setOnClickListener(this);
        reportViewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_button: {
                dismiss();
                break;
            }

            case R.id.farmer_report_view: {
                // The farmer id travels under the extra key fdd_farmer_id. This branch does not
                // dismiss, so the dialog stays open behind the reports screen.
                Intent reportsIntent = new Intent(mActivity, AgentReportsActivity.class);
                reportsIntent.putExtra("fdd_farmer_id", mFarmerId);
                mActivity.startActivity(reportsIntent);
                break;
            }

            // Any click not matched above closes the dialog.
            default: {
                dismiss();
            }
        }
    }
}
