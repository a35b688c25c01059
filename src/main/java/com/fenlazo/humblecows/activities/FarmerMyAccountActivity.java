/*
 * Shows the farmer's account and bank details and lets the farmer edit the name and email.
 * onCreate sets up the same toolbar, drawer and header pattern as the machine screen, wires the
 * edit button, and then calls farmerDetailsApi. That method posts to the details endpoint with the
 * stored API key and copies each non-null field of the reply's data object into its text view. The
 * edit dialog is seeded from the name and email currently on screen, so what it shows depends on
 * whether the reply has arrived. The content layout and progress bar swap visibility around the
 * request.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlazo.humblecows.constants.EndPoints;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.dialogs.FarmerEditProfileDialog;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.NetworkUtil;
import com.fenlazo.humblecows.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerMyAccountActivity extends AppCompatActivity{

    private static final String TAG = "FarmerMyAccountActivity";
    //dependancies
    private MySharedPreferences mSp;
    //widgets
    private TextView mNameTV, mFarmerCode, mMobileNumberTV, mEmailTV, mBankHolderNameTV, mBankNameTV, mBankAccountNumberTV,
            mBankIfscTV, mBankBranchAddressTV;
    private ProgressBar mPb;
    private LinearLayout mContentLayout;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_my_account);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The up arrow is replaced by the menu icon. Its clicks arrive as android.R.id.home and
        // open the drawer.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setTitle(getResources().getString(R.string.my_account_all_caps));
        mSp = MySharedPreferences.getInstance(this);
        mPb = (ProgressBar) findViewById(R.id.farmer_my_account_pb);

        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        ImageButton mEditButton = (ImageButton) findViewById(R.id.farmer_acc_details_edit);
        mNameTV = (TextView) findViewById(R.id.farmer_acc_details_name);
        mFarmerCode = (TextView) findViewById(R.id.farmer_acc_details_farmer_code);
        mMobileNumberTV = (TextView) findViewById(R.id.farmer_acc_details_mobile_no);
        mEmailTV = (TextView) findViewById(R.id.farmer_acc_details_email);
        mBankHolderNameTV = (TextView) findViewById(R.id.farmer_bank_holder_name);
        mBankNameTV = (TextView) findViewById(R.id.farmer_bank_name);
        mBankAccountNumberTV = (TextView) findViewById(R.id.farmer_bank_details_acc_number);
        mBankIfscTV = (TextView) findViewById(R.id.farmer_bank_details_ifsc_code);
        mBankBranchAddressTV = (TextView) findViewById(R.id.farmer_bank_details_branch_name);
        mContentLayout = (LinearLayout) findViewById(R.id.farmer_my_acc_content_layout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // The header views live in the drawer's first header view, so they are found through it
        // rather than through the activity.
        View navHeaderView = navView.getHeaderView(0);
        ImageView navHeaderImageView = (ImageView) navHeaderView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderName = (TextView) navHeaderView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNo = (TextView) navHeaderView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCode = (TextView) navHeaderView.findViewById(R.id.nav_header_farmer_code_tv);

        //set values of nav header views
        navHeaderName.setText(mSp.getKey("farmer_name"));
        navHeaderMobileNo.setText(mSp.getKey("farmer_mobile_number"));
        navHeaderFarmerCode.setText(mSp.getKey("farmer_code"));

        // The avatar is a round text drawable on black, built from the stored first letter of the
        // farmer's name.
        navHeaderImageView.setImageDrawable(TextDrawable.builder().buildRound(mSp.getKey("farmer_name_first_letter"), Color.BLACK));
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every item, matched or not, is checked and the drawer closed before the switch
                // runs.
                item.setChecked(true);
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()){
                    case R.id.dashboard_item:
                        // Drawer targets are started and this screen is finished, so drawer
                        // screens replace one another rather than stacking.
                        startActivity(new Intent(FarmerMyAccountActivity.this, FarmerDashboardActivity.class));
                        finish();
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(FarmerMyAccountActivity.this, FarmerReportsActivity.class));
                        finish();
                        return true;
                    case R.id.machine_item:
                        startActivity(new Intent(FarmerMyAccountActivity.this, FarmerMachineActivity.class));
                        finish();
                        return true;
                    case R.id.trans_history_item:
                        startActivity(new Intent(FarmerMyAccountActivity.this, FarmerTransHistoryActivity.class));
                        finish();
                        return true;
                    case R.id.logout_item:
                        Util.showLogoutDialog(FarmerMyAccountActivity.this);
                        return true;
                }
                // This screen's own drawer item is not in the switch. Picking it only checks the
                // item and closes the drawer, and nothing starts.
                return false;
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditProfileDialog();
            }
        });

        // Called last, after every view the response handler fills has been found.
        farmerDetailsApi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        // Runs after inflation, so the language items it receives already exist.
        Util.checkLanguageMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Title bar menu button opens the drawer; language items switch the language
        switch (item.getItemId()){
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            case R.id.english_item:
                Util.selectEnglish(FarmerMyAccountActivity.this);
                return true;
            case R.id.hindi_item:
                Util.selectHindi(FarmerMyAccountActivity.this);
                return true;

        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showEditProfileDialog(){
        // The dialog gets the text currently displayed. Before the reply arrives it receives the
        // layout's text, and after a null email it receives "Not Found".
        FarmerEditProfileDialog farmerEditProfileDialog = new FarmerEditProfileDialog(this, mNameTV.getText().toString(), mEmailTV.getText().toString());
        // Clears the dialog window's default background.
        farmerEditProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        farmerEditProfileDialog.show();
    }

    public void farmerDetailsApi(){
        // The loading state is set before the network check, which is why the no-network branch
        // restores both views before returning.
        mPb.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        if(!NetworkUtil.isNetworkAvailable()){
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            mPb.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            return;
        }

        RequestQueue queue = MyVolley.getInstance().getRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST, EndPoints.FARMER_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The content is shown before parsing, so a reply that fails to parse still leaves
                // the screen visible with its earlier text.
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: farmer details response = " + response);

                try {
                    JSONObject rootObj = new JSONObject(response);
                    // All nine keys are read before any view is set. A single missing key
                    // therefore throws JSONException and leaves every field unchanged.
                    JSONObject data = rootObj.getJSONObject("data");
                    String name = data.getString("name");
                    String mobileNumber = data.getString("mobile");
                    String emailId = data.getString("email");
                    String farmerCode = data.getString("farmer_code");
                    // The account holder's name comes from "user_bank_name", while the bank's own
                    // name is "bank_name". Swapping these keys would swap the two views.
                    String bankAccountHolder = data.getString("user_bank_name");
                    String bankBranchAdd = data.getString("bank_address");
                    String bankIfsc = data.getString("ifsc_code");
                    String bankName = data.getString("bank_name");
                    String bankAccNo = data.getString("account_no");

                    // getString returns the text "null" for a JSON null, and such fields are
                    // skipped. For example, {"name": null} leaves mNameTV showing whatever it
                    // showed before.
                    if(name != null && !name.equals("null")){
                        mNameTV.setText(name);
                    }

                    if(mobileNumber != null && !mobileNumber.equals("null")){
                        mMobileNumberTV.setText(mobileNumber);
                    }
                    // Email is the only field with a fallback: a null email shows "Not Found"
                    // instead of keeping the old text.
                    if(emailId != null && !emailId.equals("null")){
                        mEmailTV.setText(emailId);
                    }else{
                        mEmailTV.setText("Not Found");
                    }
                    if(farmerCode != null && !farmerCode.equals("null")){
                        mFarmerCode.setText(farmerCode);
                    }
                    if(bankAccountHolder != null && !bankAccountHolder.equals("null")){
                        mBankHolderNameTV.setText(bankAccountHolder);
                    }
                    if(bankAccNo != null && !bankAccNo.equals("null")){
                        mBankAccountNumberTV.setText(bankAccNo);
                    }
                    if(bankIfsc != null && !bankIfsc.equals("null")){
                        mBankIfscTV.setText(bankIfsc);
                    }
                    if(bankName != null && !bankName.equals("null")){
                        mBankNameTV.setText(bankName);
                    }
                    if(bankBranchAdd != null && !bankBranchAdd.equals("null")){
                        mBankBranchAddressTV.setText(bankBranchAdd);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPb.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                // The content is shown again before the error is passed to NetworkUtil together
                // with this activity.
                NetworkUtil.handleSimpleVolleyRequestError(error, FarmerMyAccountActivity.this);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The authorization header name comes from a string resource and its value is the
                // stored "api_key". The request carries no form body.
                headers.put(getString(R.string.authorization_all_caps), mSp.getKey("api_key"));
                return headers;
            }
        };
        // The first attempt times out after 30 s and there is one retry. The default multiplier of
        // 1 stretches the retry's timeout to 30000 + 30000 = 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }
}
