/*
 * Shows an agent's commissions and pages more in as the user scrolls. The constructor hooks a
 * scroll listener onto the given RecyclerView, which calls the OnLoadMoreListener near the end of
 * the list and then makes no further calls until setLoaded clears isLoading. A null entry in the
 * list is drawn as a spinner row. Tapping a row's details button GETs that commission's detail
 * with the stored api key as a header, parses its "data" object and opens a
 * CommissionDetailDialog, with a shared ProgressDialog up while the request runs.
 */
package com.fenlazo.humblecows.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.dialogs.CommissionDetailDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Commission;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommissionsAdapter";
    private Context mContext;
    private List<Commission> mCommissions;
    /**
     * Read in getHeaders for the api key sent with each detail request.
     */
    private final MySharedPreferences mSp;
    /**
     * One progress dialog per adapter, reused by every detail request; it is shown before the
     * network check, so each exit path has to dismiss it.
     */
    private final ProgressDialog mPd;


    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Set by the scroll listener when it asks for more and cleared only by setLoaded, so one page
     * is asked for at a time.
     */
    private boolean isLoading;
    /**
     * Number of rows left below the last visible one at which the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;


    /**
     * The RecyclerView must already have a LinearLayoutManager, since its layout manager is cast
     * to that type when the scroll listener is attached.
     */
    public CommissionsAdapter(final Context context, List<Commission> commissions, RecyclerView recyclerView) {
        this.mContext = context;
        this.mCommissions = commissions;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The count includes a loading row if one is in the list. For example, with 20
                // items and last visible position 15, 20 <= 15 + 5 holds and loading starts; at
                // position 14, 20 <= 19 fails and nothing happens.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                Log.d(TAG, "onScrolled: last visible item = " + lastVisibleItem);

                // Request the next page once the last visible item comes near the end of the list
                if (!isLoading
                        && (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD))) {

                    // An empty list never asks for more, so the first page has to be loaded some
                    // other way.
                    if (mOnLoadMoreListener != null && !mCommissions.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // isLoading turns true even when no listener ran, so nothing more is asked for
                    // until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Can be set after construction; scrolls before then only set isLoading, which setLoaded must
     * clear.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
        Log.d(TAG, "setOnLoadMoreListener: on load more listener = " + mOnLoadMoreListener);
    }

    /**
     * Row for one commission; only its details button has a click listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView farmerNameTV, status, totalCommission;
        Button detailsButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            farmerNameTV = (TextView) itemView.findViewById(R.id.commission_farmer_name);
            totalCommission = (TextView) itemView.findViewById(R.id.commission_total);
            status = (TextView) itemView.findViewById(R.id.commission_status);
            detailsButton = (Button) itemView.findViewById(R.id.commission_details_button);

            detailsButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // A row being removed or changed has no position, and nothing to open.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // getAdapterPosition gives the row's current place in mCommissions, which can differ
            // from the position it was bound at.
            Commission commission = mCommissions.get(position);

            switch (v.getId()) {
                case R.id.commission_details_button:

                    String agentCommissionId= commission.getCommissionId();
                    // Only starts the request; the dialog opens later from the response callback.
                    agentCommissionDetailApi(agentCommissionId);
                    break;
            }
        }
    }

    /**
     * Fetches one commission's detail by appending its id to the AGENT_COMMISSION_DETAIL endpoint
     * and opens the detail dialog once the reply parses. With no network it shows a toast and
     * sends nothing.
     */
    private void agentCommissionDetailApi(final String agentCommissionId) {

        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();

        String url = EndPoints.AGENT_COMMISSION_DETAIL + agentCommissionId;

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the progress dialog goes away even when the JSON is
                // malformed.
                mPd.dismiss();

                Log.d(TAG, "onResponse: machine detail response = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);



                    // Every field is read with getString, so a reply without "data" or any one of
                    // these keys throws JSONException; the stack trace is printed and no dialog is
                    // shown.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String farmerName = dataObject.getString("farmerName");
                    String transactionDetail = dataObject.getString("transaction_detail");
                    String mLiter = dataObject.getString("milk_ltr");
                    String total_commission = dataObject.getString("total_commission");
                    String status = dataObject.getString("status");
                    String createTime = dataObject.getString("createDate");
                    String paymentTime = dataObject.getString("paymentTimeValue");

                    showCommissionDetailDialog(farmerName, transactionDetail, mLiter, total_commission,status,createTime,paymentTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();

                NetworkUtil.handleSimpleVolleyRequestError(error, mContext);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(mContext.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }
        };

        // 30-second initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * mContext is cast to Activity here, so the adapter must be built with an Activity context for
     * the dialog to open.
     */
    private void showCommissionDetailDialog(String farmerName, String transactionDetail, String mLiter, String total_commission, String status, String createTime, String paymentTime) {

      CommissionDetailDialog commissionDetailDialog=new CommissionDetailDialog((Activity)mContext,farmerName,transactionDetail,mLiter,total_commission,status,createTime,paymentTime);
        Window window = commissionDetailDialog.getWindow();
        // A transparent window background leaves only the dialog layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        commissionDetailDialog.show();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Commission rows come from tans_commission_item and the spinner row from item_loading.
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tans_commission_item, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder type, which getItemViewType chose, decides whether a commission is bound or
        // the spinner is set running.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;

            Commission commission = mCommissions.get(position);

            myViewHolder.farmerNameTV.setText(commission.getFarmerName());
            myViewHolder.status.setText(commission.getStatus());
            myViewHolder.totalCommission.setText(commission.getTotalCommission());


        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mCommissions.size();
    }

    /**
     * Must be called after a page request finishes, or the scroll listener asks for no further
     * pages.
     */
    public void setLoaded() {
        this.isLoading = false;
    }

    // A null entry in the list stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return mCommissions.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            // Tints the spinner row's indeterminate drawable with colorPrimary using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }
}
