/*
 * Binds bundle report entries to RecyclerView rows, one per farmer entry. Each row shows farmer
 * name, rate per litre, fat, SNF, farmer rate, quantity and total price exactly as stored, with no
 * number formatting, plus a create date that is blanked when it is missing. The list is held by
 * reference and read again on every bind, so the caller's changes appear once the adapter is
 * notified. Each bind sets every field, which keeps a recycled row from showing values from the
 * entry it held before.
 */
package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.pojo.BundleReport;

import java.util.List;

public class BundleReportsAdapter extends RecyclerView.Adapter<BundleReportsAdapter.MyViewHolder> {
	
	private static final String TAG = "BundleReportsAdapter";
	
	private final Context mContext;
	/**
	 * Held by reference, not copied, so the caller's list decides the row count and contents.
	 */
	private List<BundleReport> mBundleReports;

	public BundleReportsAdapter(Context context, List<BundleReport> bundleReports) {
		this.mContext = context;
		this.mBundleReports = bundleReports;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.bundle_report_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		BundleReport bundleReport = mBundleReports.get(position);

		Log.d(TAG, "onBindViewHolder: position = " + position);

		String farmerName = bundleReport.getFarmerName();
		String rateLtr = bundleReport.getRateLitre();
		String fat = bundleReport.getFat();
		String snf = bundleReport.getSnf();
		String farmerRate = bundleReport.getFarmerRate();
		String quantity = bundleReport.getQuantity();
		String totalPrice= bundleReport.getTotalPrice();
		String createDate = bundleReport.getCreateTime();

		// These values are set as received, unlike the other report adapters, which pass amounts
		// through Util.indianCurrencyFormat.
		holder.farmerNameTV.setText(farmerName);
		holder.fatTV.setText(fat);
		holder.rateLitreTV.setText(rateLtr);
		holder.snfTV.setText(snf);
		holder.farmerRateTV.setText(farmerRate);
		holder.quantityTV.setText(quantity);
		holder.totalPriceTV.setText(totalPrice);

		// A missing create time arrives as the literal text "null". In that case the date view is
		// emptied, so it shows no date of an entry it held before. createDate must be a non-null
		// String, since equals is called on it.
		if(!createDate.equals("null")) {
			holder.createDateTV.setText(createDate);
		} else {
			holder.createDateTV.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return mBundleReports.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView farmerNameTV;
		TextView rateLitreTV;
		TextView fatTV;
		TextView snfTV;
		TextView farmerRateTV;
		TextView quantityTV;
		TextView totalPriceTV;
		TextView createDateTV;
		
		MyViewHolder(View itemView) {
			super(itemView);
			
			// Each view is looked up once when the holder is created, and each bind reuses these
			// references.
			farmerNameTV = (TextView) itemView.findViewById(R.id.bundle_report_farmer_name);
			rateLitreTV = (TextView) itemView.findViewById(R.id.bundle_report_rate_ltr);
			fatTV = (TextView) itemView.findViewById(R.id.bundle_report_fat);
			snfTV = (TextView) itemView.findViewById(R.id.bundle_report_snf);
			farmerRateTV = (TextView) itemView.findViewById(R.id.bundle_report_farmer_rate);
			quantityTV = (TextView) itemView.findViewById(R.id.bundle_report_quantity);
			totalPriceTV = (TextView) itemView.findViewById(R.id.bundle_total_price);
			createDateTV = (TextView) itemView.findViewById(R.id.bundle_report_create_date);
		}
		
		public void onClick(View v) {

		}
	}
}
