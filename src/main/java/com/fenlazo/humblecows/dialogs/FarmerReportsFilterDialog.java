/*
 * Lets the user pick a from date and a to date for the farmer reports list and hands them back
 * through FilterTagsListener. The constructor seeds both dates, and onCreate shows them and wires
 * the clicks. Each date field opens a DatePickerDialog whose single shared listener writes into
 * whichever field the last click chose, tracked by the mIsFromDateSelected flag. Clear all nulls
 * both dates, and Done passes the current dates and status to the listener and closes.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.FarmerReportsActivity;
import com.fenlazo.humblecows.interfaces.FilterTagsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FarmerReportsFilterDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "FarmerReportsFilterDial";

    private FarmerReportsActivity mActivity;
    private EditText mFromDateEditText, mToDateEditText;
    /**
     * Kept as dd-MM-yyyy once picked here. Values passed into the constructor are shown and
     * returned unchanged, in whatever form the caller used.
     */
    private String mFromDate, mToDate;
    /**
     * Set by the field click just before the picker opens, so onDateSet knows which date to
     * update.
     */
    private boolean mIsFromDateSelected = false;
    private String mAgentId, mFarmerId, mMachineId, mStatus;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    /**
     * Shared by both pickers and starting at the current time, so each picker opens at the last
     * date chosen in either field, not at the date already in that field.
     */
    private Calendar mCalendar;
    private FilterTagsListener mFilterTagsListener;

    public FarmerReportsFilterDialog(FarmerReportsActivity activity, String fromDate, String toDate,
                                     FilterTagsListener filterTagsListener) {
        super(activity);
        mActivity = activity;
        mFromDate = fromDate;
        mToDate = toDate;
        mFilterTagsListener = filterTagsListener;
    }

    public void setFarmerId(String farmerId) {
        mFarmerId = farmerId;
    }

    public void setMachineId(String machineId) {
        mMachineId = machineId;
    }

    public void setAgentId(String agentId) {
        mAgentId = agentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reports_filter_dialog);

        Button button = findViewById(R.id.reports_filter_done);
        mFromDateEditText = findViewById(R.id.reports_filter_from_date);
        mToDateEditText = findViewById(R.id.reports_filter_to_date);
        TextView clearAllTextView = findViewById(R.id.reports_filter_clear_all);

        if (mFromDate != null) mFromDateEditText.setText(mFromDate);
        if (mToDate != null) mToDateEditText.setText(mToDate);

        mFromDateEditText.setOnClickListener(this);
        mToDateEditText.setOnClickListener(this);
        clearAllTextView.setOnClickListener(this);
        button.setOnClickListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mActivity, R.array.reports_filter_items, android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCalendar = Calendar.getInstance();
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged;
                // index 2 comes out as 03 in both formats below.
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "onDateSet: is from date selected = " + mIsFromDateSelected);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // Field text and stored value use different patterns. The field gets dd/MM/yy
                // through updateLabel, while mFromDate or mToDate gets dd-MM-yyyy, so day 5 of
                // month index 2 shows as 05/03/ plus a two-digit year but is stored as 05-03- plus
                // four digits.
                if (mIsFromDateSelected) {
                    updateLabel(mFromDateEditText);
                    mFromDate = sdf.format(mCalendar.getTime());
                } else {
                    updateLabel(mToDateEditText);
                    mToDate = sdf.format(mCalendar.getTime());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reports_filter_from_date:
                mIsFromDateSelected = true;
                showDatePickerDialog();
                break;
            case R.id.reports_filter_to_date:
                mIsFromDateSelected = false;
                showDatePickerDialog();
                break;
            case R.id.reports_filter_clear_all:
                clearAll();
                break;
            case R.id.reports_filter_done:
                // Passes null for any date that was cleared or never supplied.
                mFilterTagsListener.onTagsSelected(mFromDate, mToDate, mStatus);
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    private void clearAll() {
        // Clears both the visible text and the stored value. The calendar keeps its last date, so
        // the next picker still opens there.
        mFromDateEditText.setText("");
        mFromDate = null;
        mToDateEditText.setText("");
        mToDate = null;
    }

    private void updateLabel(EditText editText) {
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(mCalendar.getTime()));
    }

    private void showDatePickerDialog() {
        new DatePickerDialog(mActivity,
                mOnDateSetListener,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
