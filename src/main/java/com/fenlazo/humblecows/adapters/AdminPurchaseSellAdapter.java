/*
 * Binds monthly totals to RecyclerView rows. Each row shows a total price and a quantity, both
 * formatted by Util.indianCurrencyFormat, and a label made from the month name and year name. The
 * list is held by reference and read on each bind, so the caller's changes show once the adapter
 * is notified of them.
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
import com.fenlazo.humblecows.pojo.AdminPurchaseSell;
import com.fenlazo.humblecows.utils.Util;

import java.util.List;

public class AdminPurchaseSellAdapter extends RecyclerView.Adapter<AdminPurchaseSellAdapter.MyViewHolder> {
	
	private static final String TAG = "AdminPurchaseSellAdapte";
	
	private Context mContext;
	/**
	 * Held by reference, so the caller's list is what getItemCount and binding read.
	 */
	private List<AdminPurchaseSell> mPurchaseSells;

	public AdminPurchaseSellAdapter(Context context, List<AdminPurchaseSell> purchaseSells) {
		this.mContext = context;
		this.mPurchaseSells = purchaseSells;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.admin_milk_report_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder: position = " + position);
		// Each row is read again on every bind, because a recycled holder may have shown another
		// entry before.
		AdminPurchaseSell adminPurchaseSell = mPurchaseSells.get(position);
		String totalPrice = adminPurchaseSell.getTotalPrice();
		String quantity = adminPurchaseSell.getQuantity();
		String monthName = adminPurchaseSell.getMonthName();
		String yearName = adminPurchaseSell.getYearName();

		holder.totalPriceTV.setText(Util.indianCurrencyFormat(totalPrice));
		holder.quantityTV.setText(Util.indianCurrencyFormat(quantity));
		// The month name and year name are joined by a single space, in that order, and shown as
		// given.
		holder.dateTV.setText(monthName + " " + yearName);
	}

	@Override
	public int getItemCount() {
		return mPurchaseSells.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView totalPriceTV;
		TextView quantityTV;
		TextView dateTV;

		MyViewHolder(View itemView) {
			super(itemView);
			totalPriceTV = (TextView) itemView.findViewById(R.id.milk_total_price);
			quantityTV = (TextView) itemView.findViewById(R.id.milk_quantity);
			dateTV = (TextView) itemView.findViewById(R.id.milk_date);
		}

		@Override
		public void onClick(View v) {

		}
	}
}
