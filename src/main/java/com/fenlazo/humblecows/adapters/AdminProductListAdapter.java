/*
 * Feeds a RecyclerView with admin product rows. Each row shows the name, the price and quantity
 * passed through Util.indianCurrencyFormat, the creation date and the location, with Edit and
 * Delete buttons. A null entry in the shared product list stands for a loading row with a spinner.
 * A scroll listener set up in the constructor asks the OnLoadMoreListener for more data once the
 * last visible row nears the end, then holds off further calls until setLoaded. Edit and Delete
 * hand the product, the list and this adapter to the matching dialog.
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.dialogs.AdminEditProductDialog;
import com.fenlazo.humblecows.dialogs.AdminProductDeleteDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.pojo.AdminProduct;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.Util;

import java.util.List;

public class AdminProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdminMachinesAdapter";
    private Context mContext;
    /**
     * The caller's list, held by reference and passed to both dialogs. A null element marks the
     * loading row.
     */
    private List<AdminProduct> mProductList;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Raised when a load is triggered and lowered only by setLoaded, so repeated scroll events
     * request at most one page at a time.
     */
    private boolean isLoading;
    /**
     * With 30 products, a load starts once the last visible position reaches 25.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private MySharedPreferences mSp;
    private ProgressDialog mPd;

    public AdminProductListAdapter(Context context,
                                   final List<AdminProduct> productList,
                                   RecyclerView recyclerView) {
        this.mContext = context;
        mProductList = productList;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        // The RecyclerView must already carry a LinearLayoutManager (or a subclass). Otherwise
        // this cast fails, or the scroll listener gets a null manager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager
                        .findLastVisibleItemPosition();
                Log.d(TAG, "onScrolled: last visible item = " +
                        lastVisibleItemPosition);

                // Example: 12 items with last visible position 7 gives 12 <= 12, which triggers.
                // Position 6 gives 12 <= 11, which does not.
                if (!isLoading && (totalItemCount <=
                        (lastVisibleItemPosition + VISIBLE_THRESHOLD))) {
                    // No callback is made for an empty list, so the first page has to arrive
                    // another way.
                    if (mOnLoadMoreListener != null && !mProductList.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is raised even when no callback ran, so only setLoaded re-enables
                    // loading.
                    isLoading = true;
                }
            }
        });
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
        Log.d(TAG, "setOnLoadMoreListener: on load more listener = " +
                mOnLoadMoreListener);
    }

    private void showEditDialog(AdminProduct product) {
        // This cast needs mContext to be an AdminHomeActivity, or it throws ClassCastException.
        AdminEditProductDialog dialog = new AdminEditProductDialog((AdminHomeActivity)
                mContext, product,
                mProductList, this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        dialog.show();
    }


    private void showDeleteDialog(AdminProduct product) {
        // Any Activity satisfies this cast.
        AdminProductDeleteDialog dialog = new AdminProductDeleteDialog((Activity)
                mContext, product,
                mProductList, this);
        // With a transparent window background, only the dialog's own layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // This remains null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R
                            .layout.admin_product_item,
                    parent, false);
            vh = new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R
                            .layout.item_loading,
                    parent, false);
            vh = new LoadingViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int
            position) {
        // The holder's class decides the branch. Null items reach here only as LoadingViewHolder,
        // through getItemViewType.
        if (holder instanceof MyViewHolder) {
            AdminProduct product = mProductList.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.productNameTV.setText(product.getName());
            // Price and quantity both go through the same formatter before display.
            viewHolder.productPriceTV.setText(Util
                    .indianCurrencyFormat
                    (product.getPrice()));
            viewHolder.productQuantityTV.setText(Util
                    .indianCurrencyFormat
                    (product.getQuantity()));
            viewHolder.productCreatedAtTV.setText(product
                    .getCreateDate());
            String location = product.getLocation();
            // The location may arrive as null or as the text "null". Either one empties the view,
            // so a reused row shows no location of the product before.
            if (location != null && !location.equalsIgnoreCase
                    ("null")) {
                viewHolder.productLocationTV.setText(location);
            } else {
                viewHolder.productLocationTV.setText("");
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            viewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    /**
     * The owner calls this when a page has finished loading. Until then, no further onLoadMore
     * call is made.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row. Any other entry is a product row.
        return mProductList.get(position) == null ? VIEW_TYPE_LOADING :
                VIEW_TYPE_ITEM;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView productNameTV, productPriceTV, productLocationTV,
                productCreatedAtTV, productQuantityTV;
        ImageButton productEditBtn, productDeleteBtn;

        MyViewHolder(View itemView) {
            super(itemView);
            productNameTV = (TextView) itemView.findViewById(R.id
                    .product_name);
            productPriceTV = (TextView) itemView.findViewById(R.id
                    .product_price);
            productLocationTV = (TextView) itemView.findViewById(R.id
                    .product_location);
            productCreatedAtTV = (TextView) itemView.findViewById(R.id
                    .product_created_at);
            productQuantityTV = (TextView) itemView.findViewById(R.id
                    .product_quantity);
            productEditBtn = (ImageButton) itemView.findViewById(R.id
                    .edit);
            productDeleteBtn = (ImageButton) itemView.findViewById(R.id
                    .delete);

            productEditBtn.setOnClickListener(this);
            productDeleteBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            AdminProduct product = mProductList.get(position);
            // The holder listens only on these two buttons, and the clicked view's id picks the
            // dialog.
            if (v.getId() == productEditBtn.getId()) {
                showEditDialog(product);
            } else if (v.getId() == productDeleteBtn.getId()) {
                showDeleteDialog(product);
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id
                    .loading_pb);
            // MULTIPLY tints the spinner drawable with colorPrimary.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color
                            .colorPrimary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }


}
