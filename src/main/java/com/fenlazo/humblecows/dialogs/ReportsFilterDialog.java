/*
 * Shows a filter dialog for the agent reports screen where the user picks a from date, a to date
 * and a status. On Done it passes the three values to the activity's filter request and then to
 * the tag listener. Both date fields share one date-set listener and one Calendar. onClick sets
 * mIsFromDateSelected just before opening the picker, and that flag decides which field and which
 * stored string get the picked date. Status is carried as the codes "ad", "a" and "p", or null for
 * no status filter.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.fenlazo.humblecows.activities.AgentReportsActivity;
import com.fenlazo.humblecows.interfaces.FilterTagsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class ReportsFilterDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ReportsFilterDialog";

    private FilterTagsListener mFilterTagsListener;

    private AgentReportsActivity mActivity;

    private EditText mFromDateEditText, mToDateEditText;

    private Spinner mStatusSpinner;

    private Button mDoneButton;

    /**
     * These hold what Done sends. A picked date is stored as dd-MM-yyyy, while a date given to the
     * constructor is kept and shown exactly as passed. Null means that filter is unset.
     */
    private String mFromDate, mToDate, mStatus, mFarmerId, mMachineId, mAgentId;

    /**
     * Shared by both date fields, so the picker opens at the last date chosen in either field, or
     * at the current date before any pick. Dates from the constructor are never read into it.
     */
    private Calendar mCalendar;

    /**
     * Tells onDateSet whether the pending pick belongs to the from field (true) or the to field
     * (false).
     */
    private boolean mIsFromDateSelected = false;

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;


    public ReportsFilterDialog(AgentReportsActivity activity, String fromDate, String toDate, String status,
                               FilterTagsListener filterTagsListener) {
        super(activity);
        this.mActivity = activity;
        this.mFromDate = fromDate;
        this.mToDate = toDate;
        this.mStatus = status;
        this.mFilterTagsListener = filterTagsListener;
    }

    public void setFarmerId(String mFarmerId) {
        this.mFarmerId = mFarmerId;
    }

    public void setMachineId(String mMachineId) {
        this.mMachineId = mMachineId;
    }

    public void setAgentId(String mAgentId) {
        this.mAgentId = mAgentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.reports_filter_dialog);

        this.mDoneButton = (Button) this.findViewById(R.id.reports_filter_done);
        this.mFromDateEditText = (EditText) this.findViewById(R.id.reports_filter_from_date);
        this.mToDateEditText = (EditText) this.findViewById(R.id.reports_filter_to_date);
        TextView clearAllTextView = (TextView) this.findViewById(R.id.reports_filter_clear_all);
        this.mStatusSpinner = (Spinner) this.findViewById(R.id.reports_filter_status);
        // the shared layout hides the status spinner; the agent reports filter by status
        this.mStatusSpinner.setVisibility(View.VISIBLE);

        if (mFromDate != null)
            this.mFromDateEditText.setText(mFromDate);
        if (mToDate != null)
            this.mToDateEditText.setText(mToDate);

        this.mFromDateEditText.setOnClickListener(this);
        this.mToDateEditText.setOnClickListener(this);
        clearAllTextView.setOnClickListener(this);
        this.mDoneButton.setOnClickListener(this);


        ArrayAdapter<CharSequence> statusSpinnerAdapter = ArrayAdapter.createFromResource(this.mActivity,
                R.array.reports_filter_items, android.R.layout.simple_spinner_item);
        statusSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mStatusSpinner.setAdapter(statusSpinnerAdapter);

        // Row 0 is the no-filter row, and a null or unknown code leaves the spinner there. This
        // code-to-row mapping must stay the mirror of the one in onItemSelected.
        if (mStatus != null) {
            switch (mStatus) {
                case "ad":
                    mStatusSpinner.setSelection(1);
                    break;
                case "a":
                    mStatusSpinner.setSelection(2);
                    break;
                case "p":
                    mStatusSpinner.setSelection(3);
                    break;
            }
        }

        this.mCalendar = Calendar.getInstance();

        this.mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: item" + adapterView.getItemAtPosition(position).toString() + "selected");
                if (position == 1) {
                    mStatus = "ad";
                } else if (position == 2) {
                    mStatus = "a";
                } else if (position == 3) {
                    mStatus = "p";
                } else {
                    mStatus = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so the value goes in
                // unchanged. The 5th of the third month arrives as monthOfYear 2, shows as 05/03
                // with a two-digit year, and is stored as 05-03 with a four-digit year.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "onDateSet: is from date selected = " + mIsFromDateSelected);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                if (mIsFromDateSelected) {
                    updateLabel(mFromDateEditText);
                    mFromDate = dateFormat.format(mCalendar.getTime());
                } else {
                    updateLabel(mToDateEditText);
                    mToDate = dateFormat.format(mCalendar.getTime());
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reports_filter_from_date:
                mIsFromDateSelected = true;
                showDatePickerDialog();
                break;
            case R.id.reports_filter_to_date:
                mIsFromDateSelected = false;
                showDatePickerDialog();
                break;
            case R.id.reports_filter_done:
                // The activity request runs before the tag listener and the dismiss. Both get the
                // same three values, and any of them may be null.
                mActivity.agentReportsFilterApi(mFromDate, mToDate, mStatus);
                mFilterTagsListener.onTagsSelected(mFromDate, mToDate, mStatus);
                dismiss();
                break;
            case R.id.reports_filter_clear_all:
                clearAll();
                break;
            default:
                dismiss();
        }
    }

    private void clearAll() {
        // mStatus is also nulled directly, so the cleared state holds without waiting on the
        // spinner's callback. mCalendar is not reset, so the next picker still opens at the last
        // picked date.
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
        // Formats mCalendar rather than a passed date, so it must run after onDateSet has written
        // the picked fields into it.
        editText.setText(sdf.format(mCalendar.getTime()));
    }

    private void showDatePickerDialog() {
        // The chosen date comes back through mOnDateSetListener, which exists only once onCreate
        // has run.
        new DatePickerDialog(mActivity, mOnDateSetListener, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
