/*
 * Shows a paged list of buyer records in a RecyclerView, where a null entry in the list is drawn
 * as a loading spinner row instead of a buyer. The constructor attaches a scroll listener to the
 * given RecyclerView. When the last visible row comes within VISIBLE_THRESHOLD of the end, that
 * listener asks the OnLoadMoreListener for more data and then sets isLoading, so no further
 * request fires until the caller calls setLoaded. Each buyer row has edit and delete buttons: edit
 * starts AdminEditBuyerActivity with the buyer's fields as intent extras, and delete opens
 * AdminBuyerDeleteDialog, handing it the same list and this adapter. The list is held by
 * reference, so item count and view types follow whatever the caller puts in it.
 */
package com.fenlazo.humblecows.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminEditBuyerActivity;
import com.fenlazo.humblecows.dialogs.AdminBuyerDeleteDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.pojo.AdminBuyer;
import com.fenlazo.humblecows.storage.MySharedPreferences;

import java.util.List;

public class AdminBuyersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdminMachinesAdapter";

    private Context mContext;
    private List<AdminBuyer> mBuyersList;
    private OnLoadMoreListener mOnLoadMoreListener;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * Gate for load-more requests: false at start, set to true once the threshold is crossed, and
     * back to false only through setLoaded.
     */
    private boolean isLoading;

    /**
     * The view type is chosen per position by getItemViewType: a null list entry gives
     * VIEW_TYPE_LOADING, and any other entry gives VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private MySharedPreferences mSp;
    private ProgressDialog mPd;

    /**
     * The RecyclerView must already have a LinearLayoutManager set, because the cast below throws
     * ClassCastException otherwise. The context must be an Activity for the delete dialog to open.
     */
    public AdminBuyersListAdapter(Context context, List<AdminBuyer> list, RecyclerView recyclerView) {
        this.mContext = context;
        this.mBuyersList = list;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.d(TAG, "onScrolled: last visible item = " + lastVisibleItemPosition);

                // Example: with 20 items and the last visible position 15, 20 <= 15 + 5 holds and
                // a load is triggered. With the last visible position 14, 20 <= 19 fails and
                // nothing happens.
                if(!isLoading &&
                        totalItemCount <= (lastVisibleItemPosition + VISIBLE_THRESHOLD)) {

                    // Skipped when no listener has been set yet or the list is empty, so an empty
                    // first page does not ask for a next page.
                    if(mOnLoadMoreListener != null && !mBuyersList.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }

                    // Set whether or not the listener ran, so later scroll events do nothing until
                    // setLoaded clears the flag.
                    isLoading = true;
                }

            }
        });
    }

    /**
     * May be called after construction. Until a listener is set, crossing the threshold only sets
     * isLoading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        this.mOnLoadMoreListener = listener;
        Log.d(TAG, "setOnLoadMoreListener: on load more listener = " + mOnLoadMoreListener);
    }

    /**
     * Holds the views of one buyer row and handles clicks on both of its buttons. Which buyer a
     * click belongs to is looked up at click time, not fixed when the row is bound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView buyerNameTV;
        TextView buyerContactTV;
        TextView buyerAddressOneTV;
        TextView buyerAddressTwoTV;
        TextView buyerStateTV;
        TextView buyerStateCodeTV;
        TextView buyerGstinTV;
        TextView buyerAccountNoTV;
        TextView buyerIfscCodeTV;
        TextView buyerBankNameTV;
        TextView buyerBankBranchTV;
        TextView buyerCreateDateTV;

        ImageButton buyerEditBtn;
        ImageButton buyerDeleteBtn;

        MyViewHolder(View itemView) {
            super(itemView);
            buyerNameTV = (TextView) itemView.findViewById(R.id.buyer_name);
            buyerContactTV = (TextView) itemView.findViewById(R.id.buyer_contact);
            buyerAddressOneTV = (TextView) itemView.findViewById(R.id.buyer_address_1);
            buyerAddressTwoTV = (TextView) itemView.findViewById(R.id.buyer_address_2);
            buyerStateTV = (TextView) itemView.findViewById(R.id.buyer_state);
            buyerStateCodeTV = (TextView) itemView.findViewById(R.id.buyer_state_code);
            buyerGstinTV = (TextView) itemView.findViewById(R.id.buyer_gstin);
            buyerAccountNoTV = (TextView) itemView.findViewById(R.id.buyer_account_no);
            buyerIfscCodeTV = (TextView) itemView.findViewById(R.id.buyer_ifsc_code);
            buyerBankNameTV = (TextView) itemView.findViewById(R.id.buyer_bank_name);
            buyerBankBranchTV = (TextView) itemView.findViewById(R.id.buyer_bank_branch);
            buyerCreateDateTV = (TextView) itemView.findViewById(R.id.buyer_created_at);

            buyerEditBtn = (ImageButton) itemView.findViewById(R.id.edit);
            buyerDeleteBtn = (ImageButton) itemView.findViewById(R.id.delete);

            buyerEditBtn.setOnClickListener(this);
            buyerDeleteBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the row's current position when the click happens, so a row whose data changed
            // since binding still maps to the right list entry.
            int position = getAdapterPosition();
            final AdminBuyer buyer = mBuyersList.get(position);
            // The same listener serves both buttons, so the clicked view's id decides between
            // editing and deleting.
            if(view.getId() == buyerEditBtn.getId()) {
                Log.d(TAG, "onClick: fat rate = " + buyer.getFatRate());
                Log.d(TAG, "onClick: snf rate = " + buyer.getSnfRate());
                Log.d(TAG, "onClick: start date = " + buyer.getTime());
                Log.d(TAG, "onClick: expiry date = " + buyer.getTime());
                Intent intent = new Intent(mContext, AdminEditBuyerActivity.class);
                intent.putExtra("buyer_id", buyer.getId());
                intent.putExtra("buyer_name", buyer.getPartyName());
                intent.putExtra("address1", buyer.getAddress1());
                intent.putExtra("address2", buyer.getAddress2());
                intent.putExtra("state", buyer.getState());
                intent.putExtra("state_code", buyer.getStateCode());
                intent.putExtra("gstin", buyer.getGst());
                intent.putExtra("account_no", buyer.getAccountNumber());
                intent.putExtra("bank_name", buyer.getBankName());
                intent.putExtra("ifsc_code", buyer.getIfscCode());
                intent.putExtra("bank_branch", buyer.getBankBranch());
                intent.putExtra("contact", buyer.getContact());
                intent.putExtra("fat_rate", buyer.getFatRate());
                intent.putExtra("snf_rate", buyer.getSnfRate());
                intent.putExtra("start_date", buyer.getTime());
                intent.putExtra("expiry_date", buyer.getTime());
                mContext.startActivity(intent);
            }else if(view.getId() == buyerDeleteBtn.getId()) {
                showDeleteDialog(buyer);
            }
        }
    }

    /**
     * mContext is cast to Activity here, so constructing the adapter with a non-Activity context
     * fails on the first delete. The dialog gets the shared list and this adapter.
     */
    private void showDeleteDialog(AdminBuyer buyer) {
        AdminBuyerDeleteDialog deleteDialog = new AdminBuyerDeleteDialog((Activity) mContext,
                buyer, mBuyersList, this);
        // A transparent window background leaves only the dialog's own layout visible, without the
        // default window frame.
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two constants leads to null being returned.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.admin_buyer_item, parent, false);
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
        // The holder's class, set up in onCreateViewHolder from getItemViewType, tells a buyer row
        // from the loading row.
        if (holder instanceof MyViewHolder) {
            AdminBuyer buyer = mBuyersList.get(position);
            MyViewHolder buyersViewHolder = (MyViewHolder) holder;
            String buyerContact = buyer.getContact();
            // These optional fields show empty when they are Java null or the literal text
            // "null", in any letter case, so a reused row keeps nothing of the buyer before.
            if (null != buyerContact && !buyerContact.equalsIgnoreCase("null")) {
                buyersViewHolder.buyerContactTV.setText(buyerContact);
            } else {
                buyersViewHolder.buyerContactTV.setText("");
            }
            String buyerAccountNo = buyer.getAccountNumber();
            if (null != buyerAccountNo && !buyerAccountNo.equalsIgnoreCase("null")) {
                buyersViewHolder.buyerAccountNoTV.setText(buyerAccountNo);
            } else {
                buyersViewHolder.buyerAccountNoTV.setText("");
            }
            String buyerBankName = buyer.getBankName();
            if (null != buyerBankName && !buyerBankName.equalsIgnoreCase("null")) {
                buyersViewHolder.buyerBankNameTV.setText(buyerBankName);
            } else {
                buyersViewHolder.buyerBankNameTV.setText("");
            }
            String buyerIfscCode = buyer.getIfscCode();
            if (null != buyerIfscCode && !buyerIfscCode.equalsIgnoreCase("null")) {
                buyersViewHolder.buyerIfscCodeTV.setText(buyerIfscCode);
            } else {
                buyersViewHolder.buyerIfscCodeTV.setText("");
            }
            String buyerBankBranch = buyer.getBankBranch();
            if (null != buyerBankBranch && !buyerBankBranch.equalsIgnoreCase("null")) {
                buyersViewHolder.buyerBankBranchTV.setText(buyerBankBranch);
            } else {
                buyersViewHolder.buyerBankBranchTV.setText("");
            }
            // These fields are set straight from the buyer with no filtering, unlike the optional
            // fields above.
            buyersViewHolder.buyerNameTV.setText(buyer.getPartyName());
            buyersViewHolder.buyerStateTV.setText(buyer.getState());
            buyersViewHolder.buyerStateCodeTV.setText(buyer.getStateCode());
            buyersViewHolder.buyerGstinTV.setText(buyer.getGst());
            buyersViewHolder.buyerCreateDateTV.setText(buyer.getCreateDate());
            buyersViewHolder.buyerAddressOneTV.setText(buyer.getAddress1());
            buyersViewHolder.buyerAddressTwoTV.setText(buyer.getAddress2());
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row has no data of its own; it only runs the spinner in indeterminate
            // mode.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null placeholder entries, so the loading row takes up a position
        // like a buyer.
        return mBuyersList.size();
    }

    /**
     * Clears the gate so the next scroll past the threshold can request again. Without this call,
     * no further load-more requests are made.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the spot where the loading row is shown.
        return mBuyersList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.loading_pb);
            // Tints the spinner with colorPrimary by multiplying its drawable's colors.
            progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources()
                    .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
}
