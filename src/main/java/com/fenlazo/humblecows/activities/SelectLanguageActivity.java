package com.fenlazo.humblecows.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.Util;

/**
 * Language picker. Each button stores its language code and applies it, then opens the account
 * type chooser.
 */
public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = "SelectLanguageActivity";
    private MySharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        mSp = MySharedPreferences.getInstance(this);

        Button hindi = (Button) findViewById(R.id.select_lang_hindi);
        Button english = (Button) findViewById(R.id.select_lang_english);

        english.setOnClickListener(this);
        hindi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.select_lang_hindi)
        {
            Log.d(TAG, "onClick: hindi selected");
            // The choice is stored under "selected_language" before it is applied, and both happen
            // before SelectAccountTypeActivity starts.
            mSp.setKey("selected_language", "hi");
            Util.setLanguage(this, "hi");
        }
        else if(v.getId() == R.id.select_lang_english)
        {
            Log.d(TAG, "onClick: english selected");
            mSp.setKey("selected_language", "en");
            Util.setLanguage(this, "en");
        }
        // Runs for every click. This activity is not finished, so Back from the chooser returns here.
        startActivity(new Intent(this, SelectAccountTypeActivity.class));
    }
}
