/*
 * Shows a paged list of profit and loss reports for an admin, fetched from a server endpoint with
 * an authorization header. onCreate wires the RecyclerView and adapter, then loads the first page
 * through adminProfitLossApi(null). Each successful response parses the page's rows into
 * AdminProfitLoss objects, stores the server's next page link in mNextPageUrl and hands the
 * adapter a load-more listener. When the adapter calls that listener, a null row is appended, and
 * after a 2.5 second delay it is removed and the stored link is requested. mProfitLossList is
 * shared by the adapter, the listener and the network callbacks, so all of them change it on the
 * main thread.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminProfitLossAdapter;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProfitLoss;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminProfitLossActivity extends AppCompatActivity {

    private static final String TAG = "AdminProfitLossActivity";

    private ProgressBar mPb;
    private LinearLayout mContentLayout;
    private RequestQueue mRequestQueue;
    private MySharedPreferences mSp;
    private RecyclerView mProfitLossRV;
    private List<AdminProfitLoss> mProfitLossList;
    private AdminProfitLossAdapter mProfitLossAdapter;
    /**
     * Next page link from the last parsed response; null until the first page arrives, and the
     * text "null" once the server reports no further page.
     */
    private String mNextPageUrl;
    /**
     * Built once in onCreate but only given to the adapter after a page with at least one row is
     * parsed, so load-more cannot fire before the first data arrives.
     */
    private OnLoadMoreListener mOnLoadMoreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_profit_loss);

        mProfitLossList = new ArrayList<>();

        mPb = (ProgressBar) findViewById(R.id.pb);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.profit_loss));

        mProfitLossRV = (RecyclerView) findViewById(R.id.profit_loss_rv);
        mProfitLossRV.setLayoutManager(new LinearLayoutManager(this));
        mProfitLossAdapter = new AdminProfitLossAdapter(this, mProfitLossList, mProfitLossRV);
        mProfitLossRV.setAdapter(mProfitLossAdapter);

        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                Log.d(TAG, "onLoadMore: called");
                Log.d(TAG, "onLoadMore: report list size = "+ mProfitLossList.size());

                // Caps paging by list size checked before the extra row is added: at 100 entries
                // another page is still fetched, at 101 the toast is shown instead.
                if(mProfitLossList.size() <= 100) {

                    // Tasks.call with only a Callable runs it on the main thread, so the null
                    // entry and the insert notice reach the adapter on the UI thread; the returned
                    // Task is not used.
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            mProfitLossList.add(null);
                            mProfitLossAdapter.notifyItemInserted(mProfitLossList.size() - 1);

                            return null;
                        }
                    });

                    // loading report delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, "run: called");

                            // Drops the last entry, taken to be the null row added above, before
                            // requesting more rows; the emptiness check keeps remove(-1) from
                            // throwing if the list was cleared in the meantime.
                            if(!mProfitLossList.isEmpty()) {
                                Log.d(TAG, "run: report list is not empty");
                                mProfitLossList.remove(mProfitLossList.size() - 1);
                                mProfitLossAdapter.notifyItemRemoved(mProfitLossList.size());
                            }

                            Log.d(TAG, "run:  next page url = " + mNextPageUrl);

                            // Android's JSONObject.getString returns a JSON null as the text
                            // "null", so both a missing link and that text end paging.
                            if(mNextPageUrl != null && !mNextPageUrl.equals("null")) {
                                adminProfitLossApi(mNextPageUrl);
                            } else {
                                Toast.makeText(AdminProfitLossActivity.this, "All reports loaded", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 2500);

                } else {
                    Toast.makeText(AdminProfitLossActivity.this, "All reports loaded", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A null url selects the first page endpoint and marks the response as a fresh start that
        // clears the list.
        adminProfitLossApi(null);
    }

    /**
     * Fetches one page with a GET. A null url loads the first page and replaces the list; a
     * non-null url appends that page's rows to those already shown.
     */
    private void adminProfitLossApi(String url) {

        // The progress bar replaces the list for every page, including load-more pages, until a
        // response or error arrives.
        mPb.setVisibility(View.VISIBLE);
        mProfitLossRV.setVisibility(View.GONE);

        // Without a network no request is queued, so mNextPageUrl and the list keep their current
        // values.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mProfitLossRV.setVisibility(View.VISIBLE);
            return;
        }

        // first page when no next page url is given
        String requestUrl = url != null ? url : EndPoints.ADMIN_PROFIT_LOSS;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                mProfitLossRV.setVisibility(View.VISIBLE);

                // only the first page starts the list afresh; next pages add to it
                if (url == null) {
                    mProfitLossList.clear();
                }

                Log.d(TAG, "onResponse: admin profit loss response = " + response);

                try {
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject dataObject = rootObject.getJSONObject("data");

                    JSONArray dataArray = dataObject.getJSONArray("data");

                    // Read before the rows, so even a page with no rows updates the link that the
                    // next load-more uses.
                    mNextPageUrl = dataObject.getString("next_page_url");

                    // An empty page only shows a toast and does not attach the load-more listener,
                    // so paging never starts if the first page is empty.
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);

                            String dateFrom = jsonObject.getString("date_from");
                            String dateTo = jsonObject.getString("date_to");
                            String boughtFatKg = jsonObject.getString("bought_fat_kg");
                            String boughtSnfKg = jsonObject.getString("bought_snf_kg");
                            String quantityBought = jsonObject.getString("bought_total_q");
                            String sellSnfKg = jsonObject.getString("sell_snf_kg");
                            String sellFatKg = jsonObject.getString("sell_fat_kg");

                            String totalSoldPrice = jsonObject.getString("sell_total");

                            String quantitySold = jsonObject.getString("sell_quantity");
                            String remaining = jsonObject.getString("is_remaining");
                            String profitLoss = jsonObject.getString("pf");

                            String totalBoughtPrice = jsonObject.getString("bought_total");

                            String avgBuyRate = jsonObject.getString("bought_rate");
                            String meanSellRate = jsonObject.getString("sell_mean_rate");

                            // Change in fat weight from bought to sold, e.g. sell_fat_kg "12.5"
                            // and bought_fat_kg "12.25" give 0.25, formatted as "0.2500" below.
                            double diffFat = Double.parseDouble(sellFatKg) - Double.parseDouble(boughtFatKg);
                            double diffSnf = Double.parseDouble(sellSnfKg) - Double.parseDouble(boughtSnfKg);

                            String incDecFat = String.format("%.4f", diffFat);
                            String incDecSnf = String.format("%.4f", diffSnf);

                            Log.d(TAG, "onResponse: inc dec fat in kg = "+ incDecFat);
                            Log.d(TAG, "onResponse: inc dec snf in kg = "+ incDecSnf);

                            AdminProfitLoss profitLossObject = new AdminProfitLoss();

                            // The server gives Unix seconds, so they are scaled to milliseconds:
                            // 1500000000 becomes 1500000000000 before conversion to a date.
                            profitLossObject.setFromDate(TimeUtil.timeStampToDate(Long.parseLong(dateFrom) * 1000));
                            profitLossObject.setToDate(TimeUtil.timeStampToDate(Long.parseLong(dateTo) * 1000));
                            profitLossObject.setBoughtFatKg(boughtFatKg);
                            profitLossObject.setBoughtSnfKg(boughtSnfKg);
                            profitLossObject.setQuantityBought(quantityBought);
                            profitLossObject.setSellSnfKg(sellSnfKg);
                            profitLossObject.setSellFatKg(sellFatKg);
                            profitLossObject.setQuantitySold(quantitySold);
                            profitLossObject.setIsRemaining(remaining);
                            profitLossObject.setProfitLoss(profitLoss);
                            profitLossObject.setTotalBoughtPrice(totalBoughtPrice);
                            profitLossObject.setBoughtAvgRate(avgBuyRate);
                            profitLossObject.setTotalSoldPrice(totalSoldPrice);
                            profitLossObject.setAvgSellRate(meanSellRate);
                            profitLossObject.setIncDecFat(incDecFat);
                            profitLossObject.setIncDecSnf(incDecSnf);

                            mProfitLossList.add(profitLossObject);

                            // Repeated for each row; setLoaded is called once the page's rows are
                            // added, so the adapter can ask for the next page.
                            mProfitLossAdapter.notifyDataSetChanged();

                            mProfitLossAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
                            mProfitLossAdapter.setLoaded();
                        }

                    } else {
                        Toast.makeText(AdminProfitLossActivity.this, "No Report found", Toast.LENGTH_SHORT).show();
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
                mProfitLossRV.setVisibility(View.VISIBLE);

                // A failed request of any page empties the whole list, including pages already
                // loaded.
                mProfitLossList.clear();
                mProfitLossAdapter.notifyDataSetChanged();

                NetworkUtil.handleSimpleVolleyRequestError(error, AdminProfitLossActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();

                // Sends the stored api_key under the header name held in the authorization string
                // resource.
                map.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));

                return map;
            }
        };

        final int MY_SOCKET_TIMEOUT = 20000;

        // Timeout of 20000 ms with zero retries, so each page is tried once and a slow server ends
        // in the error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(retryPolicy);

        mRequestQueue.add(stringRequest);

    }
}
