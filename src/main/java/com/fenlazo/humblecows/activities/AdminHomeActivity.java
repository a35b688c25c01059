/*
 * Admin home screen: a toolbar whose home button opens a navigation drawer, and a container
 * (R.id.parent) into which one admin fragment at a time is swapped. onCreate wires the views, puts
 * the admin name stored in MySharedPreferences into the drawer header, installs the drawer item
 * listener and starts on the dashboard. Each drawer item does one of three things: it sets the
 * action bar title and swaps the shown fragment through a goTo helper and replaceFragment; it
 * opens a separate add screen as a new activity; or it hands logout to Util. In the fragment cases
 * the title and the fragment change in the same branch, which keeps the two in step.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.fragments.AdminBuyersListFragment;
import com.fenlazo.humblecows.fragments.AdminDashboardFragment;
import com.fenlazo.humblecows.fragments.AdminMachinesFragment;
import com.fenlazo.humblecows.fragments.AdminProductListFragment;
import com.fenlazo.humblecows.fragments.AdminProductStockFragment;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.Util;

public class AdminHomeActivity extends AppCompatActivity {

    private RequestQueue mRequestQueue;
    private static final String TAG = "AdminHomeActivity";
    private DrawerLayout mDrawerLayout;
    private LinearLayout mParentLayout;
    /**
     * Preferences singleton, read here only for the name shown in the drawer header.
     */
    private MySharedPreferences mSp;
    private ProgressBar mPb;
    private LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);

        mSp = MySharedPreferences.getInstance(this);


        mPb = (ProgressBar)findViewById(R.id.dashboard_pb);
        mPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        mContentLayout = (LinearLayout)findViewById(R.id.dashboard_content_layout);


        mRequestQueue = MyVolley.getInstance().getRequestQueue();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Final so the anonymous drawer listener below can capture it and retitle the bar. It is
        // fetched only after setSupportActionBar, because that call is what makes the toolbar the
        // action bar.
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Replaces the Up arrow with a menu icon; a press on it arrives in onOptionsItemSelected
        // as android.R.id.home.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setTitle(getResources().getString(R.string.dashboard));
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        mParentLayout = (LinearLayout)findViewById(R.id.parent);

        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);

        // The drawer's header at index 0 holds the admin name field.
        View header = navigationView.getHeaderView(0);

        TextView adminNameTextView = (TextView)header.findViewById(R.id.nav_header_name_tv);

        Log.d(TAG, "onCreate: admin name = " + mSp.getKey("admin_name"));

        adminNameTextView.setText(mSp.getKey("admin_name"));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Marks the chosen entry as selected in the drawer before the drawer closes and
                // the screen changes.
                item.setChecked(true);
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()) {

                    case R.id.dashboard_item:
                        actionbar.setTitle(getResources().getString(R.string.dashboard));
                        goToDashboardFragment();
                        return true;

                    case R.id.machine_item:
                        actionbar.setTitle(getResources().getString(R.string.machines));
                        goToMachinesFragment();
                        return true;

                    case R.id.product_list_item:
                        actionbar.setTitle(getResources().getString(R.string.product_list));
                        goToProductListFragment();
                        return true;

                    case R.id.buyers_list_item:
                        actionbar.setTitle(getResources().getString(R.string.buyers_list));
                        goToBuyersListFragment();
                        return true;

                    // The add screens start as new activities over this one, so the title and the
                    // current fragment are left as they were and are shown again on return.
                    case R.id.add_buyer_item:
                        startActivity(new Intent(AdminHomeActivity.this, AdminAddBuyerActivity.class));
                        return true;

                    case R.id.add_product_item:
                        startActivity(new Intent(AdminHomeActivity.this, AdminAddProductActivity.class));
                        return true;

                    case R.id.add_machine_item:
                        startActivity(new Intent(AdminHomeActivity.this, AdminAddMachineActivity.class));
                        return true;

                    case R.id.product_stock_item:
                        actionbar.setTitle("Product Stock");
                        goToProductStockFragment();
                        return true;

                    case R.id.logout_item:
                        Util.showLogoutDialog(AdminHomeActivity.this);
                        return true;

                    // Ids not listed above report the selection as unhandled.
                    default:
                        return false;

                }
            }
        });

        // Each onCreate starts on the dashboard, which matches the title set above.
        goToDashboardFragment();
    }

    /**
     * Each goTo helper builds a fresh fragment instance and tags it, so the fragment manager can
     * find it later by that tag.
     */
    private void goToMachinesFragment() {

        Fragment fragment = new AdminMachinesFragment();
        String tag = "machines";
        String name = null;

        replaceFragment(R.id.parent , fragment, tag, name);

    }

    private void goToProductListFragment() {

        Fragment fragment = new AdminProductListFragment();
        String tag = "product_list";
        String name = null;

        replaceFragment(R.id.parent , fragment, tag, name);
    }

    private void goToBuyersListFragment() {

        Fragment fragment = new AdminBuyersListFragment();
        String tag = "buyers_list";
        String name = null;

        replaceFragment(R.id.parent , fragment, tag, name);
    }

    private void goToProductStockFragment() {

        Fragment fragment = new AdminProductStockFragment();
        String tag = "product_stock";
        String name = null;

        replaceFragment(R.id.parent , fragment, tag, name);
    }

    private void goToDashboardFragment() {
        Fragment fragment = new AdminDashboardFragment();
        String tag = "dashboard";
        String name = null;

        replaceFragment(R.id.parent , fragment, tag, name);
    }

    /**
     * Only the home button is handled here: it opens the drawer from its start edge. Every other
     * item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:

                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds on top of whatever the container already holds rather than replacing it, and forbids
     * putting the transaction on the back stack.
     */
    protected void addFragment(int containerViewId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment, tag)
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * replace removes every fragment in the container before adding the new one. The transaction
     * is not put on the back stack, so Back leaves the activity instead of stepping through
     * earlier fragments. commit is asynchronous, and it throws IllegalStateException if it is
     * called after the activity's state has been saved.
     */
    protected  void replaceFragment(int containerViewId, Fragment fragment, String tag, String name) {

        getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, tag)
                .commit();
    }
}
