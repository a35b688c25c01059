/*
 * Shows one commission record in a dialog. The seven strings given to the constructor are copied
 * into matching text views on creation, and a click dismisses it.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.humblecows.R;

public class CommissionDetailDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "CommissionDetailDialog";

    private Activity mActivity;

    /**
     * Each value is shown exactly as passed, with no formatting or parsing.
     */
    private String mFarmerName, mTransDetail, mMilkQuantity, mTotalCommission, mPaymentStatus,
            mCreatedTime, mPaymentTime;

    public CommissionDetailDialog(Activity activity, String farmerName, String transDetail,
                                  String milkQuantity, String totalCommission, String paymentStatus,
                                  String createdTime, String paymentTime) {
        super(activity);

        mActivity = activity;
        mFarmerName = farmerName;
        mTransDetail = transDetail;
        mMilkQuantity = milkQuantity;
        mTotalCommission = totalCommission;
        mPaymentStatus = paymentStatus;
        mCreatedTime = createdTime;
        mPaymentTime = paymentTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trans_commission_detail_dialog);

        TextView farmerNameTextView = (TextView) findViewById(R.id.comm_farmer_name);
        TextView transDetailTextView = (TextView) findViewById(R.id.comm_trans_detail);
        TextView milkQuantityTextView = (TextView) findViewById(R.id.comm_milk_quantity);
        TextView totalCommissionTextView = (TextView) findViewById(R.id.comm_total_commission);
        TextView paymentStatusTextView = (TextView) findViewById(R.id.comm_payment_status);
        TextView createdTimeTextView = (TextView) findViewById(R.id.comm_create_time);
        TextView paymentTimeTextView = (TextView) findViewById(R.id.comm_payment_time);
        // The done button is the only view given this click listener.
        Button doneButton = (Button) findViewById(R.id.comm_done);

        farmerNameTextView.setText(mFarmerName);
        transDetailTextView.setText(mTransDetail);
        milkQuantityTextView.setText(mMilkQuantity);
        totalCommissionTextView.setText(mTotalCommission);
        paymentStatusTextView.setText(mPaymentStatus);
        createdTimeTextView.setText(mCreatedTime);
        paymentTimeTextView.setText(mPaymentTime);

        doneButton.setOnClickListener(this);
    }

    /**
     * Every click dismisses the dialog, whichever branch matches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                dismiss();
                break;
            default:
                dismiss();
        }
    }
}
