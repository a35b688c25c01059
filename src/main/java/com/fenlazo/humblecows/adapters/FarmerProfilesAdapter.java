/*
 * One click listener per row serves both the row and its view reports button, and the two are told
 * apart by view id. The button starts AgentReportsActivity with the farmer id under
 * "fdd_farmer_id". Any other click goes to agentFarmerDetailApi, which shows a shared
 * ProgressDialog, checks the network and sends an authorized Volley GET. Once the reply's "data"
 * object parses, the farmer id, name, code and mobile are handed to showFarmerDetailDialog.
 */
package com.fenlazo.humblecows.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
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
import com.fenlazo.humblecows.activities.AgentReportsActivity;
import com.fenlazo.humblecows.dialogs.FarmerDetailDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.pojo.AgentFarmerProfile;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists an agent's farmer profiles. Tapping a row fetches the farmer's detail and shows it in a
 * FarmerDetailDialog. The view reports button opens that farmer's reports.
 */
public class FarmerProfilesAdapter extends RecyclerView.Adapter<FarmerProfilesAdapter.MyViewHolder> {

    private static final String TAG = "FarmerProfilesAdapter";
    private Context mContext;
    private List<AgentFarmerProfile> mFarmerProfiles;
    /**
     * Read in getHeaders for the api key sent with each detail request.
     */
    private final MySharedPreferences mSp;
    /**
     * Shared by every detail request; it is shown before the network check, so each exit path has
     * to dismiss it.
     */
    private final ProgressDialog mPd;

    /**
     * The context must be an Activity, because showFarmerDetailDialog casts it to one.
     */
    public FarmerProfilesAdapter(Context context, List<AgentFarmerProfile> farmerProfiles) {
        this.mContext = context;
        this.mFarmerProfiles = farmerProfiles;
        mSp = MySharedPreferences.getInstance(mContext);
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(mContext.getString(R.string.loading_dot_dot_dot));
    }

    /**
     * Row for one farmer profile; the view reports button and the whole row share this listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView farmerNameTV, machineNameTV, farmerCodeTV, emailTV, machineCodeTV, mobileTV;
        Button viewReportsButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            farmerNameTV = (TextView) itemView.findViewById(R.id.farmer_pro_farmer_name);
            machineNameTV = (TextView) itemView.findViewById(R.id.farmer_pro_machine_name);
            farmerCodeTV = (TextView) itemView.findViewById(R.id.farmer_pro_farmer_code);
            emailTV = (TextView) itemView.findViewById(R.id.farmer_pro_email);
            machineCodeTV = (TextView) itemView.findViewById(R.id.farmer_pro_machine_code);
            viewReportsButton = (Button) itemView.findViewById(R.id.farmer_pro_view_reports);
            mobileTV = (TextView) itemView.findViewById(R.id.farmer_pro_mobile_no);

            viewReportsButton.setOnClickListener(this);
            // The row itself also listens, so a tap outside the button reaches the default branch
            // of onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The row's current place in mFarmerProfiles, used to pick the tapped profile.
            int position = getAdapterPosition();

            AgentFarmerProfile agentFarmerProfile = mFarmerProfiles.get(position);

            switch (v.getId()) {
                case R.id.farmer_pro_view_reports:

                    // the farmer's reports, as the farmer detail dialog's view reports opens them
                    Intent reportsIntent = new Intent(mContext, AgentReportsActivity.class);
                    reportsIntent.putExtra("fdd_farmer_id", agentFarmerProfile.getFarmerId());
                    mContext.startActivity(reportsIntent);
                    break;

                // Only the button and the row view have this listener, so a click here comes from
                // the row.
                default:
                    // a tap on the row itself
                    agentFarmerDetailApi(agentFarmerProfile.getFarmerId());
            }

        }
    }

    @Override
    public FarmerProfilesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trans_farmer_profile_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FarmerProfilesAdapter.MyViewHolder holder, int position) {

        // Every text is set on each bind, so a recycled row keeps nothing from the profile it
        // showed before.
        AgentFarmerProfile agentFarmerProfile = mFarmerProfiles.get(position);

        holder.farmerNameTV.setText(agentFarmerProfile.getFarmerName());
        holder.machineNameTV.setText(agentFarmerProfile.getMachineName());
        holder.machineCodeTV.setText(agentFarmerProfile.getMachineCode());
        holder.farmerCodeTV.setText(agentFarmerProfile.getFarmerCode());
        holder.emailTV.setText(agentFarmerProfile.getEmail());
        holder.mobileTV.setText(agentFarmerProfile.getMobileNo());

    }

    @Override
    public int getItemCount() {
        return mFarmerProfiles.size();
    }

    /**
     * GETs one farmer's detail and opens a FarmerDetailDialog with it.
     */
    private void agentFarmerDetailApi(final String farmerId) {

        mPd.show();

        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, "No internet", Toast.LENGTH_SHORT).show();
            mPd.dismiss();
            return;
        }

        // Request queue shared through MyVolley.
        RequestQueue requestQueue = MyVolley.getInstance().getRequestQueue();

        // farmerId is appended as it is to the AGENT_FARMER_DETAIL endpoint.
        String url = EndPoints.AGENT_FARMER_DETAIL + farmerId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so it goes away even when the reply can't be parsed.
                mPd.dismiss();

                Log.d(TAG, "onResponse: farmer detail response = " + response);

                try {
                    // A reply without "data", or without any of the keys below, throws
                    // JSONException; the stack trace is printed and no dialog opens.
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    String farmerName = dataObject.getString("name");
                    String farmerCode = dataObject.getString("farmer_code");
                    String mobile = dataObject.getString("mobile");

                    // farmerId comes from the tapped profile, not from the reply.
                    showFarmerDetailDialog(farmerId, farmerName, farmerCode, mobile);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPd.dismiss();

                // Telling the user about the error is left to NetworkUtil.
                NetworkUtil.handleSimpleVolleyRequestError(error, mContext);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(mContext.getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return params;
            }
        };

        // 30-second initial timeout, with Volley's default retries and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    private void showFarmerDetailDialog(String farmerId, String farmerName, String farmerCode, String mobile) {
        // mContext is cast to Activity, so the adapter must be built with an Activity context for
        // the dialog to work.
        FarmerDetailDialog farmerDetailDialog = new FarmerDetailDialog((Activity) mContext, farmerId, farmerName, farmerCode, mobile);
        // A transparent window background leaves only the dialog layout's own background visible.
        farmerDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        farmerDetailDialog.show();
    }


}
