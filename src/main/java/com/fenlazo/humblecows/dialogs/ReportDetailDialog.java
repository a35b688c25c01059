/*
 * Displays the fields of one report, all passed in as strings, and closes on any click it
 * receives; the report id is kept but not shown.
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

public class ReportDetailDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ReportDetailDialog";

    private String mReportId, mFarmerName, mMachineCode, mQuantity, mRateLitre, mFat, mSnf, mTotalPrice,
            mCreateDate;

    /**
     * Parameter order is rate, fat, total price, then snf, date and quantity, which is not the
     * order the fields are shown in. Swapping two strings still compiles but shows them in the
     * wrong rows.
     */
    public ReportDetailDialog(Activity activity, String reportId, String farmerName,
                              String machineCode, String rateLitre, String fat, String totalPrice,
                              String snf, String createDate, String quantity) {
        super(activity);
        mReportId = reportId;
        mFarmerName = farmerName;
        mMachineCode = machineCode;
        mRateLitre = rateLitre;
        mFat = fat;
        mTotalPrice = totalPrice;
        mSnf = snf;
        mCreateDate = createDate;
        mQuantity = quantity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_detail_dialog);

        TextView farmerNameTextView = findViewById(R.id.report_farmer_name);
        TextView machineCodeTextView = findViewById(R.id.report_machine_code);
        TextView rateLtrTextView = findViewById(R.id.report_rate_ltr);
        TextView fatTextView = findViewById(R.id.report_fat);
        TextView totalPriceTextView = findViewById(R.id.report_total_price);
        TextView snfTextView = findViewById(R.id.report_snf);
        TextView createdDateTextView = findViewById(R.id.report_create_date);
        TextView quantityTextView = findViewById(R.id.report_quantity);
        Button doneButton = findViewById(R.id.report_done);

        // Farmer name and machine code are skipped when they are the literal text "null", which is
        // what org.json gives for a JSON null read as a string, so the layout's default text
        // stays. The other fields are shown as given.
        if (!mFarmerName.equals("null")) farmerNameTextView.setText(mFarmerName);
        if (!mMachineCode.equals("null")) machineCodeTextView.setText(mMachineCode);
        rateLtrTextView.setText(mRateLitre);
        fatTextView.setText(mFat);
        totalPriceTextView.setText(mTotalPrice);
        snfTextView.setText(mSnf);
        createdDateTextView.setText(mCreateDate);
        quantityTextView.setText(mQuantity);

        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_button) {
            dismiss();
        } //just dismiss when any click performed on dialog...
        dismiss();
    }
}
