/*
 * Feeds a RecyclerView with admin machine rows, one per AdminMachine, each showing name, code,
 * location and a master label, with Rates, Delete and Edit buttons. A null entry in the shared
 * list stands for a loading row with a spinner. The constructor adds a scroll listener that asks
 * the OnLoadMoreListener for more data near the end of the list, then blocks further requests
 * until setLoaded is called. Row clicks open the rates screen, or hand the machine, the list and
 * this adapter to an edit or delete dialog. A detail request fetches one machine over Volley and
 * shows it in a detail dialog.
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
import android.widget.Button;
import android.widget.ImageButton;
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
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AdminMachineRatesActivity;
import com.fenlazo.humblecows.dialogs.AdminEditMachineDialog;
import com.fenlazo.humblecows.dialogs.AdminMachineDeleteDialog;
import com.fenlazo.humblecows.dialogs.MachineDetailDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminMachinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdminMachinesAdapter";
    private Context mContext;
    /**
     * The caller's own list, held by reference and handed on to the edit and delete dialogs. A
     * null element marks the loading row.
     */
    private List<AdminMachine> mMachines;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set once a load is triggered and cleared only by setLoaded, so a run of scroll events causes
     * at most one load request.
     */
    private boolean isLoading;
    /**
     * How close the last visible row may come to the end before a load starts. With 20 items, a
     * load fires once the last visible position reaches 15.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private MySharedPreferences mSp;
    /**
     * One progress dialog, reused for every detail request.
     */
    private ProgressDialog mPd;

    public AdminMachinesAdapter(Context context,
                                final List<AdminMachine> machines, RecyclerView
                                        recyclerView) {
        this.mContext = context;
        mMachines = machines;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        // The RecyclerView must already have a LinearLayoutManager (or a subclass) when this
        // constructor runs. Any other manager fails this cast, and a missing one leaves null for
        // the scroll listener to call into.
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

                // Example: 20 items with last visible position 15 gives 20 <= 20, so a load
                // starts. At position 14 it gives 20 <= 19, so nothing happens.
                if (!isLoading && (totalItemCount <= (lastVisibleItemPosition
                        + VISIBLE_THRESHOLD))) {
                    // An empty list gets no callback, so the first page must be loaded some other
                    // way.
                    if (mOnLoadMoreListener != null && !mMachines.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // This runs whether or not the listener was called, so only setLoaded lets a
                    // later scroll trigger again.
                    isLoading = true;
                }

            }
        });
    }


    /**
     * The scroll listener reads this field on every scroll, so the listener can be set after
     * construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
        Log.d(TAG, "setOnLoadMoreListener: on load more listener = " +
                mOnLoadMoreListener);
    }

    /**
     * mContext must be an AdminHomeActivity, or the cast throws ClassCastException.
     */
    private void showEditDialog(AdminMachine machine) {
        AdminEditMachineDialog dialog = new AdminEditMachineDialog((AdminHomeActivity)
                mContext, machine,
                mMachines, this);
        // A transparent window background means only the dialog's own layout is drawn, without the
        // default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Here any Activity is enough for the cast.
     */
    private void showDeleteMachineDialog(AdminMachine machine) {
        AdminMachineDeleteDialog dialog = new AdminMachineDeleteDialog((Activity)
                mContext, machine,
                mMachines, this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Loads one machine by id and opens the detail dialog with its fields. The progress dialog is
     * shown first and dismissed on every exit: no network, success, or Volley error.
     */
    private void agentMachineDetailApi(final String machineId) {
        mPd.show();
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, "No internet", Toast.LENGTH_SHORT)
                    .show();
            mPd.dismiss();
            return;
        }

        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        // The id is appended as-is to the endpoint base.
        String url = EndPoints.AGENT_MACHINE_DETAIL +
                machineId;

        StringRequest stringRequest = new StringRequest(Request.Method
                .GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPd.dismiss();
                        Log.d(TAG, "onResponse: machine detail response = " +
                                response);

                        try {
                            JSONObject mainObj = new JSONObject(response);
                            JSONObject data = mainObj.getJSONObject("data");
                            String machineName = data.getString("machine_name");
                            String machineCode = data.getString("machine_code");
                            String location = data.getString("location");
                            // The case "null" covers the text that getString returns for a JSON
                            // null. For example, is_master null reads "Normal", "y" reads
                            // "Master", and any other value, such as "Y", gives an empty role.
                            String role = data.getString("is_master");
                            switch (role) {
                                case "null":
                                    role = "Normal";
                                    break;
                                case "y":
                                    role = "Master";
                                    break;
                                default:
                                    role = "";
                                    break;
                            }

                            showMachineDetailDialog(machineId, machineName,
                                    machineCode, location, role);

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
        })
        {
            @Override
            public Map<String, String> getHeaders()  {
                Map<String, String> headers = new HashMap<>();
                headers.put(mContext.getString(R.string
                        .authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 30-second timeout with one retry gives at most two tries. With the default multiplier
        // of 1, the second try's timeout grows to 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void showMachineDetailDialog(String machineId, String
            machineName, String machineCode, String location, String role) {

        MachineDetailDialog dialog = new MachineDetailDialog((Activity)
                mContext, machineId,
                machineName, machineCode, location, role);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // This stays null for any view type other than the two that getItemViewType produces.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R
                            .layout.admin_machine_item,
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
        // The holder's class picks the branch. A null item always gets a LoadingViewHolder,
        // because of getItemViewType.
        if (holder instanceof MyViewHolder) {
            AdminMachine machine = mMachines.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.machineNameTV.setText(machine.getMachineName());
            viewHolder.machineCodeTV.setText(machine.getMachineCode());
            viewHolder.machineLocTV.setText(machine.getLocation());
            // getIsMaster must not be null. Role text is Master for master machines ("y" in any
            // case) and empty for the others.
            if (machine.getIsMaster().equalsIgnoreCase("y")) {
                viewHolder.machineRoleTV.setText(mContext.getString(R
                        .string.master));
            } else {
                viewHolder.machineRoleTV.setText("");
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            viewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mMachines.size();
    }

    /**
     * The owner must call this once a load has finished. Until then, scrolling never calls
     * onLoadMore again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row. Any other entry is a machine row.
        return mMachines.get(position) == null ? VIEW_TYPE_LOADING :
                VIEW_TYPE_ITEM;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView machineNameTV, machineCodeTV, machineLocTV, machineRoleTV;
        Button viewRatesBtn;
        ImageButton deleteBtn, editBtn;

        MyViewHolder(View itemView) {
            super(itemView);

            machineNameTV = (TextView) itemView.findViewById(R
                    .id.machine_name);
            machineCodeTV = (TextView) itemView.findViewById(R
                    .id.machine_code);
            machineLocTV = (TextView) itemView.findViewById(R
                    .id.machine_location);
            machineRoleTV = (TextView) itemView.findViewById(R
                    .id.machine_role);
            viewRatesBtn = (Button) itemView.findViewById(R.id.view_rates);
            deleteBtn = (ImageButton) itemView.findViewById(R.id.delete);
            editBtn = (ImageButton) itemView.findViewById(R.id.edit);

            viewRatesBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            editBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row being removed or changed has no position, and nothing to act on.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AdminMachine machine = mMachines.get(position);

            // The holder is the only listener on its three buttons, so the clicked view's id
            // decides the action.
            if (v.getId() == viewRatesBtn.getId()) {
                // The rates screen receives the machine id under the key "machine_id".
                Intent i = new Intent(mContext, AdminMachineRatesActivity.class);
                i.putExtra("machine_id", machine.getId());
                mContext.startActivity(i);

            } else if (v.getId() == deleteBtn.getId()) {
                showDeleteMachineDialog(machine);

            } else if (v.getId() == editBtn.getId()) {
                showEditDialog(machine);
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            // MULTIPLY tints the spinner drawable with colorPrimary.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

}
