package com.fenlazo.humblecows.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.Util;

public class AgentTransactionsActivity extends AppCompatActivity {

    private static final String TAG = "FarmerTransactionsActiv";
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_transactions);

        MySharedPreferences sp = MySharedPreferences.getInstance(this);

        ProgressBar pb = findViewById(R.id.farmer_trans_pb);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_dot_dot_dot));

        // setup action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        // setup drawer layout
        final NavigationView navigationView = findViewById(R.id.nav_view);

        // setup navigation drawer items according to login
        View headerView = navigationView.getHeaderView(0);
        ImageView navHeaderImageView = headerView.findViewById(R.id.nav_header_imageview);
        TextView navHeaderNameTv = headerView.findViewById(R.id.nav_header_name_tv);
        TextView navHeaderMobileNoTv = headerView.findViewById(R.id.nav_header_mobile_no_tv);
        TextView navHeaderFarmerCodeTv = headerView.findViewById(R.id.nav_header_farmer_code_tv);

        navHeaderNameTv.setText(sp.getKey("agent_name"));
        navHeaderMobileNoTv.setText(sp.getKey("agent_mobile_number"));
        navHeaderFarmerCodeTv.setText(sp.getKey("farmer_code"));
        navHeaderImageView.setImageDrawable(TextDrawable.builder().buildRound(sp.getKey("farmer_name_first_letter"), Color.BLACK));

        mDrawerLayout = findViewById(R.id.drawer_layout);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                item.setChecked(true);
                mDrawerLayout.closeDrawers();

                switch (item.getItemId()) {

                    case R.id.dashboard_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentDashboardActivity.class));
                        return true;
                    case R.id.account_details_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentMyAccountActivity.class));
                        return true;
                    case R.id.farmers_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentFarmersActivity.class));
                        return true;
                    case R.id.machines_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentMachinesActivity.class));
                        return true;
                    case R.id.reports_item:
                        startActivity(new Intent(AgentTransactionsActivity.this, AgentReportsActivity.class));
                        return true;

                    default:
                        return false;

                }
            }
        });

        RecyclerView transactionsRecyclerView = findViewById(R.id.transactions_recyclerview);
        transactionsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        transactionsRecyclerView.setLayoutManager(layoutManager);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);

        Util.checkLanguageMenuItem(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.english_item:
                Util.selectEnglish(this);
                return true;

            case R.id.hindi_item:
                Util.selectHindi(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
