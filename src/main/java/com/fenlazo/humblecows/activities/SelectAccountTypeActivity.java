/*
 * Lets the user choose between farmer and agent login, hiding one hint when Hindi is the stored
 * language.
 */
package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.storage.MySharedPreferences;

public class SelectAccountTypeActivity extends AppCompatActivity {

    private static final String TAG = "SelectAccountTypeActivi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account_type);

        Button accTypeFarmerButton = findViewById(R.id.acc_type_farmer_button);
        TextView goBackForHindi = findViewById(R.id.go_back_for_hindi);

        MySharedPreferences sp = MySharedPreferences.getInstance(this);
        // Reads the language code saved under selected_language; for "hi" the go-back-for-Hindi
        // text is hidden.
        String checkLanguageCode = sp.getKey("selected_language");

        if (checkLanguageCode.equals("hi")){
            goBackForHindi.setVisibility(View.GONE);
        }

        accTypeFarmerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so Back from either login screen returns here.
                startActivity(new Intent(SelectAccountTypeActivity.this, FarmerLoginActivity.class));
            }
        });

        findViewById(R.id.acc_type_agent_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectAccountTypeActivity.this, AgentLoginActivity.class));
            }
        });

    }
}
