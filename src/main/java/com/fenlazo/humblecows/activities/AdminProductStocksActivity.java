/*
 * Inflates the admin product stocks layout and does nothing more. No data is loaded, bound or
 * requested here.
 */
package com.fenlazo.humblecows.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenlazo.humblecows.R;

public class AdminProductStocksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_product_stocks);
    }
}
