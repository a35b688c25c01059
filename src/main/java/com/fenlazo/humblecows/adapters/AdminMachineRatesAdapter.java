/*
 * Shows milk-rate records in a RecyclerView, one row per list entry. Each row lists the rate name
 * and, for cow and buffalo, the minimum and maximum fat and the fat and SNF prices. Its edit
 * button starts AdminEditRateActivity and passes the whole rate record as intent extras, including
 * cut-offs, deductions, SNF ranges, can price and incentive price that the row itself does not
 * display. The list is held by reference, so changes to it show up once the caller notifies the
 * adapter.
 */
package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminEditRateActivity;
import com.fenlazo.humblecows.pojo.AdminMachineRate;

import java.util.List;

public class AdminMachineRatesAdapter
		extends RecyclerView.Adapter<AdminMachineRatesAdapter.MyViewHolder> {

	private static final String TAG = "AdminPurchaseSellAdapte";
	private List<AdminMachineRate> mMachineRates;
	private Context mContext;

	/**
	 * The list is not copied; this adapter and its caller share the same list object.
	 */
	public AdminMachineRatesAdapter(Context mContext, List<AdminMachineRate> list) {
		this.mContext = mContext;
		this.mMachineRates = list;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// There is a single row layout; the viewType argument is ignored because no other type
		// exists.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.admin_machine_rate_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder: position = " + position);
		// Every position is a real rate; unlike a paged list, no null placeholder entries are
		// expected here.
		AdminMachineRate rate = mMachineRates.get(position);
		holder.rateNameTV.setText(rate.getRateName());
		holder.cowMinFatTV.setText(rate.getCowMinFat());
		holder.cowMaxFatTV.setText(rate.getCowMaxFat());
		holder.cowSnfPriceTV.setText(rate.getCowSnfPrice());
		holder.cowFatPriceTV.setText(rate.getCowFatPrice());
		holder.buffaloMinFatTV.setText(rate.getBuffaloMinFat());
		holder.buffaloMaxFatTV.setText(rate.getBuffaloMaxFat());
		holder.buffaloSnfPriceTV.setText(rate.getBuffaloSnfPrice());
		holder.buffaloFatPriceTV.setText(rate.getBuffaloFatPrice());
	}

	@Override
	public int getItemCount() {
		return mMachineRates.size();
	}

	/**
	 * Holds the views of one rate row. The edit button's click is resolved to a rate through the
	 * row's position at click time.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView rateNameTV;
		TextView cowMinFatTV;
		TextView cowMaxFatTV;
		TextView cowFatPriceTV;
		TextView cowSnfPriceTV;
		TextView buffaloMinFatTV;
		TextView buffaloMaxFatTV;
		TextView buffaloFatPriceTV;
		TextView buffaloSnfPriceTV;

		ImageButton editBtn;

		MyViewHolder(View itemView) {
			super(itemView);

			rateNameTV = itemView.findViewById(R.id.rate_name);
			cowMinFatTV = itemView.findViewById(R.id.cow_min_fat);
			cowMaxFatTV = itemView.findViewById(R.id.cow_max_fat);
			cowFatPriceTV = itemView.findViewById(R.id.cow_fat_price);
			cowSnfPriceTV = itemView.findViewById(R.id.cow_snf_price);
			buffaloMinFatTV = itemView.findViewById(R.id.buffalo_min_fat);
			buffaloMaxFatTV = itemView.findViewById(R.id.buffalo_max_fat);
			buffaloFatPriceTV = itemView.findViewById(R.id.buffalo_fat_price);
			buffaloSnfPriceTV = itemView.findViewById(R.id.buffalo_snf_price);

			editBtn = itemView.findViewById(R.id.rate_edit);

			editBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The current position is used, so the rate looked up matches the row even after the
			// list has shifted since binding.
			int position = getAdapterPosition();
			final AdminMachineRate rate = mMachineRates.get(position);
			Log.d(TAG, "onClick: vendor id = " + rate.getVendorId());
			// editBtn is the only view with this listener, so the id check always passes for
			// clicks coming from this row.
			if(view.getId() == editBtn.getId()) {
				// Sends many more values than the row displays: cut-offs, deductions, SNF ranges,
				// dates, can price and incentive price all come from the rate object.
				Intent intent = new Intent(mContext, AdminEditRateActivity.class);
				intent.putExtra("rate_id", rate.getVendorId());
				intent.putExtra("rate_name", rate.getRateName());
				intent.putExtra("start_date", rate.getStartDate());
				intent.putExtra("expiry_date", rate.getExpiryDate());
				intent.putExtra("cow_min_fat", rate.getCowMinFat());
				intent.putExtra("cow_max_fat", rate.getCowMaxFat());
				intent.putExtra("cow_fat_price", rate.getCowFatPrice());
				intent.putExtra("cow_fat_cut_off", rate.getCowFatCutOff());
				intent.putExtra("cow_fat_deduction", rate.getCowFatDeduction());
				intent.putExtra("cow_min_snf", rate.getCowMinSnf());
				intent.putExtra("cow_max_snf", rate.getCowMaxSnf());
				intent.putExtra("cow_snf_price", rate.getCowSnfPrice());
				intent.putExtra("cow_snf_cut_off", rate.getCowSnfCutOff());
				intent.putExtra("cow_snf_deduction", rate.getCowSnfDeduction());
				intent.putExtra("buffalo_min_fat", rate.getBuffaloMinFat());
				intent.putExtra("buffalo_max_fat", rate.getBuffaloMaxFat());
				intent.putExtra("buffalo_fat_price",	rate.getBuffaloFatPrice());
				intent.putExtra("buffalo_fat_cut_off", rate.getBuffaloFatCutOff());
				intent.putExtra("buffalo_fat_deduction", rate.getBuffaloFatDeduction());
				intent.putExtra("buffalo_min_snf", rate.getBuffaloMinSnf());
				intent.putExtra("buffalo_max_snf", rate.getBuffaloMaxSnf());
				intent.putExtra("buffalo_snf_price", rate.getBuffaloSnfPrice());
				intent.putExtra("buffalo_snf_cut_off", rate.getBuffaloSnfCutOff());
				intent.putExtra("buffalo_snf_deduction", rate.getBuffaloSnfDeduction());
				intent.putExtra("can_price", rate.getCanPrice());
				intent.putExtra("incentive_price", rate.getIncentivePrice());
				mContext.startActivity(intent);
			}
		}
	}
}
