/*
 * Lets an admin pick a date range and a machine, or a buyer for milk sold reports, then opens the
 * matching report activity. onCreate builds the views and starts one network fetch chosen by type.
 * The fetch callback fills two parallel lists and attaches them to the spinner. The date fields
 * share one calendar and one picker listener, and a flag set on each tap tells the listener which
 * field to update. Done reads the stored dates and the selected id and passes them as extras to
 * the report activity for the type.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AdminMilkPurchasedFilterActivity;
import com.fenlazo.humblecows.activities.AdminMilkSoldFilterActivity;
import com.fenlazo.humblecows.activities.AdminReportsFilterActivity;
import com.fenlazo.humblecows.fragments.AdminDashboardFragment;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminReportsFilterDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "FarmerReportsFilterDial";

    private EditText mFromDateEditText, mToDateEditText;
    private TextView mHeadingTv;
    private AdminHomeActivity mActivity;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    /**
     * Shared by both date fields. It starts at the current time, each picked date is written into
     * it, and the picker opens on whatever it last held, so choosing the to date starts from the
     * chosen from date.
     */
    private Calendar mCalendar;
    // boolean to check which date is selected
    // from date or to date
    private boolean mIsFromDateSelected = false;

    /**
     * Dates are kept in dd-MM-yyyy form for the launched activity, and null means no date, either
     * because none was passed in or because Clear all was used. mMachineId holds a machine id, or
     * a buyer id when type is milkSold.
     */
    private String mFromDate, mToDate, mMachineId;

    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    /**
     * Parallel lists filled by the fetch callbacks: entry i of mMachineNames is the spinner label
     * for entry i of mMachines, and the spinner adapter is backed by mMachineNames.
     */
    private List<AdminMachine> mMachines;
    private List<String> mMachineNames;
    private AppCompatSpinner mMachineSpinner;
    private AdminMachine mSelectedMachine;
    /**
     * Report kind. It picks the heading, which list is fetched and which activity Done starts.
     */
    private String type;
    /**
     * fromDate and toDate may be null, but type must not be null because onCreate calls methods on
     * it.
     */
    public AdminReportsFilterDialog(AdminHomeActivity activity, String fromDate, String toDate,String type) {
        super(activity);
        mActivity = activity;
        mFromDate = fromDate;
        mToDate = toDate;
        this.type = type;
    }

    public void setMachineId(String machineId) {
        mMachineId = machineId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admin_reports_filter_dialog);
        mMachines = new ArrayList<>();
        mMachineNames = new ArrayList<>();

        // initialize ui components
        Button doneButton = (Button) findViewById(R.id.reports_filter_done);
        mFromDateEditText = (EditText) findViewById(R.id.reports_filter_from_date);
        mToDateEditText = (EditText) findViewById(R.id.reports_filter_to_date);
        mMachineSpinner = (AppCompatSpinner) findViewById(R.id.machine_spinner);
        mHeadingTv = (TextView)findViewById(R.id.heading_tv);
        TextView clearAllTextView = (TextView) findViewById(R.id.reports_filter_clear_all);
        // Only known dates are prefilled; a null leaves the field empty.
        if (mFromDate != null)
            mFromDateEditText.setText(mFromDate);
        if (mToDate != null)
            mToDateEditText.setText(mToDate);
        // Only an exact match of milkSold changes the heading, while the fetch choice below and
        // Done compare ignoring case.
        if( type.equals("milkSold")){
            mHeadingTv.setText("Buyer");
        }
        // set on click listeners
        mFromDateEditText.setOnClickListener(this);
        mToDateEditText.setOnClickListener(this);
        clearAllTextView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // initialize request queue and shared preference object
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(mActivity);

        mCalendar = Calendar.getInstance();
        // A milkSold dialog lists buyers in the spinner; every other type lists the admin's
        // machines.
        if(type.equalsIgnoreCase("milkSold"))
            adminBuyerApi();
        else
        // fetch machines of the admin
            adminMachinesApi();

        // The picker reports a zero-based month, which matches Calendar.MONTH, so the values go
        // straight into mCalendar. The label shows a two-digit year with slashes, while the stored
        // string keeps a four-digit year with dashes.
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "onDateSet: is from date selected = " + mIsFromDateSelected);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // mIsFromDateSelected was set in onClick just before the picker opened, so it
                // sends the result to the field that was tapped.
                if (mIsFromDateSelected) {
                    updateLabel(mFromDateEditText);
                    mFromDate = sdf.format(mCalendar.getTime());
                } else {
                    updateLabel(mToDateEditText);
                    mToDate = sdf.format(mCalendar.getTime());
                }
            }
        };

        // item selected listener on machine spinner
        mMachineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "onItemSelected: item" + item + "selected");
                // The label is mapped back to its object by name. If two entries share a name,
                // indexOf returns the first, so the first one's id is used.
                int index = mMachineNames.indexOf(item);
                mSelectedMachine = mMachines.get(index);
                Log.d(TAG, "onItemSelected: selected machine = " + mSelectedMachine);
                mMachineId = mSelectedMachine.getId();
                Log.d(TAG, "onItemSelected: machine ID =  " + mMachineId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reports_filter_from_date:
                // The flag must be set before the picker is shown, since the shared listener reads
                // it when a date is chosen.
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

                AdminDashboardFragment adminDashboardFragment = (AdminDashboardFragment) mActivity
                        .getSupportFragmentManager().findFragmentByTag("dashboard");
                Log.d(TAG, "onClick: fragment = " + adminDashboardFragment);
                // Each branch starts a different activity with the same three extras, and a null
                // date or id is passed through as a null extra. For milkSold the machine_id extra
                // carries the chosen buyer id.
                if (type.equalsIgnoreCase("milkPurchased")){
                    Intent intent = new Intent(mActivity, AdminMilkPurchasedFilterActivity.class);
                    intent.putExtra("from_date", mFromDate);
                    intent.putExtra("to_date", mToDate);
                    intent.putExtra("machine_id", mMachineId);
                    mActivity.startActivity(intent);
                }
                else if (type.equalsIgnoreCase("milkSold")) {
                    Intent intent = new Intent(mActivity, AdminMilkSoldFilterActivity.class);
                    intent.putExtra("from_date", mFromDate);
                    intent.putExtra("to_date", mToDate);
                    intent.putExtra("machine_id", mMachineId);
                    mActivity.startActivity(intent);
                }else{
                    Intent intent = new Intent(mActivity, AdminReportsFilterActivity.class);
                    intent.putExtra("from_date", mFromDate);
                    intent.putExtra("to_date", mToDate);
                    intent.putExtra("machine_id", mMachineId);
                    mActivity.startActivity(intent);
                }
                break;
            default:
                dismiss();
        }
    }

    // clear all the fields .i. e. from date, to date
    private void clearAll() {
        mFromDateEditText.setText("");
        mFromDate = null;
        mToDateEditText.setText("");
        mToDate = null;
    }

    // update the label of date edit text
    private void updateLabel(EditText editText) {
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        editText.setText(sdf.format(mCalendar.getTime()));
    }

    // show date picker dialog
    private void showDatePickerDialog() {
        new DatePickerDialog(mActivity, mOnDateSetListener, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * POSTs to the admin machines endpoint with the stored api_key as an authorization header and
     * expects message.data to be an array of machine objects. Without a network it only shows a
     * toast, and the spinner stays empty.
     */
    private void adminMachinesApi() {

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                EndPoints.ADMIN_MACHINES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: admin machines response = " + response);

                // parse response
                try {
                    // A missing key anywhere makes getJSONObject or getString throw, and the catch
                    // below logs it. The adapter is set only after the loop, so the spinner then
                    // gets no entries even if some machines were already added to the lists.
                    JSONObject root = new JSONObject(response);
                    JSONObject message = root.getJSONObject("message");
                    JSONArray data = message.getJSONArray("data");

                    // check if machines are available or not
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject obj = data.getJSONObject(i);

                            String id = obj.getString("id");
                            String machineCode = obj.getString("machine_code");
                            String machineName = obj.getString("machine_name");
                            String location = obj.getString("location");
                            String isMaster = obj.getString("is_master");
                            String createdAt = obj.getString("created_at");

                            AdminMachine machine = new AdminMachine(id, machineCode, machineName,
                                    location, isMaster, createdAt);

                            mMachines.add(machine);

                            mMachineNames.add(machineName);
                        }

                        // create an adapter for the spinner
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, mMachineNames);

                        mMachineSpinner.setAdapter(adapter);

                        // specify the layout to use when the list of choices appears
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    } else {
                        Toast.makeText(getContext(), "No Machines found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the machine list and lets NetworkUtil report the error to the user.
                mMachines.clear();

                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getContext().getString(R.string.authorization_all_caps), mSp.getKey(
                        "api_key"));

                return headers;
            }
        };

        // 20000 ms timeout with 0 retries, so the request is tried once and gives up after 20
        // seconds without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
    /**
     * Same flow as adminMachinesApi, but as a GET to the buyers endpoint. It reads data.data and
     * takes id and party_name from each entry.
     */
    private void adminBuyerApi() {

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                EndPoints.ADMIN_BUYERS_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: admin machines response = " + response);

                // parse response
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject dataObject = root.getJSONObject("data");
                    JSONArray data = dataObject.getJSONArray("data");

                    // check if buyers are available or not
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject obj = data.getJSONObject(i);

                            String id = obj.getString("id");
                            String partyName = obj.getString("party_name");
                            String location = "";
                            String isMaster = "";
                            String createdAt = "";

                            // buyers are stored as machines with the party name as machine name
                            AdminMachine machine = new AdminMachine(id, "", partyName,
                                    location, isMaster, createdAt);

                            mMachines.add(machine);

                            mMachineNames.add(partyName);
                        }

                        // create an adapter for the spinner
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, mMachineNames);

                        mMachineSpinner.setAdapter(adapter);

                        // specify the layout to use when the list of choices appears
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    } else {
                        Toast.makeText(getContext(), "No Buyer found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mMachines.clear();

                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getContext().getString(R.string.authorization_all_caps), mSp.getKey(
                        "api_key"));

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
}
