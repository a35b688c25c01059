/*
 * Routes app launch to a screen chosen from API keys stored in shared preferences, without showing
 * a layout of its own.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenlazo.humblecows.storage.MySharedPreferences;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MySharedPreferences sp = MySharedPreferences.getInstance(this);
        String testApiKey = sp.getKey("api_key");
        String testAgentApiKey = sp.getKey("agent_api_key");
        String testFarmerApiKey = sp.getKey("farmer_api_key");
        String testAdminApiKey = sp.getKey("admin_api_key");

        // With no api_key the user starts at language selection; otherwise role keys are checked
        // in the order agent, farmer, admin, and the first one present wins.
        if (testApiKey == null) {
            Intent selectLangIntent = new Intent(MainActivity.this, SelectLanguageActivity.class);
            // Clearing the top and starting a new task, then finishing, keeps this routing screen
            // out of the back stack.
            selectLangIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(selectLangIntent);
            finish();
        } else if (testAgentApiKey != null) {
            Intent agentIntent = new Intent(this, AgentDashboardActivity.class);
            agentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(agentIntent);
            finish();
        } else if (testFarmerApiKey != null){
            Intent farmerIntent = new Intent(this, FarmerDashboardActivity.class);
            farmerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(farmerIntent);
            finish();
        } else if (testAdminApiKey != null){
            Intent adminIntent = new Intent(this, AdminHomeActivity.class);
            adminIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(adminIntent);
            finish();
        }
    }
}
