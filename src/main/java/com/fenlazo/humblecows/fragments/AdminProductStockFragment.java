/*
 * Lets an admin pick a product and a date and then shows sold, purchased and remaining stock
 * figures for that choice. When the view is created, one GET fills the spinner with product names.
 * It also keeps full product objects in mProductList so that a selected name can be mapped back to
 * a product id in id_item. Tapping the date field opens a date picker that stores the choice in
 * mSelectedDate. Search refuses to run until a date is set, then POSTs the date and, when known,
 * the product id, and writes the three returned figures into a card. The product list is fetched
 * only in onCreateView, so clearing it on an error lasts until the view is created again.
 */
package com.fenlazo.humblecows.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProduct;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminProductStockFragment extends Fragment {

    private static final String TAG = "AdminProductStockFragme";

    private ProgressBar mPb;
    private RequestQueue mRequestQueue;
    /**
     * Holds one extra blank product with id "000" ahead of the fetched ones, so its size is one
     * more than mProductNamesList once a non-empty list has loaded.
     */
    private List<AdminProduct> mProductList;
    /**
     * Backs the spinner, so a spinner position indexes this list and not mProductList.
     */
    private List<String> mProductNamesList;
    private AppCompatSpinner mProductsSpinner;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private Calendar mCalendar;
    private EditText mStockDateET;
    /**
     * Remains null until the picker returns a date, which is what the search button checks.
     */
    private String mSelectedDate;
    private Button mSearchBtn;
    /**
     * Stays null until a spinner selection matches a product name; it keeps its last value when a
     * later selection matches nothing.
     */
    private String id_item;
    private CardView mCardView;
    private TextView mSoldQuantityTV;
    private TextView mOldQuantityTV;
    private TextView mStockQuantityTV;

    private MySharedPreferences mSp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View productStockView = inflater.inflate(R.layout.fragment_product_stock, container, false);

        //INITIALIZE VARIABLES
        mProductList = new ArrayList<>();
        mProductNamesList = new ArrayList<>();
        mPb = productStockView.findViewById(R.id.pb);
        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        mSp = MySharedPreferences.getInstance(getContext());
        mProductsSpinner = productStockView.findViewById(R.id.product_list);
        mStockDateET = productStockView.findViewById(R.id.date);
        mSearchBtn = productStockView.findViewById(R.id.search);
        mCardView = productStockView.findViewById(R.id.card_view);
        mOldQuantityTV = productStockView.findViewById(R.id.old_quantity);
        mSoldQuantityTV = productStockView.findViewById(R.id.quantity_sold);
        mStockQuantityTV = productStockView.findViewById(R.id.quantity_in_stock);

        // The spinner is filled asynchronously, so the selection listener below can fire only
        // after this response has set an adapter.
        adminProductListFilterApi();

        mProductsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is read from the names list because that is what the spinner
                // adapter shows.
                String selectedItem = mProductNamesList.get(i);

                // Products are matched by name and the loop does not stop at the first hit, so if
                // two products share a name, the later one's id wins.
                for (int j = 0; j < mProductList.size(); j++) {
                    if (mProductList.get(j).getName().equals(selectedItem))
                        id_item = mProductList.get(j).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mCalendar = Calendar.getInstance();

        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker gives a zero-based month, so one is added, and the parts are not
                // zero-padded: day 5 with month index 2 becomes "5-3-" followed by the year.
                mSelectedDate = i2 + "-" + (i1 + 1) + "-" + i;
                mStockDateET.setText(mSelectedDate);
            }
        };

        mStockDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDate();
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the date is required here; a missing product id is handled when the request
                // parameters are built.
                if (mSelectedDate == null) {
                    Toast.makeText(getContext(), "Please select a date", Toast.LENGTH_SHORT).show();
                } else {
                    adminProductStocksApi();
                }
            }
        });

        return productStockView;
    }


    /**
     * Opens the picker at today's date on every tap, not at the date chosen earlier, and centres
     * the dialog on a white background.
     */
    private void getDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.datepicker, mOnDateSetListener, year, month, day);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    private void adminProductListFilterApi() {
        // Without a network the spinner is never filled, and nothing in this view retries the
        // fetch.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, EndPoints.ADMIN_PRODUCT_LIST_FILTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                Log.d(TAG, "onResponse: admin product list filter response = " + response);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("data");

                    if (jsonArray.length() > 0) {
                        // The blank product is added only to mProductList and not to the names, so
                        // it never appears in the spinner and its empty name cannot match a
                        // selection.
                        AdminProduct emptyProduct = new AdminProduct("000", "", "", "", "", "", "", "", "");
                        mProductList.add(emptyProduct);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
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
                            mProductNamesList.add(name);
                        }

                        // The adapter wraps mProductNamesList itself, so later clears of that list
                        // affect what the spinner shows once the adapter is notified.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mProductNamesList);
                        mProductsSpinner.setAdapter(adapter);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                // Both lists are cleared together so the name-to-id lookup never sees names
                // without their products.
                mProductList.clear();
                mProductNamesList.clear();
                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }
        };

        // This request also uses a 20-second timeout with zero retries, as do the other requests
        // in these fragments.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);

    }

    /**
     * Sends the stock query for mSelectedDate and the selected product and shows the result in the
     * card; the progress bar is shown only after the network check passes.
     */
    private void adminProductStocksApi() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.ADMIN_PRODUCT_STOCKS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPb.setVisibility(View.GONE);
                // The card is made visible before parsing, so a response that fails to parse still
                // shows the card with whatever figures it held before.
                mCardView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: admin product stocks response = " + response);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                    String soldQuantity = jsonObject.getString("sold");
                    // The "purchase" value is shown in the field named old quantity, and "left" is
                    // shown as the quantity in stock.
                    String oldQuantity = jsonObject.getString("purchase");
                    String stockQuantity = jsonObject.getString("left");

                    mSoldQuantityTV.setText(soldQuantity);
                    mOldQuantityTV.setText(oldQuantity);
                    mStockQuantityTV.setText(stockQuantity);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("ExceptionForReport", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                // A failed stock query also drops the product list, and it is fetched again only
                // when the view is recreated.
                mProductList.clear();
                mProductNamesList.clear();
                // the spinner is told that its names are gone, so no stale row can be picked
                if (mProductsSpinner.getAdapter() != null) {
                    ((ArrayAdapter<?>) mProductsSpinner.getAdapter()).notifyDataSetChanged();
                }
                NetworkUtil.handleSimpleVolleyRequestError(error, getContext());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Sends the same authorization header, taken from the stored "api_key", as the
                // product-list request.
                params.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Volley sends these parameters form-encoded in the POST body; the date uses the
                // day-month-year text built by the picker listener.
                Map<String, String> params = new HashMap<>();
                params.put("date", mSelectedDate);
                // with no product picked the id is left out, and the server says it is required
                if (id_item != null) {
                    params.put("product_id", id_item);
                }
                // The parameter map is logged as sent, including the date and any product id.
                Log.d(TAG, "getParams: " + params.toString());
                return params;
            }
        };

        // With zero retries, a single timeout after 20 seconds goes straight to the error listener
        // and clears the product lists.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
}
