/*
 * Loads the admin buyer list page by page from the server and shows it in a RecyclerView.
 * onCreateView builds the list, adapter and load-more listener, then fetches the first page. Each
 * response appends the parsed buyers to the shared list and stores the server's next page link in
 * mNextPageUrl. When the adapter asks for more, the listener shows a null placeholder row, waits
 * 2.5 seconds, removes it and fetches the page named by mNextPageUrl, unless there is none or the
 * list already holds more than 100 items. A failed request empties the whole list.
 */
package com.fenlazo.humblecows.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenlazo.humblecows.adapters.AdminBuyersListAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminBuyer;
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

@SuppressWarnings("ConstantConditions")
public class AdminBuyersListFragment extends Fragment {

    private static final String TAG = "AdminMachinesFragment";

    private static final String BUYERS_LIST_URL = EndPoints.ADMIN_BUYERS_LIST;

    private RecyclerView mBuyersListRV;

    private AdminBuyersListAdapter mBuyersListAdapter;

    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Backing list given to the adapter; each change here is followed by a notify call. A null
     * entry is the temporary loading row added by onLoadMore.
     */
    private List<AdminBuyer> mBuyersList;

    private MySharedPreferences mSp;

    /**
     * Kept only when it has the same scheme, host and port as the buyers endpoint. Null means
     * either that nothing has loaded yet, so the base endpoint is used, or that there is no
     * further page.
     */
    private String mNextPageUrl;

    private RequestQueue mRequestQueue;

    /**
     * Shown, with the list hidden, only while the first page loads.
     */
    private ProgressBar mPb;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_admin_buyers_list, container, false);
        mPb = (ProgressBar) itemView.findViewById(R.id.pb);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(getContext());

        mBuyersList = new ArrayList<>();
        mBuyersListRV = (RecyclerView) itemView.findViewById(R.id.buyers_list);
        mBuyersListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mBuyersListAdapter = new AdminBuyersListAdapter(getContext(), mBuyersList, mBuyersListRV);
        mBuyersListRV.setAdapter(mBuyersListAdapter);

        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: called");
                Log.d(TAG, "onLoadMore: machines size = " + mBuyersList.size());
                // Stops at 101 or more rows, before any placeholder is added or request made.
                if (mBuyersList.size() > 100) {
                    Toast.makeText(getContext(), "All buyers loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tasks.call without an executor runs the callable on the main thread, where the
                // adapter may be notified. With ten buyers the null row goes in at index 10.
                Tasks.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        mBuyersList.add(null);
                        mBuyersListAdapter.notifyItemInserted(mBuyersList.size() - 1);
                        return null;
                    }
                });

                // The no-argument Handler posts to the looper of the thread calling onLoadMore,
                // and run() fires 2500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: called");
                        // A section left during the wait has no context to load the next page in.
                        if (!isAdded()) {
                            return;
                        }
                        // Removes the last row, which is the placeholder. With ten buyers it
                        // removes index 10, and since the size is read after removal the adapter
                        // is told notifyItemRemoved(10).
                        if (!mBuyersList.isEmpty()) {
                            Log.d(TAG, "run: buyers list is not empty");
                            mBuyersList.remove(mBuyersList.size() - 1);
                            mBuyersListAdapter.notifyItemRemoved(mBuyersList.size());
                        }

                        Log.d(TAG, "run:  next page url = " + mNextPageUrl);
                        // The "null" text covers a JSON null read as a string; either case means
                        // the last page has been reached.
                        if (mNextPageUrl == null || mNextPageUrl.equals("null")) {
                            Context context = getContext();
                            if (context != null) {
                                Toast.makeText(context, "All buyers loaded", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            adminBuyersListApi(mNextPageUrl);
                        }
                    }
                }, 2500);
            }
        };

        adminBuyersListApi(null);
        return itemView;
    }

    /**
     * Fetches one page of buyers and appends it to mBuyersList. With no network it only shows a
     * toast and makes the list visible.
     */
    private void adminBuyersListApi(String apiUrl) {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mBuyersListRV.setVisibility(View.VISIBLE);
            return;
        }

        // the stored next page url decides which page is loaded
        apiUrl = mNextPageUrl;
        // The progress bar covers the list only for this first-page request.
        if (mNextPageUrl == null) {
            mPb.setVisibility(View.VISIBLE);
            mBuyersListRV.setVisibility(View.GONE);
            apiUrl = BUYERS_LIST_URL;
        }

        Log.d(TAG, "adminMachinesApi: api url = " + apiUrl);

        StringRequest buyersListRequest = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPb.setVisibility(View.GONE);
                        mBuyersListRV.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: admin buyers list response = " + response);

                        try {
                            // Expects a "data" object holding a "data" array of buyers and a
                            // "next_page_url". A missing key or a non-object entry throws and ends
                            // in the catch, which only logs.
                            JSONObject responseJSONObject = new JSONObject(response);
                            JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                            JSONArray data = dataJSONObject.getJSONArray("data");
                            String nextPageUrl = dataJSONObject.getString("next_page_url");
                            // getString turns a JSON null into the text "null", which parses with
                            // no scheme. isSameOrigin therefore rejects it, and mNextPageUrl
                            // becomes null, which ends paging.
                            mNextPageUrl = isSameOrigin(nextPageUrl, BUYERS_LIST_URL) ? nextPageUrl : null;
                            Log.d(TAG, "onResponse: next page url = " + mNextPageUrl);
                            // An empty page returns after mNextPageUrl is updated but before the
                            // load-more listener is attached or setLoaded is called.
                            if (data.length() <= 0) {
                                Toast.makeText(getContext(), "No buyer found", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Every key is read with getString, so each one must be present in
                            // every entry.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataAtI = data.getJSONObject(i);
                                String id = dataAtI.getString("id");
                                String partyName = dataAtI.getString("party_name");
                                String address1 = dataAtI.getString("address1");
                                String address2 = dataAtI.getString("address2");
                                String createTime = dataAtI.getString("create_at_time");
                                String state = dataAtI.getString("state");
                                String stateCode = dataAtI.getString("state_code");
                                String gst = dataAtI.getString("gstin");
                                String accNum = dataAtI.getString("account_number");
                                String bankName = dataAtI.getString("bank_name");
                                String ifsc = dataAtI.getString("ifsc_code");
                                String bankBranch = dataAtI.getString("bank_branch");
                                String contact = dataAtI.getString("contact");
                                String fatRate = dataAtI.getString("fat_rate");
                                String snfRate = dataAtI.getString("snf_rate");


                                AdminBuyer adminBuyer = new AdminBuyer();
                                adminBuyer.setId(id);
                                adminBuyer.setPartyName(partyName);
                                adminBuyer.setAddress1(address1);
                                adminBuyer.setAddress2(address2);
                                adminBuyer.setCreateDate(createTime);
                                adminBuyer.setGst(gst);
                                adminBuyer.setState(state);
                                adminBuyer.setStateCode(stateCode);
                                adminBuyer.setAccountNumber(accNum);
                                adminBuyer.setBankName(bankName);
                                adminBuyer.setBankBranch(bankBranch);
                                adminBuyer.setContact(contact);
                                adminBuyer.setIfscCode(ifsc);
                                adminBuyer.setFatRate(fatRate);
                                adminBuyer.setSnfRate(snfRate);

                                mBuyersList.add(adminBuyer);
                            }

                            mBuyersListAdapter.notifyDataSetChanged();
                            // The load-more listener is attached only here, so paging can start
                            // only after a non-empty page.
                            mBuyersListAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                            mBuyersListAdapter.setLoaded();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.w("ExceptionForReport", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mBuyersListRV.setVisibility(View.VISIBLE);
                // A failed page, first or later, clears every buyer already shown, not just the
                // page that failed.
                mBuyersList.clear();
                mBuyersListAdapter.notifyDataSetChanged();
                NetworkUtil.showVolleyError(error, TAG);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource, and its value is the api_key
                // stored in shared preferences.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };

        // 20 second timeout with zero retries, so one slow or failed attempt goes straight to
        // onErrorResponse.
        buyersListRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(buyersListRequest);
    }

    /**
     * A null url fails at once. Otherwise scheme and host are compared ignoring case and the port
     * exactly. Uri.getPort gives -1 when no port is written, so a link that spells out the default
     * port does not match one that leaves it out.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }
}
