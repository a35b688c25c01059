/*
 * Shows a paged list of the agent's machines: a null entry becomes a spinner row and every other
 * entry becomes a row with name, code and location. A scroll listener calls the OnLoadMoreListener
 * when the last visible row comes near the end. It then stays latched until the owner calls
 * setLoaded after adding the next page. Tapping a row sends an authorised GET for that machine's
 * detail and shows a shared progress dialog meanwhile. A parsed reply opens a MachineDetailDialog,
 * with the master flag turned into display text.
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
import com.fenlazo.humblecows.dialogs.MachineDetailDialog;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.Machine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the agent's machines with paging. A null entry is shown as the loading row. Tapping a row
 * fetches that machine's detail and shows it in a MachineDetailDialog.
 */
public class MachinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for the logged detail responses.
     */
    private static final String TAG = "MachinesAdapter";
    /**
     * Used for strings, toasts, the progress dialog and headers, and cast to Activity when the
     * detail dialog opens, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Kept by reference: the owner adds pages and the null loading entry to this same list and
     * must notify the adapter itself.
     */
    private List<Machine> mMachines;
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder to choose the row layout.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from the moment the scroll condition is met until setLoaded runs; while it is true,
     * scrolling asks for nothing.
     */
    private boolean isLoading;
    /**
     * The last visible position plus this many must reach the item count before a page is asked
     * for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private final MySharedPreferences mSp;
    /**
     * Created once here and reused for every tap; every path through agentMachineDetailApi that
     * shows it also dismisses it.
     */
    private final ProgressDialog mPd;

    /**
     * The RecyclerView must already have a LinearLayoutManager.
     */
    public MachinesAdapter(Context context, List<Machine> machines, RecyclerView recyclerView) {
        this.mContext = context;
        this.mMachines = machines;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));

        // Read once here, so the layout manager must be set on the RecyclerView before
        // construction.
        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked example: with 20 items and the last visible row at position 15, 20 <= 15
                // + 5 holds and a page is asked for; at position 14, 20 <= 19 fails and nothing
                // happens.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Asks for the next page once the last visible row comes near the end
                if (!isLoading && (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD))) {
                    // With no listener or an empty list, the call is skipped but the latch below
                    // is still set, so no later scroll asks until setLoaded runs.
                    if (mOnLoadMoreListener != null && !mMachines.isEmpty()) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Can be set at any time; the scroll listener reads the field on each scroll event.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner once a page has been added, so the list can ask for the next one.
     */
    public void setLoaded() {
        // Unlatches the scroll listener; until this is called, no further page is asked for.
        isLoading = false;
    }

    /**
     * Holder for a Machine row; it handles its own click because it knows its adapter position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView machineNameTV, machineCodeTV, machineLocTV;

        MyViewHolder(View itemView) {
            super(itemView);

            machineNameTV = (TextView) itemView.findViewById(R.id.agent_machine_item_name);
            machineCodeTV = (TextView) itemView.findViewById(R.id.agent_machine_item_code);
            machineLocTV = (TextView) itemView.findViewById(R.id.agent_machine_item_location);

            // Makes the whole row clickable, not just the text views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows any inserts or removals since the
            // row was bound. Only machine rows register this listener, so the loading row never
            // reaches here.
            Machine machine = mMachines.get(getAdapterPosition());
            // Sends only the id; the dialog shows the server's current values, not the fields
            // cached in the list item.
            agentMachineDetailApi(machine.getId());
        }
    }

    /**
     * Shows the progress dialog before the network check, so when offline the dialog flashes and a
     * toast appears; nothing is queued in that case.
     */
    private void agentMachineDetailApi(final String machineId) {
        mPd.show();
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        // Uses the app-wide Volley queue from MyVolley, so the request outlives no particular
        // view.
        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        // The machine id is appended to the endpoint as is.
        String url = EndPoints.AGENT_MACHINE_DETAIL + machineId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so a malformed reply cannot leave the dialog on
                        // screen.
                        mPd.dismiss();
                        Log.d(TAG, "onResponse: machine detail response = " + response);

                        try {
                            // Expects a top-level "data" object; a missing key makes getString
                            // throw, and then only a stack trace is printed and no dialog opens.
                            JSONObject mainObj = new JSONObject(response);
                            JSONObject data = mainObj.getJSONObject("data");
                            String machineName = data.getString("machine_name");
                            String machineCode = data.getString("machine_code");
                            String location = data.getString("location");
                            String role = data.getString("is_master");
                            // A JSON null in is_master reads back as the text "null"
                            switch (role) {
                                // Worked example: "null" becomes the agent_normal string, "y"
                                // becomes the master string, and "n" or any other text gives an
                                // empty role.
                                case "null":
                                    role = mContext.getString(R.string.agent_normal);
                                    break;
                                case "y":
                                    role = mContext.getString(R.string.master);
                                    break;
                                default:
                                    role = "";
                                    break;
                            }

                            showMachineDetailDialog(machineId, machineName, machineCode, location, role);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the dialog on the error path too, then leaves reporting to
                // NetworkUtil.
                mPd.dismiss();
                NetworkUtil.handleSimpleVolleyRequestError(error, mContext);
            }
        }) {
            // The stored api_key is sent under the header name held in authorization_all_caps. It
            // is read when Volley asks for headers, not when the adapter is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(mContext.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // A 30000 ms initial timeout, one retry and Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void showMachineDetailDialog(String machineId, String machineName, String machineCode,
                                         String location, String role) {
        // The cast to Activity throws if the adapter was built with any other Context.
        MachineDetailDialog dialog = new MachineDetailDialog((Activity) mContext, machineId,
                machineName, machineCode, location, role);
        // A transparent window background, so only the dialog layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType for the same position, so a null entry always
        // gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.machine_item, parent, false);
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
        if (holder instanceof MyViewHolder) {
            // Only called for non-null entries, since null ones get LoadingViewHolder.
            Machine machine = mMachines.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.machineNameTV.setText(machine.getMachineName());
            viewHolder.machineCodeTV.setText(machine.getMachineCode());
            viewHolder.machineLocTV.setText(machine.getLocation());
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Includes the null loading entry while the owner keeps one in the list.
        return mMachines.size();
    }

    // A null entry in the list stands for the loading row
    @Override
    public int getItemViewType(int position) {
        // Tested per position, so a null anywhere in the list shows a spinner there, not only at
        // the end.
        return mMachines.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            // Tints the spinner with colorPrimary by multiplying the drawable's colours.
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
}
