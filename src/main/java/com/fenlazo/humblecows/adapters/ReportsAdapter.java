/*
 * Shows a paged list of milk reports: a null entry becomes a spinner row, and other entries show
 * farmer name, machine code, fat and quantity. A scroll listener asks the OnLoadMoreListener for
 * more when the last visible row nears the end. It then stays latched until setLoaded is called
 * after the owner adds the page. Tapping a report row sends an authorised GET for that report,
 * with a shared progress dialog on screen. A reply with all eight expected keys opens a
 * ReportDetailDialog.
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
import com.fenlazo.humblecows.dialogs.ReportDetailDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Report;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists milk reports with paging. A null entry is shown as the loading row. Tapping a row fetches
 * that report's detail and shows it in a ReportDetailDialog.
 */
public class ReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for the logged detail responses.
     */
    private static final String TAG = "ReportsAdapter";
    /**
     * Used for strings, toasts, headers and the progress dialog, and cast to Activity for the
     * detail dialog, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Kept by reference; the owner changes this same list, loading entry included, and notifies
     * the adapter.
     */
    private List<Report> mReports;
    /**
     * Shared by getItemViewType and onCreateViewHolder to tell report rows from the loading row.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Latch: set once the scroll condition is met, cleared only by setLoaded.
     */
    private boolean isLoading;
    /**
     * How far the last visible position may trail the item count when a page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private final MySharedPreferences mSp;
    /**
     * Built once and reused for every detail request, so only one progress dialog ever exists per
     * adapter.
     */
    private final ProgressDialog mPd;

    /**
     * The RecyclerView must already have a LinearLayoutManager.
     */
    public ReportsAdapter(Context context, List<Report> reports, RecyclerView recyclerView) {
        this.mContext = context;
        this.mReports = reports;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        // Captured once; the RecyclerView must have its LinearLayoutManager before this
        // constructor runs.
        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked example: 30 items with the last visible row at 25 gives 30 <= 30, so a
                // page is asked for; at 24, 30 <= 29 is false.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Asks for the next page once the last visible row comes near the end
                if (!isLoading && (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD))) {
                    // Skipped when no listener is set or the list is empty, though the latch is
                    // set either way and only setLoaded clears it.
                    if (mOnLoadMoreListener != null && !mReports.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Read on every scroll event, so setting it later takes effect on the next scroll.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner once a page has been added, so the list can ask for the next one.
     */
    public void setLoaded() {
        // Lets the next scroll near the end ask for another page; without it the list never pages
        // again.
        isLoading = false;
    }

    /**
     * Holder for a Report row; it owns the click so it can look up its own position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView farmerNameTV, machineCodeTV, fatTV, quantityTV;

        MyViewHolder(View itemView) {
            super(itemView);

            farmerNameTV = (TextView) itemView.findViewById(R.id.agent_report_item_farmer_name);
            machineCodeTV = (TextView) itemView.findViewById(R.id.agent_report_item_machine_code);
            fatTV = (TextView) itemView.findViewById(R.id.agent_report_item_fat);
            quantityTV = (TextView) itemView.findViewById(R.id.agent_report_item_quantity);

            // Makes the whole row clickable.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position when clicked, so the report opened matches the row's current
            // place in the list; loading rows never get this listener.
            Report report = mReports.get(getAdapterPosition());
            // Only the report id is sent; every field in the dialog comes from the reply.
            agentReportDetailApi(report.getReportId());
        }
    }

    /**
     * Shows the progress dialog first; when offline it is dismissed at once, a toast appears and
     * no request is queued.
     */
    private void agentReportDetailApi(final String reportId) {
        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        // Uses the shared Volley queue from MyVolley.
        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();

        // The report id is appended to the endpoint as is.
        String url = EndPoints.AGENT_REPORT_DETAIL + reportId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a bad reply cannot leave the dialog on screen.
                mPd.dismiss();

                Log.d(TAG, "onResponse: report detail response = " + response);

                try {
                    // Expects a top-level "data" object; if any of the eight keys is missing,
                    // getString throws, the stack trace is printed and no dialog opens.
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String farmerName = dataObject.getString("farmer_name");
                    String machineCode = dataObject.getString("machine_code");
                    String pricePerLiter = dataObject.getString("rate_per_ltr");
                    String fat = dataObject.getString("fat");
                    String totalPrice = dataObject.getString("total_rate");
                    String snf = dataObject.getString("snf");
                    String createDate = dataObject.getString("createDate");
                    String quantity = dataObject.getString("quantity");

                    // Passes every value through as text, exactly as the server returned it.
                    showReportDetailDialog(reportId, farmerName, machineCode, pricePerLiter, fat, totalPrice, snf, createDate, quantity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also dismisses the dialog before NetworkUtil handles the error.
                mPd.dismiss();
                NetworkUtil.handleSimpleVolleyRequestError(error, mContext);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored api_key goes under the header name from authorization_all_caps, read
                // when Volley asks for headers.
                Map<String, String> params = new HashMap<>();
                params.put(mContext.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }
        };

        // A 30000 ms initial timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    private void showReportDetailDialog(String reportId, String farmerName, String machineCode, String pricePerLiter, String fat, String totalPrice, String snf, String createDate, String quantity) {
        // The cast to Activity throws if the adapter was built with a non-Activity Context.
        ReportDetailDialog reportDetailDialog = new ReportDetailDialog((Activity) mContext, reportId, farmerName, machineCode, pricePerLiter, fat, totalPrice, snf, createDate, quantity);
        Window window = reportDetailDialog.getWindow();
        // A transparent window background, so only the dialog layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDetailDialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType picks the type for this position, so null entries always get the loading
        // layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_item, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // Reached only for non-null entries, since null ones get LoadingViewHolder.
            Report report = mReports.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.farmerNameTV.setText(report.getFarmerName());
            viewHolder.machineCodeTV.setText(report.getMachineCode());
            // String.valueOf is needed because setText with an int would be read as a string
            // resource ID; this holds if getFatPercent returns a number.
            viewHolder.fatTV.setText(String.valueOf(report.getFatPercent()));
            viewHolder.quantityTV.setText(String.valueOf(report.getQuantity()));
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the null loading entry too, while the owner keeps one in the list.
        return mReports.size();
    }

    // A null entry in the list stands for the loading row
    @Override
    public int getItemViewType(int position) {
        // Checked per position, so a null anywhere in the list draws a spinner at that place.
        return mReports.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            // Tints the spinner with colorPrimary by multiplying the drawable's colours.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
}
