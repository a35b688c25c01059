package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.pojo.TransDetailPojo;
import com.fenlazo.humblecows.utils.Util;

import java.util.ArrayList;

/**
 * The adjustments of one payment period (TransactionDetailActivity), one card each in a
 * horizontal list: deduction or addition, amount, description, machine code and date. As in the
 * activity's sums, only "deduction" (in any letter case) is a deduction; anything else is an
 * addition.
 */
public class TransDetailAdapter extends RecyclerView.Adapter<TransDetailAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<TransDetailPojo> mAdjustments;

    public TransDetailAdapter(Context context, ArrayList<TransDetailPojo> adjustments) {
        mContext = context;
        mAdjustments = adjustments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trans_detail_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TransDetailPojo adjustment = mAdjustments.get(position);
        boolean deduction = "deduction".equalsIgnoreCase(adjustment.getIsWhat());

        holder.isWhatTV.setText(deduction ? R.string.farmer_deduction : R.string.farmer_addition);
        holder.isWhatTV.setTextColor(mContext.getResources().getColor(
                deduction ? android.R.color.holo_red_dark : R.color.colorPrimary));
        holder.amountTV.setText(mContext.getString(
                deduction ? R.string.farmer_amount_deducted : R.string.farmer_amount_added,
                shown(adjustment.getAmount())));
        holder.descriptionTV.setText(shown(adjustment.getDescription()));
        holder.machineCodeTV.setText(shown(adjustment.getMachineCode()));
        holder.dateTV.setText(date(adjustment.getDate()));
    }

    @Override
    public int getItemCount() {
        return mAdjustments.size();
    }

    /** The value, or "-" for a missing one (org.json gives a JSON null as the text "null"). */
    private String shown(String value) {
        if (value == null || value.isEmpty() || value.equals("null")) {
            return mContext.getString(R.string.farmer_value_missing);
        }
        return value;
    }

    /** A date given as unix seconds is shown as "dd MMM yyyy"; any other text as it came. */
    private String date(String value) {
        if (value != null && value.matches("\\d{9,}")) {
            return Util.convertToDate(value);
        }
        return shown(value);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView isWhatTV, amountTV, descriptionTV, machineCodeTV, dateTV;

        MyViewHolder(View itemView) {
            super(itemView);
            isWhatTV = itemView.findViewById(R.id.farmer_trans_detail_is_what);
            amountTV = itemView.findViewById(R.id.farmer_trans_detail_amount);
            descriptionTV = itemView.findViewById(R.id.farmer_trans_detail_description);
            machineCodeTV = itemView.findViewById(R.id.farmer_trans_detail_machine_code);
            dateTV = itemView.findViewById(R.id.farmer_trans_detail_date);
        }
    }
}
