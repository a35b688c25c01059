/*
 * Binds FarmerReport entries to rows of fat, SNF, quantity, rate and price figures. It turns the
 * shift code into a word and formats the create date with Util.convertToDate. A null entry in the
 * list is drawn as a spinner row built from item_loading instead of a report row.
 */
package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.pojo.FarmerReport;
import com.fenlazo.humblecows.utils.Util;

import java.util.List;

public class FarmerReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FarmerReportsAdapter";
    private Context mContext;
    private List<FarmerReport> mReports;

    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    private boolean isLoading;
    private static final int VISIBLE_THRESHOLD = 1;


    /**
     * The context is kept for tinting the spinner row's progress bar.
     */
    public FarmerReportsAdapter(final Context context, List<FarmerReport> reports) {
        this.mContext = context;
        this.mReports = reports;
    }

    /**
     * Holder for one report row; it has no click handling.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView farmerNameTV, fatPercentTV, quantityTV,
                machineCodeTV, rateLitreTV, totalPriceTV, createDateTV,shiftTv,
                paymentStatusTV, snfTV;

        public MyViewHolder(View itemView) {
            super(itemView);

            farmerNameTV = (TextView) itemView.findViewById(R.id.farmer_report_farmer_name);
            fatPercentTV = (TextView) itemView.findViewById(R.id.farmer_report_fat);
            quantityTV = (TextView) itemView.findViewById(R.id.farmer_report_quantity);
            machineCodeTV = (TextView) itemView.findViewById(R.id.farmer_report_m_c_code);
            rateLitreTV = (TextView) itemView.findViewById(R.id.farmer_report_rate_ltr);
            totalPriceTV = (TextView) itemView.findViewById(R.id.farmer_report_total_price);
            createDateTV = (TextView) itemView.findViewById(R.id.farmer_report_create_time);
            paymentStatusTV = (TextView) itemView.findViewById(R.id.farmer_report_payment_status);
            snfTV = (TextView) itemView.findViewById(R.id.farmer_report_snf);
            shiftTv = (TextView) itemView.findViewById(R.id.farmer_report_shift);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Report rows come from farmer_report_item and the spinner row from item_loading.
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.farmer_report_item, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder type, set by getItemViewType from whether the entry is null, picks between
        // binding a report and starting the spinner.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;

            FarmerReport report = mReports.get(position);

            myViewHolder.farmerNameTV.setText(report.getFarmerName());
            myViewHolder.fatPercentTV.setText(report.getFat());
            myViewHolder.quantityTV.setText(report.getQuantity());
            myViewHolder.machineCodeTV.setText(report.getMachineCode());
            myViewHolder.rateLitreTV.setText(report.getRateLitre());
            myViewHolder.totalPriceTV.setText(report.getTotalPrice());

            // Only "E", in either case, shows Evening; any other code, such as "M" or an empty
            // string, shows Morning.
            if(report.getShift().equalsIgnoreCase("E")){
                myViewHolder.shiftTv.setText("Evening");
            }else {
                myViewHolder.shiftTv.setText("Morning");
            }

            // The server sends the text "null" when there is no creation date, which shows none
            if(!report.getCreateDate().equals("null")){
                // Formatting the date text is left to Util.convertToDate.
                String time = Util.convertToDate(report.getCreateDate());
                myViewHolder.createDateTV.setText(time);
            } else {
                // Set to empty on purpose, so a recycled row doesn't keep the date of the report
                // it showed before.
                myViewHolder.createDateTV.setText("");
            }

            // Payment status and SNF are shown as they arrive, with no formatting.
            myViewHolder.paymentStatusTV.setText(report.getPaymentStatus());
            myViewHolder.snfTV.setText(report.getSnf());

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mReports.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    // A null entry in the list stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return mReports.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Spinner row for a null entry.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            // Tints the indeterminate drawable with colorPrimary using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }
}
