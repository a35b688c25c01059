/*
 * Application subclass that keeps a static handle to itself for code without a Context, and passes
 * the language code saved under the "selected_language" preference to Util.setLanguage, at startup
 * when one is stored and again on each configuration change.
 */
package com.fenlazo.humblecows.applications;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.fenlazo.humblecows.utils.Util;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so getInstance returns null and getAppContext throws a NullPointerException
     * if either is called before onCreate has run.
     */
    private static MyApplication mInstance;
    private MySharedPreferences mSp;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String languageToLoad = mSp.getKey("selected_language");
        Util.setLanguage(this, languageToLoad);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        mSp = MySharedPreferences.getInstance(this);

        String my_lang = mSp.getKey("selected_language"); // this is app language code like "en" or "hi"
        if (my_lang != null) {
            Util.setLanguage(this, my_lang);
        }


    }

    public static MyApplication getInstance(){
        return mInstance;
    }

    public static Context getAppContext(){
        return mInstance.getApplicationContext();
    }
}
