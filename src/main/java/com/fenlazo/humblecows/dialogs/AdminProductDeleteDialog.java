/*
 * Asks an admin to confirm deleting one product and, on yes, calls the server's delete endpoint
 * with that product's id. The dialog closes as soon as the request is queued. The reply is then
 * handled through the activity-owned progress dialog, the shared product list and its adapter.
 * When the reply carries a message, the product is removed from the list and the adapter is told
 * which row went away.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.adapters.AdminProductListAdapter;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AdminProduct;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminProductDeleteDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AdminProductDeleteDialog";
    private Activity mActivity;
    private RequestQueue mRequestQueue;
    private ProgressDialog mPd;
    private MySharedPreferences mSp;

    /**
     * Copied in the constructor, so the URL uses the id the product had when the dialog was built.
     */
    private String mProductId;
    private AdminProduct mSelectedProduct;
    private AdminProductListAdapter mAdapter;
    private List<AdminProduct> mProductList;

    public AdminProductDeleteDialog(Activity activity, AdminProduct selectedProduct, List<AdminProduct> productList, AdminProductListAdapter adapter) {
        super(activity);
        mActivity = activity;
        mSelectedProduct = selectedProduct;
        mProductId = mSelectedProduct.getId();
        mAdapter = adapter;
        mProductList = productList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_delete_dialog);

        ImageButton yesBtn = findViewById(R.id.logout_dialog_yes);
        ImageButton noBtn = findViewById(R.id.logout_dialog_no);

        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        // Built on the activity rather than on this dialog, so it is a separate window that
        // dismissing this dialog does not close while the request is in flight.
        mPd = new ProgressDialog(mActivity);
        mPd.setMessage(mActivity.getString(R.string.loading_dot_dot_dot));
        mSp = MySharedPreferences.getInstance(mActivity);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_dialog_yes:
                // The request is only queued here. Dismissing right after does not cancel it, and
                // the callbacks below still update the list later.
                productDeleteApi();
                dismiss();
                break;

            case R.id.logout_dialog_no:
                dismiss();
                break;

            default:
                dismiss();
                break;
        }
    }

    private void productDeleteApi() {
        // Shown before the network check, so each exit path dismisses it, the no-network return
        // included.
        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        mRequestQueue = MyVolley.getInstance().getRequestQueue();

        // The id is appended straight onto the endpoint string; for example, an id of 42 gives
        // ADMIN_DELETE_PRODUCT followed by 42.
        String url = EndPoints.ADMIN_DELETE_PRODUCT + mProductId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPd.dismiss();
                Log.d(TAG, "onResponse: admin delete product response = " + response);
                try {
                    // A reply without a "message" string throws before the removal, leaving the
                    // list and adapter unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();


                    // The index must be read before remove: afterwards the product is gone from
                    // the list, and notifyItemRemoved needs its former position.
                    int selectedProductPosition = mProductList.indexOf(mSelectedProduct);
                    Log.d(TAG, "onResponse: selected product pos = " + String.valueOf(mSelectedProduct));


                    mProductList.remove(mSelectedProduct);
                    mAdapter.notifyItemRemoved(selectedProductPosition);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();
                NetworkUtil.handleSimpleVolleyRequestError(error, mActivity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // This request authorizes with the key stored under "admin_api_key".
                header.put("AUTHORIZATION", mSp.getKey("admin_api_key"));
                return header;
            }
        };

        // 20000 ms timeout and no retries, so the delete is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequest);
    }
}
