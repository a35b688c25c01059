/*
 * Shows profit-and-loss entries in a RecyclerView that pages in more data as the user scrolls. A
 * null entry in the list is drawn as a loading row, and a scroll listener calls the owner's
 * OnLoadMoreListener when the last visible row nears the end. The owner then adds entries to the
 * same list it passed in and calls setLoaded, which lets the next scroll start another load. Each
 * row's details button opens a dialog with that entry's figures, each formatted by
 * Util.indianCurrencyFormat. A separate path fetches one machine's details over Volley with the
 * stored api key and shows them in a dialog, with a progress dialog up while the request runs.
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
import android.widget.Button;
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
import com.fenlazo.humblecows.activities.AdminProfitLossActivity;
import com.fenlazo.humblecows.dialogs.AdminProfitLossDetailsDialog;
import com.fenlazo.humblecows.dialogs.MachineDetailDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProfitLoss;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminProfitLossAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final String TAG = "AdminProfitLossAdapter";
	/**
	 * How close to the end the last visible row may be before a load is asked for. For example,
	 * with 20 rows and a last visible position of 15, 15 + 5 = 20 and 20 <= 20, so a load starts.
	 */
	private static final int VISIBLE_THRESHOLD = 5;
	
	private Context mContext;
	private ProgressDialog mPd;
	/**
	 * Held by reference, not copied, so the caller's additions and removals are what getItemCount
	 * and binding read. A null element stands for a loading row.
	 */
	private List<AdminProfitLoss> mProfitLossList;

	private MySharedPreferences mSp;

	/**
	 * The two values getItemViewType returns and onCreateViewHolder switches on.
	 */
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_LOADING = 1;
	
	/**
	 * Set as soon as the end is reached and cleared only by setLoaded, so each page triggers at
	 * most one onLoadMore call however many scroll events follow.
	 */
	private boolean isLoading;
	private OnLoadMoreListener mOnLoadMoreListener;

	public AdminProfitLossAdapter(Context context,
							List<AdminProfitLoss> profitList,
							RecyclerView recyclerView) {
		this.mContext = context;
		this.mProfitLossList = profitList;

		mSp = MySharedPreferences.getInstance(mContext);
		// One progress dialog is built here and reused by every machine-detail request. It belongs
		// to mContext, which is later cast to Activity.
		mPd = new ProgressDialog(mContext);
		mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

		// The RecyclerView must already have a LinearLayoutManager when this constructor runs.
		// Another manager type fails this cast, and a missing one fails later in onScrolled.
		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int totalItemCount = linearLayoutManager.getItemCount();
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

				Log.d(TAG, "onScrolled: last visible item = " + lastVisibleItem);

				// Nothing is checked while a load is pending, so scroll events during a load add
				// no requests.
				if(!isLoading) {
					if(totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
						// With no listener or an empty list, no call is made, but isLoading is
						// still set below, so no further call happens until setLoaded runs.
						if(mOnLoadMoreListener != null && !mProfitLossList.isEmpty()) {
							mOnLoadMoreListener.onLoadMore();
						}
						isLoading = true;
					}
				}
			}
		});
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
		Log.d(TAG, "setOnLoadMoreListener: on load more listener = " + mOnLoadMoreListener);
	}
	
	/**
	 * Fetches one machine's details and shows them in MachineDetailDialog. The progress dialog is
	 * shown first and dismissed on each exit: no network, a response or an error.
	 */
	private void agentMachineDetailApi(final String machineId) {
		mPd.show();

		if(!NetworkUtil.isNetworkAvailable()) {
			Toast.makeText(mContext,  "No internet", Toast.LENGTH_SHORT).show();
			mPd.dismiss();
			return;
		}

		RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();
		// The machine id is appended straight onto the endpoint path with no separator or
		// encoding.
		String url = EndPoints.AGENT_MACHINE_DETAIL + machineId;
		StringRequest request = new StringRequest(Request.Method.GET,
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mPd.dismiss();

							Log.d(TAG, "onResponse: machine detail response = " + response);

							String nullValue = "null";
							String normalMachine = "Normal";
							String masterMachine = "Master";
							String masterStatus;

							try {
								JSONObject mainObj = new JSONObject(response);
								JSONObject dataObj = mainObj.getJSONObject("data");

								String machineName = dataObj.getString("machine_name");
								String machineCode = dataObj.getString("machine_code");
								String machineLocation = dataObj.getString("location");
								String machineMaster = dataObj.getString("is_master");

								masterStatus = machineMaster;

								// The is_master text maps as follows: the literal "null" (what
								// getString gives for a JSON null) becomes Normal, "y" becomes
								// Master, and anything else becomes empty. For example, "n" leaves
								// the status blank.
								if(masterStatus.equals(nullValue)) {
									masterStatus = normalMachine;
								} else {
									if(masterStatus.equals("y")) {
										masterStatus = masterMachine;
									} else {
										masterStatus = "";
									}
								}
								showMachineDetailDialog(machineId,
														machineName,
														machineCode,
														machineLocation,
														masterStatus);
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
				public Map<String, String> getHeaders() {
					Map<String, String> map = new HashMap<>();
					// The header name comes from a string resource and the value from the key
					// stored in preferences. It is built again for each attempt, so a changed key
					// applies to retries.
					map.put(mContext.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
					return map;
				}
		};
		// Allows 30 seconds per attempt, one retry and the default backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}
	
	private void showMachineDetailDialog(String id,
				String machineName,
				String code,
				String location,
				String masterStatus) {
		MachineDetailDialog dialog = new MachineDetailDialog((Activity) mContext,
				id,
				machineName,
				code,
				location,
				masterStatus);
		// A transparent window background means only the dialog's own layout is drawn, without the
		// default frame colour.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for a view type other than the two constants, which getItemViewType never
		// returns.
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		
		if(viewType == VIEW_TYPE_ITEM) {
			view = inflater.inflate(R.layout.admin_profit_loss_item, parent, false);
			viewHolder = new MyViewHolder(view);
		}
		else if(viewType == VIEW_TYPE_LOADING) {
			view = inflater.inflate(R.layout.item_loading, parent, false);
			viewHolder = new LoadingViewHolder(view);
		}
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof MyViewHolder) {
			// The list must still hold this position. Entries removed without a notify call make
			// this get fail.
			AdminProfitLoss adminProfitLoss = mProfitLossList.get(position);
			MyViewHolder myViewHolder = (MyViewHolder) holder;

			String fromDate = adminProfitLoss.getFromDate();
			String toDate = adminProfitLoss.getToDate();
			String quantityBought = adminProfitLoss.getQuantityBought();
			String quantitySold = adminProfitLoss.getQuantitySold();
			String profitOrLoss = adminProfitLoss.getProfitLoss();

			myViewHolder.fromDateTV.setText(fromDate);
			myViewHolder.toDateTV.setText(toDate);
			myViewHolder.quantityBoughtTV.setText(Util.indianCurrencyFormat(quantityBought));
			myViewHolder.quantitySoldTV.setText(Util.indianCurrencyFormat(quantitySold));
			myViewHolder.profitLossTV.setText(Util.indianCurrencyFormat(profitOrLoss));
		} else if(holder instanceof LoadingViewHolder) {
			((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		// The count includes null loading entries, so a loading row takes one position.
		return mProfitLossList.size();
	}
	
	/**
	 * The owner calls this once new entries are in place. Until then, the scroll listener requests
	 * no more.
	 */
	public void setLoaded() {
		isLoading = false;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry marks the loading row and any other entry is a normal item. This is the
		// only place the two are told apart.
		AdminProfitLoss adminProfitLoss = mProfitLossList.get(position);

		if(adminProfitLoss == null) {
			return VIEW_TYPE_LOADING;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView fromDateTV;
		TextView toDateTV;
		TextView quantityBoughtTV;
		TextView quantitySoldTV;
		TextView profitLossTV;
		Button detailsButton;
		
		MyViewHolder(View itemView) {
			super(itemView);
			
			fromDateTV = (TextView) itemView.findViewById(R.id.from_date);
			toDateTV = (TextView) itemView.findViewById(R.id.to_date);
			quantityBoughtTV = (TextView) itemView.findViewById(R.id.quantity_bought);
			quantitySoldTV = (TextView) itemView.findViewById(R.id.quantity_sold);
			profitLossTV = (TextView) itemView.findViewById(R.id.profit_loss);
			detailsButton = (Button) itemView.findViewById(R.id.view_details);
			
			detailsButton.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// The adapter position is used to read the current entry from the list, since a
			// recycled holder may show a different entry than when it was bound.
			int position = getAdapterPosition();
			AdminProfitLoss adminProfitLoss = mProfitLossList.get(position);
			
			if(v.getId() == detailsButton.getId()) {
				String boughtFatKg = Util.indianCurrencyFormat(adminProfitLoss.getBoughtFatKg());
				String sellFatKg = Util.indianCurrencyFormat(adminProfitLoss.getSellFatKg());
				String incDecFat = Util.indianCurrencyFormat(adminProfitLoss.getIncDecFat());

				String boughtSnfKg = Util.indianCurrencyFormat(adminProfitLoss.getBoughtSnfKg());
				String sellSnfKg = Util.indianCurrencyFormat(adminProfitLoss.getSellSnfKg());
				String incDecSnf = Util.indianCurrencyFormat(adminProfitLoss.getIncDecSnf());

				String quantityBought = Util.indianCurrencyFormat(adminProfitLoss.getQuantityBought());
				String totalBoughtPrice = Util.indianCurrencyFormat(adminProfitLoss.getTotalBoughtPrice());
				String avgBoughtRate = Util.indianCurrencyFormat(adminProfitLoss.getBoughtAvgRate());

				String quantitySold = Util.indianCurrencyFormat(adminProfitLoss.getQuantitySold());
				String totalSoldPrice = Util.indianCurrencyFormat(adminProfitLoss.getTotalSoldPrice());
				String avgSellRate = Util.indianCurrencyFormat(adminProfitLoss.getAvgSellRate());
				
				String profitOrLoss = Util.indianCurrencyFormat(adminProfitLoss.getProfitLoss());
				// Opening the dialog requires mContext to be an AdminProfitLossActivity. Any other
				// context fails this cast when the button is tapped.
				AdminProfitLossDetailsDialog dialog = new AdminProfitLossDetailsDialog((AdminProfitLossActivity) mContext,
						boughtFatKg, sellFatKg, incDecFat, boughtSnfKg, sellSnfKg, incDecSnf,
						quantityBought, totalBoughtPrice, avgBoughtRate, quantitySold, totalSoldPrice, avgSellRate,
						profitOrLoss);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
			}
		}
	}
	
	class LoadingViewHolder extends RecyclerView.ViewHolder {

		ProgressBar progressBar;
		
		LoadingViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.loading_pb);
			// Tints the spinner with the primary colour by multiplying it over the default
			// drawable.
			progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources()
																.getColor(R.color.colorPrimary),
																PorterDuff.Mode.MULTIPLY);
		}
	}
}
