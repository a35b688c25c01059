/*
 * Lists admin machines page by page. The first page comes from the machines endpoint, and each
 * later page comes from the next_page_url that the server sent with the previous page, held in
 * mNextPageUrl. Pages are appended to mMachines, the list shared with AdminMachinesAdapter, and
 * after each non-empty page the adapter is given the load-more listener and setLoaded. When the
 * listener runs, it appends a null placeholder row, waits 2.5 s, removes that row and requests the
 * next page. It stops once the list holds more than 100 entries or no next page remains.
 */
package com.fenlazo.humblecows.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminMachinesAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminMachine;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminMachinesFragment extends Fragment {

    private static final String TAG = "AdminMachinesFragment";

    /**
     * Shared with the adapter and changed in place. While a load-more wait is under way, its last
     * entry is a null placeholder.
     */
    private List<AdminMachine> mMachines;
    private AdminMachinesAdapter mMachinesAdapter;

    private OnLoadMoreListener mOnLoadMoreListener;

    private RequestQueue mRequestQueue;

    private MySharedPreferences mSp;

    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    private RecyclerView mMachinesRV;

    /**
     * Null before the first response. After that it holds the raw next_page_url string, which is
     * the text "null" when the server sends JSON null.
     */
    private String mNextPageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_machines, container, false);

        mPb = view.findViewById(R.id.pb);
        mContentLayout = view.findViewById(R.id.content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        mSp = MySharedPreferences.getInstance(getContext());

        mMachines = new ArrayList<>();

        mMachinesRV = view.findViewById(R.id.machines);
        mMachinesRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mMachinesAdapter = new AdminMachinesAdapter(getContext(), mMachines, mMachinesRV);
        mMachinesRV.setAdapter(mMachinesAdapter);

        // The listener is created here but handed to the adapter only after a non-empty page, so
        // an empty or failed first load never starts paging.
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: called");

                Log.d(TAG, "onLoadMore: machines size = "+mMachines.size());
                // Cap on loaded rows. With 100 machines loaded another page is still requested,
                // while with 101 the toast is shown instead.
                if (mMachines.size() <= 100) {
                    // Tasks.call without an executor runs the callable on the main thread, where
                    // notifying the adapter is allowed.
                    Tasks.call(new Callable<Void>() {

                                   @Override
                                   public Void call() throws Exception {
                                       // The null entry is the placeholder row shown while the
                                       // next page is pending. It sits at index size - 1, which is
                                       // the position notified.
                                       mMachines.add(null);
                                       mMachinesAdapter.notifyItemInserted(mMachines.size() - 1);
                                       return null;
                                   }
                               }
                    );

                    //load more data after 2.5 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: called");
                            // A section left during the wait has no context to load the next page in.
                            if (!isAdded()) {
                                return;
                            }
                            // Removes the last entry, which is expected to be the placeholder
                            // added above. After removal, size equals the old index: with 20
                            // machines plus the placeholder, size is 21, index 20 is removed and
                            // 20 is notified.
                            if (!mMachines.isEmpty()) {
                                Log.d(TAG, "run: report list is not empty");

                                mMachines.remove(mMachines.size() - 1);
                                mMachinesAdapter.notifyItemRemoved(mMachines.size());
                            }

                            Log.d(TAG, "run:  next page url = " + mNextPageUrl);

                            // Both checks are needed because getString returns the text "null" for
                            // JSON null, so the last page yields that string rather than a Java
                            // null.
                            if (mNextPageUrl != null && !mNextPageUrl.equals("null")) {
                                adminMachinesApi(mNextPageUrl);
                            } else {
                                Context context = getContext();
                                if (context != null) {
                                    Toast.makeText(context, "All machines loaded", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 2500);
                } else {
                    Toast.makeText(getContext(), "All machines loaded", Toast.LENGTH_SHORT).show();
                }
            }
        };

        adminMachinesApi(null);

        return view;
    }

    /**
     * Shows progress and hides the list, then posts one authenticated request. The target URL is
     * the base endpoint while mNextPageUrl is null and the stored URL otherwise. Every outcome
     * makes the list visible again.
     */
    private void adminMachinesApi(String apiUrl) {
        mPb.setVisibility(View.VISIBLE);
        mMachinesRV.setVisibility(View.GONE);

        if (NetworkUtil.isNetworkAvailable()) {
            String url = mNextPageUrl == null ? EndPoints.ADMIN_MACHINES : mNextPageUrl;

            Log.d(TAG, "adminMachinesApi: api url = " + url);

            StringRequest machinesStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mPb.setVisibility(View.GONE);
                    mMachinesRV.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onResponse: admin machines response = " + response);

                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject message = root.getJSONObject("message");

                        JSONArray data = message.getJSONArray("data");

                        // The next-page link is stored before any item is read, so the next
                        // load-more uses it even if a later item fails to parse.
                        mNextPageUrl = message.getString("next_page_url");

                        Log.d(TAG, "onResponse: next page url = " + mNextPageUrl);

                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject machineJsonObject = data.getJSONObject(i);

                                String machineId = machineJsonObject.getString("id");
                                String machineCode = machineJsonObject.getString("machine_code");
                                String machineName = machineJsonObject.getString("machine_name");
                                String location = machineJsonObject.getString("location");
                                String isMaster = machineJsonObject.getString("is_master");
                                String createdAt = machineJsonObject.getString("created_at");

                                final AdminMachine machine = new AdminMachine(machineId, machineCode, machineName, location, isMaster, createdAt);
                                mMachines.add(machine);
                            }

                            mMachinesAdapter.notifyDataSetChanged();
                            // The listener is set and setLoaded is called after each non-empty
                            // page, once the new rows have been notified.
                            mMachinesAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                            mMachinesAdapter.setLoaded();
                        } else {
                            Toast.makeText(getContext(), "No Machines found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.w("ExceptionForReport", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mPb.setVisibility(View.GONE);
                    mMachinesRV.setVisibility(View.VISIBLE);
                    // A failed request clears every loaded row, including rows from earlier pages,
                    // and the adapter is refreshed to match.
                    mMachines.clear();
                    mMachinesAdapter.notifyDataSetChanged();
                    NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    // The header name comes from a string resource and the value is the api_key
                    // stored in MySharedPreferences.
                    headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                    Log.d(TAG, "getHeaders: called");

                    return headers;
                }
            };

            // A 20 s timeout with zero retries gives each page a single attempt before the error
            // listener runs.
            machinesStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(machinesStringRequest);
        } else {
            // No request is sent and mNextPageUrl is unchanged, so a later call asks for the same
            // page again.
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mMachinesRV.setVisibility(View.VISIBLE);
        }
    }
}
