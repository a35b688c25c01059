/*
 * Lets the user choose a commission status and a from/to date range, then hands that filter back
 * to the transactions activity. The constructor takes the current filter, so reopening the dialog
 * shows it. onCreate fills the fields, turns the stored status code into a spinner position and
 * sends clicks from all four views to one handler. The two date fields share one Calendar and one
 * date-set listener. The flag mIsFromDateSelected, set just before the picker opens, decides which
 * field a picked date goes into. Done sends the three values, any of which may be null, to the
 * activity and closes the dialog.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AgentTransactionsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommissionFilterDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "CommissionFilterDialog";

    /**
     * These are the values sent on done. Dates are dd-MM-yyyy text or null. Status is the code "p"
     * or "c", or null when there is no status filter.
     */
    private String mFromDate;
    private String mToDate;
    private String mStatus;

    /**
     * Records which date field the open picker is filling. onClick sets it before the picker is
     * shown, and onDateSet reads it.
     */
    private boolean mIsFromDateSelected = false;

    private Spinner mStatusSpinner;
    private EditText mFromDateEditText;
    private EditText mToDateEditText;

    /**
     * Both date fields share this calendar. It seeds each picker and holds the last picked date,
     * so the next picker opens on that date rather than on the field's text.
     */
    private Calendar mCalendar;

    private AgentTransactionsActivity mActivity;

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    public CommissionFilterDialog(AgentTransactionsActivity activity,
                                  String fromDate, String toDate, String status) {
        super(activity);

        mActivity = activity;
        mFromDate = fromDate;
        mToDate = toDate;
        mStatus = status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trans_commission_filter_dialog);

        Button doneButton = findViewById(R.id.comm_filter_done);
        mFromDateEditText = findViewById(R.id.comm_filter_from_date);
        mToDateEditText = findViewById(R.id.comm_filter_to_date);
        mStatusSpinner = findViewById(R.id.comm_filter_status);
        TextView clearAllTextView = findViewById(R.id.comm_filter_clear_all);

        // Prefilled text comes straight from the constructor, so it appears in whatever format the
        // caller passed, while newly picked dates appear as dd/MM/yy.
        if(mFromDate != null) {
            mFromDateEditText.setText(mFromDate);
        }

        if(mToDate != null) {
            mToDateEditText.setText(mToDate);
        }

        mFromDateEditText.setOnClickListener(this);
        mToDateEditText.setOnClickListener(this);
        clearAllTextView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        new ProgressDialog(mActivity).setMessage(
                mActivity.getString(R.string.loading_dot_dot_dot)
        );

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mActivity,
                R.array.comm_status_items,
                android.R.layout.simple_spinner_item
        );


        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(adapter);

        // Position 1 is taken to be the PENDING entry and position 2 the COMPLETE entry of
        // comm_status_items, matching the text checks in the listener below. Any other code leaves
        // the spinner on its first item.
        if(mStatus != null) {
            if (mStatus.equals("p")) {
                mStatusSpinner.setSelection(1);
            } else if (mStatus.equals("c")) {
                mStatusSpinner.setSelection(2);
            }
        }

        mCalendar = Calendar.getInstance();

        mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> adapterView, View view, int i, long l) {

                // Turns the visible item text back into the code the activity expects. Any entry
                // other than PENDING or COMPLETE clears the status filter.
                String item = adapterView.getItemAtPosition(i).toString();
                Log.d(TAG, "onItemSelected: item" + item + "selected");

                switch (item) {
                    case "PENDING": {
                        mStatus = "p";
                        break;
                    }

                    case "COMPLETE": {
                        mStatus = "c";
                        break;
                    }

                    default: {
                        mStatus = null;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // month is zero-based, as Calendar.MONTH is, so it is stored unchanged. Day 5 with
                // month 2 shows as 05/03 in both formats below.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Log.d(TAG, "onDateSet: is from date selected = " + mIsFromDateSelected);

                // The field shows a short dd/MM/yy label, while the value kept for the request is
                // the full dd-MM-yyyy form of the same day.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                if(mIsFromDateSelected) {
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
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.comm_filter_done: {
                // The activity receives the filter and runs its request. A null means that part of
                // the filter is unset.
                mActivity.agentCommissionFilterApi(mFromDate, mToDate, mStatus);
                dismiss();
                break;
            }

            case R.id.comm_filter_clear_all: {
                clearAll();
                break;
            }

            case R.id.comm_filter_from_date: {
                mIsFromDateSelected = true;
                showDatePickerDialog();
                break;
            }

            case R.id.comm_filter_to_date: {
                mIsFromDateSelected = false;
                showDatePickerDialog();
                break;
            }

            default: {
                dismiss();
            }
        }
    }

    /**
     * Resets each widget and its matching field, so a following done sends three nulls. mCalendar
     * is left as it is, so the next picker still opens on the last picked day.
     */
    private void clearAll() {

        mStatusSpinner.setSelection(0);
        mStatus = null;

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

    /**
     * The picker opens on mCalendar's date, which is today until a date has been picked. The
     * result goes to mOnDateSetListener.
     */
    private void showDatePickerDialog() {
        new DatePickerDialog(mActivity, mOnDateSetListener,

                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)

        ).show();
    }
}
