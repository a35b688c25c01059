/*
 * Lists milk bundles in a RecyclerView, each row showing agent name, quantity, average fat and
 * average SNF. Each of these values is blanked when it is the literal text "null". A row's details
 * button starts AgentBundleDetailsActivity with that bundle's id as an extra, so tapping a row
 * leads to its detail screen. The list is held by reference, and the adapter position at tap time
 * picks which bundle is opened.
 */
package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AgentBundleDetailsActivity;
import com.fenlazo.humblecows.pojo.Bundle;

import java.util.List;

public class BundlesAdapter extends RecyclerView.Adapter<BundlesAdapter.MyViewHolder> {
	
	private static final String TAG = "BundlesAdapter";
	
	private Context mContext;
	/**
	 * Held by reference, so the caller's list is what counts, binding and clicks read.
	 */
	private List<Bundle> mBundles;

	public BundlesAdapter(Context context, List<Bundle> bundleList) {
		this.mContext = context;
		this.mBundles = bundleList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.trans_bundle_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		Bundle bundle = mBundles.get(position);
		
		String agentName = bundle.getAgentName();
		String quantity = bundle.getQuantity();
		String avgFat = bundle.getAverageFat();
		String avgSnf = bundle.getAverageSnf();
		
		// Each field shows its value unless it is the literal text "null", which empties its
		// view, so a reused row shows nothing of the bundle it held before. All four values must
		// be non-null Strings.
		if(!agentName.equals("null")) {
			holder.agentNameTV.setText(agentName);
		} else {
			holder.agentNameTV.setText("");
		}
		
		if(!quantity.equals("null")) {
			holder.quantityTV.setText(quantity);
		} else {
			holder.quantityTV.setText("");
		}
		
		if(!avgFat.equals("null")) {
			holder.averageFatTV.setText(avgFat);
		} else {
			holder.averageFatTV.setText("");
		}
		
		if(!avgSnf.equals("null")) {
			holder.averageSnfTV.setText(avgSnf);
		} else {
			holder.averageSnfTV.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return mBundles.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView agentNameTV;
		TextView averageFatTV;
		TextView averageSnfTV;
		TextView quantityTV;
		Button detailsButton;
		
		MyViewHolder(View itemView) {
			super(itemView);
			
			agentNameTV = (TextView) itemView.findViewById(R.id.bundle_agent_name);
			averageFatTV = (TextView) itemView.findViewById(R.id.bundle_avg_fat);
			averageSnfTV = (TextView) itemView.findViewById(R.id.bundle_avg_snf);
			quantityTV = (TextView) itemView.findViewById(R.id.bundle_quantity);
			detailsButton = (Button) itemView.findViewById(R.id.bundle_details_button);
			
			detailsButton.setOnClickListener(this);
		}
		
		public void onClick(View v) {
			Log.d(TAG, "onClick: called");
			int position = getAdapterPosition();
			// A row being removed or changed has no position, and nothing to open.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			Bundle bundle = mBundles.get(position);
			
			// Only the details button has this holder registered as its listener, and this check
			// keeps other views from opening details.
			if(v.getId() == R.id.bundle_details_button) {
				String bId = bundle.getBundleId();
				Log.d(TAG, "onClick: id = " + bId);

				Intent i = new Intent(mContext, AgentBundleDetailsActivity.class);
				// The id travels under the key "ba_bundle_id", and the details activity must read
				// that same key.
				i.putExtra("ba_bundle_id", bId);
				// mContext should be an Activity. Starting an activity from another kind of
				// context without FLAG_ACTIVITY_NEW_TASK throws.
				mContext.startActivity(i);
			}
		}
	}
}
