/*
 * Binds milk report entries to RecyclerView rows. Fat, SNF and quantity pass through
 * Util.indianCurrencyFormat, while the time and shift are shown as given. The list is held by
 * reference and read on each bind, so entries the caller adds appear once the adapter is notified.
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
import com.fenlazo.humblecows.pojo.AdminReport;
import com.fenlazo.humblecows.utils.Util;

import java.util.List;

public class AdminReportsAdapter extends RecyclerView.Adapter<AdminReportsAdapter.MyViewHolder> {
	
	private static final String TAG = "AdminReportsAdapter";
	
	private Context mContext;
	/**
	 * Held by reference, so the caller's changes to this list are what the adapter counts and
	 * binds.
	 */
	private List<AdminReport> mReports;

	public AdminReportsAdapter(Context context, List<AdminReport> reportList) {
		this.mContext = context;
		this.mReports = reportList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.admin_report_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder: position = " + position);
		AdminReport adminReport = mReports.get(position);
		// Fat, SNF and quantity are formatted the same way as the other report screens' amounts,
		// while time and shift skip formatting.
		holder.fatTV.setText(Util.indianCurrencyFormat(adminReport.getFat()));
		holder.snfTV.setText(Util.indianCurrencyFormat(adminReport.getSnf()));
		holder.quantityTV.setText(Util.indianCurrencyFormat(adminReport.getQuantity()));
		holder.dateTV.setText(adminReport.getTime());
		holder.shiftTV.setText(adminReport.getShift());
	}

	@Override
	public int getItemCount() {
		return mReports.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView fatTV;
		TextView quantityTV;
		TextView snfTV;
		TextView dateTV;
		TextView shiftTV;

		MyViewHolder(View itemView) {
			super(itemView);

			fatTV = (TextView) itemView.findViewById(R.id.report_fat);
			quantityTV = (TextView) itemView.findViewById(R.id.report_quantity);
			snfTV = (TextView) itemView.findViewById(R.id.report_snf);
			dateTV = (TextView) itemView.findViewById(R.id.report_date);
			shiftTV = (TextView) itemView.findViewById(R.id.report_shift);
		}

		@Override
		public void onClick(View v) {

		}
	}
}
