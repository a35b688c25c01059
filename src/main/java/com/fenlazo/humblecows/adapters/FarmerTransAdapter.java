package com.fenlazo.humblecows.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.TransactionDetailActivity;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.pojo.FarmerTransactionPojo;

import java.util.List;

/**
 * Lists the farmer's payment periods (FarmerTransHistoryActivity). A null item is drawn as the
 * loading row. When the user scrolls to the end it asks the listener for more, once, and asks
 * again only after the list has received new rows: the adapter unlatches itself when rows are
 * added. Removing the loading row does not unlatch it, so reaching the end of the last page does
 * not ask again and again. A tap on a row opens the period's detail.
 */
public class FarmerTransAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    /** How many rows from the end the last visible row may be when more are asked for. */
    private static final int VISIBLE_THRESHOLD = 1;

    private final Context mContext;
    private final List<FarmerTransactionPojo> mTransactions;
    private OnLoadMoreListener mOnLoadMoreListener;

    /** Set when more rows have been asked for; cleared when rows arrive. */
    private boolean isLoading;

    /**
     * The RecyclerView must already have a LinearLayoutManager. The context must be an Activity,
     * as rows start the detail screen from it.
     */
    public FarmerTransAdapter(Context context, List<FarmerTransactionPojo> transactions, RecyclerView recyclerView) {
        mContext = context;
        mTransactions = transactions;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && !mTransactions.isEmpty() && mOnLoadMoreListener != null
                        && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    isLoading = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });

        // The owner adds each page with notifyDataSetChanged (or an insert): new rows unlatch the
        // scroll listener. The insert of the loading row (a null) does not.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                isLoading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                for (int i = positionStart; i < positionStart + itemCount && i < mTransactions.size(); i++) {
                    if (mTransactions.get(i) != null) {
                        isLoading = false;
                        return;
                    }
                }
            }
        });
    }

    /** May be set, or set again, at any time; until then reaching the end asks nothing. */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mTransactions.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return new TransViewHolder(inflater.inflate(R.layout.farmer_trans_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransViewHolder) {
            FarmerTransactionPojo pojo = mTransactions.get(position);
            TransViewHolder h = (TransViewHolder) holder;
            h.periodTV.setText(mContext.getString(R.string.farmer_period_range, pojo.getStartDate(), pojo.getEndDate()));
            h.machineIdTV.setText(pojo.getMachineId());
            h.farmerCodeTV.setText(pojo.getFarmerCode());
            h.createdAtTV.setText(pojo.getCreatedAt());
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the null loading item too, while there is one.
        return mTransactions.size();
    }

    class TransViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView periodTV, machineIdTV, farmerCodeTV, createdAtTV;

        TransViewHolder(View itemView) {
            super(itemView);
            periodTV = itemView.findViewById(R.id.farmer_trans_period);
            machineIdTV = itemView.findViewById(R.id.farmer_trans_machine_id);
            farmerCodeTV = itemView.findViewById(R.id.farmer_trans_farmer_code);
            createdAtTV = itemView.findViewById(R.id.farmer_trans_created_at);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position at click time, so the period opened is the one the row shows now.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || mTransactions.get(position) == null) {
                return;
            }
            Intent intent = new Intent(mContext, TransactionDetailActivity.class);
            intent.putExtra("id", mTransactions.get(position).getId());
            mContext.startActivity(intent);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loading_pb);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
}
