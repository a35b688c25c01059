/*
 * Shows the admin dashboard by fetching one POST response from the dashboard endpoint when the
 * view is created. That response fills three lists (seven-day reports, monthly purchases and
 * monthly sales) and the farmer, machine and milk totals. The three lists are created once and
 * shared with their adapters, so the response handler appends to them in place and then notifies
 * each adapter. A progress bar replaces the content layout until the request ends, fails or is
 * skipped for lack of network. The profit/loss card opens a separate activity, and three buttons
 * open the same filter dialog with different filter types.
 */
package com.fenlazo.humblecows.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.fenlazo.humblecows.activities.AdminProfitLossActivity;
import com.fenlazo.humblecows.adapters.AdminPurchaseSellAdapter;
import com.fenlazo.humblecows.adapters.AdminReportsAdapter;
import com.fenlazo.humblecows.dialogs.AdminReportsFilterDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.pojo.AdminPurchaseSell;
import com.fenlazo.humblecows.pojo.AdminReport;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be an AdminHomeActivity, because the filter dialog is built with the host
 * cast to that type.
 */
public class AdminDashboardFragment extends Fragment {

    private static final String TAG = "AdminDashboardFragment";

    /**
     * Shared Volley queue from the MyVolley singleton; adminDashboardApi reads it again just
     * before queueing its request.
     */
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;

    private TextView mTotalMachinesTV, mTotalFarmersTV, mLastDayMilkQuantityTV, mProfitLossTV;
    private CardView mProfitLossCV;

    private RecyclerView mReportsRV, mPurchaseRV, mSellRV;

    private ImageButton mFilterBtn, mMilkPurchasedBtn, mMilkSoldBtn;

    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    /**
     * Backing list held by mReportsAdapter; it has to be changed in place, because assigning a new
     * list here would leave the adapter showing the old one.
     */
    private List<AdminReport> mReports;
    private AdminReportsAdapter mReportsAdapter;

    /**
     * The same in-place rule holds for these two lists, and each has its own
     * AdminPurchaseSellAdapter instance.
     */
    private List<AdminPurchaseSell> mPurchaseList, mSellList;
    private List<AdminMachine> mMachines;

    private AdminPurchaseSellAdapter mPurchaseAdapter, mSellAdapter;

    private AdminMachine mSelectedMachine;

    /**
     * Date range passed to the filter dialog each time it is opened.
     */
    private String mFromDate, mToDate;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false because the fragment manager attaches the
        // returned view itself.
        final View view = inflater.inflate(R.layout.fragment_admin_dashboard, container, false);

        // The lists are created before the adapters below, which keep references to them for the
        // whole life of the view.
        mMachines = new ArrayList<>();

        mReports = new ArrayList<>();

        mPurchaseList = new ArrayList<>();
        mSellList = new ArrayList<>();

        mPb = view.findViewById(R.id.dashboard_pb);
        mContentLayout = view.findViewById(R.id.dashboard_content_layout);

        //get an instance of a requestQueue.
        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mSp = MySharedPreferences.getInstance(getContext());

        mTotalMachinesTV = view.findViewById(R.id.total_machines);
        mTotalFarmersTV = view.findViewById(R.id.total_farmers);
        mLastDayMilkQuantityTV = view.findViewById(R.id.last_day_quantity);

        mProfitLossTV = view.findViewById(R.id.profit_loss);
        mProfitLossCV = view.findViewById(R.id.profit_loss_card);

        mFilterBtn = view.findViewById(R.id.reports_filter);
        mMilkPurchasedBtn = view.findViewById(R.id.milk_purchased_filter);
        mMilkSoldBtn = view.findViewById(R.id.milk_sold_filter);

        mReportsRV = view.findViewById(R.id.dashboard_reports_rv);
        mPurchaseRV = view.findViewById(R.id.dashboard_purchase_rv);
        mSellRV = view.findViewById(R.id.dashboard_sell_rv);

        mReportsRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mReportsAdapter = new AdminReportsAdapter(getContext(), mReports);
        mReportsRV.setAdapter(mReportsAdapter);

        mPurchaseAdapter = new AdminPurchaseSellAdapter(getContext(), mPurchaseList);
        mSellAdapter = new AdminPurchaseSellAdapter(getContext(), mSellList);

        mSellRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mSellRV.setAdapter(mSellAdapter);
        mPurchaseRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mPurchaseRV.setAdapter(mPurchaseAdapter);


        // Nested scrolling is turned off on all three lists, so none of them handles scroll
        // gestures as a nested scrolling child.
        mReportsRV.setNestedScrollingEnabled(false);
        mPurchaseRV.setNestedScrollingEnabled(false);
        mSellRV.setNestedScrollingEnabled(false);

        //request Server for data.
        adminDashboardApi();

        //show profit loss activity
        mProfitLossCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AdminProfitLossActivity.class));
            }
        });

        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: filter button clicked");
                // An empty filter type opens the dialog for the general reports, while the two
                // buttons below pass milkPurchased and milkSold.
                showReportsFilterDialog("");
            }
        });

        mMilkPurchasedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: filter button clicked");
                showReportsFilterDialog("milkPurchased");
            }
        });

        mMilkSoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: filter button clicked");
                showReportsFilterDialog("milkSold");
            }
        });

        return view;
    }

    /**
     * Builds a new dialog on every call. The cast throws ClassCastException if the fragment sits
     * in any activity other than AdminHomeActivity.
     */
    private void showReportsFilterDialog(String filterType) {
        AdminReportsFilterDialog adminReportsFilterDialog = new AdminReportsFilterDialog((AdminHomeActivity) getActivity(), mFromDate, mToDate, filterType);
        // A transparent window background leaves only the dialog layout's own drawing visible,
        // without the default window frame.
        adminReportsFilterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adminReportsFilterDialog.show();
    }

    /**
     * Sends one authenticated POST for the dashboard and fills the views from its data object. It
     * shows progress and hides the content first, and each outcome (response, Volley error or no
     * network) reverses that.
     */
    private void adminDashboardApi() {
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        if (NetworkUtil.isNetworkAvailable()) {
            mRequestQueue = MyVolley.getInstance().getRequestQueue();

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_DASHBOARD_DETAILS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The UI is restored before parsing, so a body that fails to parse still
                    // leaves the content visible, only unfilled.
                    mPb.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onResponse: admin dashboard response = " + response);

                    // Any missing key or wrong type throws and jumps to the catch. All three
                    // arrays are read first, so if sell_list is absent no list is touched. A bad
                    // item inside a later array leaves the earlier lists filled and the totals
                    // unset.
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject data = root.getJSONObject("data");

                        JSONArray sevenDayArray = data.getJSONArray("sevenDay");
                        JSONArray purchaseArray = data.getJSONArray("purchase_list");
                        JSONArray sellArray = data.getJSONArray("sell_list");

                        // Each sevenDay entry becomes one AdminReport, and all five fields are
                        // kept as strings without any conversion.
                        for (int i = 0; i < sevenDayArray.length(); i++) {
                            JSONObject reportObject = sevenDayArray.getJSONObject(i);

                            String fat = reportObject.getString("fat");
                            String snf = reportObject.getString("snf");
                            String shift = reportObject.getString("shift");
                            String quantity = reportObject.getString("quantity");
                            String time = reportObject.getString("time");

                            final AdminReport report = new AdminReport(fat, snf, shift, quantity, time);

                            mReports.add(report);
                        }

                        mReportsAdapter.notifyDataSetChanged();

                        for (int i = 0; i < purchaseArray.length(); i++) {
                            JSONObject purchaseObject = purchaseArray.getJSONObject(i);

                            // The numbers are reformatted to four decimals with the default
                            // locale. For example, 12.5 becomes 12.5000, or 12,5000 in a locale
                            // that uses a decimal comma.
                            String quantity = String.format("%.4f", purchaseObject.getDouble("quantity"));
                            String total = String.format("%.4f", purchaseObject.getDouble("total"));
                            String monthName = purchaseObject.getString("month_name");
                            String yearName = purchaseObject.getString("year_name");

                            final AdminPurchaseSell purchaseSell = new AdminPurchaseSell(quantity, total, monthName, yearName);

                            mPurchaseList.add(purchaseSell);
                        }

                        mPurchaseAdapter.notifyDataSetChanged();

                        for (int i = 0; i < sellArray.length(); i++) {
                            JSONObject sellObject = sellArray.getJSONObject(i);

                            String quantity = String.format("%.4f", sellObject.getDouble("quantity"));
                            String total = String.format("%.4f", sellObject.getDouble("total"));

                            String monthName = sellObject.getString("month_name");
                            String yearName = sellObject.getString("year_name");

                            final AdminPurchaseSell adminSell = new AdminPurchaseSell(quantity, total, monthName, yearName);

                            mSellList.add(adminSell);
                        }

                        mSellAdapter.notifyDataSetChanged();

                        // getString also accepts numeric JSON values and returns their text, so
                        // counts sent as numbers are shown unchanged.
                        String farmers = data.getString("farmers");
                        String machines = data.getString("machines");
                        String milkToday = data.getString("milktoday");

                        mTotalFarmersTV.setText(farmers);
                        mTotalMachinesTV.setText(machines);
                        // Only the milk figure goes through the currency formatter; the farmer and
                        // machine counts are shown as raw text.
                        mLastDayMilkQuantityTV.setText(Util.indianCurrencyFormat(milkToday));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w("CatchBlockFor", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mPb.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    // Showing the error is left to NetworkUtil, and the lists and totals stay as
                    // they were.
                    NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
                }
            }) {
                // Volley calls this method when it sends the request. The header name comes from a
                // string resource and the value is the api_key stored in MySharedPreferences.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    Log.d(TAG, "getHeaders: called");
                    headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                    return headers;
                }
            };

            // A 20 s timeout with zero retries means one attempt, after which the error listener
            // runs. With no retries the backoff multiplier has no effect.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(stringRequest);
        } else {
            // With no network no request is queued, and the content is shown with whatever it
            // already holds.
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }
}
