/*
 * Shows the admin's product list as a paged RecyclerView, fetching one page at a time from the
 * server and appending each page to a list that the adapter shares. The first request uses the
 * fixed product-list endpoint. Each response stores the server's next-page URL in mNextPageUrl,
 * and that URL is used for the next request. When the adapter asks for more rows, a null
 * placeholder row is shown, then removed 2.5 seconds later, and the next page is requested. Paging
 * stops once the server reports no next page or the list holds more than 100 entries.
 */
package com.fenlazo.humblecows.fragments;

import android.os.Bundle;
import android.os.Handler;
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
import com.fenlazo.humblecows.adapters.AdminProductListAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProduct;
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

public class AdminProductListFragment extends Fragment {

    private static final String TAG = "AdminProductListFragmen";

    private ProgressBar mPb;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    /**
     * The same list object is handed to the adapter, so rows appear only after the adapter is
     * notified; during paging its last element can be the null loading placeholder.
     */
    private List<AdminProduct> mProductList;
    private AdminProductListAdapter mProductListAdapter;
    private RecyclerView mProductListRV;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Holds null before the first response; afterwards it holds whatever the server returned as
     * next_page_url, including the text "null" when there are no more pages.
     */
    private String mNextPageUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View productListView = inflater.inflate(R.layout.fragment_admin_product_list, container, false);

        mPb = productListView.findViewById(R.id.pb);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(getContext());
        mProductList = new ArrayList<>();
        mProductListRV = productListView.findViewById(R.id.product_list);
        mProductListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter also gets the RecyclerView, and the load-more listener built below is
        // attached to it only after a page with items has arrived.
        mProductListAdapter = new AdminProductListAdapter(getContext(), mProductList, mProductListRV);
        mProductListRV.setAdapter(mProductListAdapter);
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: called");
                Log.d(TAG, "onLoadMore: machines size = " + mProductList.size());
                // The count includes any placeholder, so a list of exactly 100 still pages, while
                // 101 or more shows the "All products loaded" message instead.
                if (mProductList.size() <= 100) {
                    //add the null element
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            mProductList.add(null);
                            mProductListAdapter.notifyItemInserted(mProductList.size() - 1);
                            return null;
                        }
                    });

                    //remove loading item and load more product data
                    final Handler handler = new Handler();
                    // The delay keeps the loading row on screen; the Handler posts to the looper
                    // of the thread that created it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: called");
                            // A section left during the wait has no context to load the next page in.
                            if (!isAdded()) {
                                return;
                            }
                            if (!mProductList.isEmpty()) {
                                Log.d(TAG, "run: report list is not empty");
                                //Remove loading item
                                mProductList.remove(mProductList.size() - 1);
                                mProductListAdapter.notifyItemRemoved(mProductList.size());
                            }

                            //load data
                            Log.d(TAG, "run:  next page url = " + mNextPageUrl);
                            // Android's org.json returns a JSON null through getString as the text
                            // "null", so both a missing URL and that text mean the last page has
                            // been reached.
                            if (mNextPageUrl != null) {
                                if (!mNextPageUrl.equals("null")) {
                                    adminProductListApi(mNextPageUrl);
                                } else {
                                    Toast.makeText(getContext(), "All products loaded", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getContext(), "All products loaded", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }, 2500); //2.5 seconds
                } else {
                    Toast.makeText(getContext(), "All products loaded", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // mNextPageUrl is still null here, so this first call shows the progress bar and requests
        // the base endpoint.
        adminProductListApi(null);

        return productListView;
    }

    /**
     * Sends one POST for a page and appends the parsed products to mProductList; the URL is chosen
     * from mNextPageUrl, not from the argument.
     */
    private void adminProductListApi(String pageUrl) {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mProductListRV.setVisibility(View.VISIBLE);
            return;
        }

        //if mNextPageUrl is null then we are loading the first page
        String url;
        // Only the first page hides the list behind the progress bar; later pages keep the list
        // visible and rely on the placeholder row.
        if (mNextPageUrl == null) {
            mPb.setVisibility(View.VISIBLE);
            mProductListRV.setVisibility(View.GONE);
            url = EndPoints.ADMIN_PRODUCT_LIST;
        } else {
            url = mNextPageUrl;
        }

        Log.d(TAG, "adminMachinesApi: api url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                mProductListRV.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: admin product list response = " + response);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    JSONObject jsonObjectForData = jsonRootObject.getJSONObject("data");
                    JSONArray jsonArrayForData = jsonObjectForData.getJSONArray("data");
                    // The next-page URL is saved before the items are read, so a JSONException on
                    // a later item leaves the URL already advanced and the earlier items of that
                    // page added but not yet shown.
                    mNextPageUrl = jsonObjectForData.getString("next_page_url");
                    Log.d(TAG, "onResponse: next page url = " + mNextPageUrl);
                    if (jsonArrayForData.length() > 0) {
                        for (int i = 0; i < jsonArrayForData.length(); i++) {
                            JSONObject jsonObject = jsonArrayForData.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("product_name");
                            String price = jsonObject.getString("price");
                            String quantity = jsonObject.getString("quantity");
                            String createdAt = jsonObject.getString("created_at");
                            String location = jsonObject.getString("location");
                            String gst = jsonObject.getString("gst");
                            String machineId = jsonObject.getString("machine_id");
                            String hsnNumber = jsonObject.getString("hsn");
                            AdminProduct adminProduct = new AdminProduct(id, name, price, quantity, createdAt, location, gst, hsnNumber, machineId);
                            mProductList.add(adminProduct);
                        }

                        mProductListAdapter.notifyDataSetChanged();
                        // Setting the listener again on every non-empty page is harmless, and
                        // setLoaded is called after the new rows are in the list.
                        mProductListAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                        mProductListAdapter.setLoaded();
                    } else {
                        Toast.makeText(getContext(), "No product found", Toast.LENGTH_SHORT).show();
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
                mProductListRV.setVisibility(View.VISIBLE);
                // A failed request empties the whole list, including pages loaded earlier, not
                // just the page that failed.
                mProductList.clear();
                mProductListAdapter.notifyDataSetChanged();
                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The authorization header name comes from a string resource, and its value is the
                // key stored under "api_key".
                params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }
        };

        // Uses a 20-second timeout and zero retries, so a slow page fails once and goes straight
        // to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
}
