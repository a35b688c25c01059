package com.fenlazo.humblecows.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store. Every value is a String; a key that was never set reads as null.
 */
public class MySharedPreferences {

    private static final String PREFERENCES_NAME = "humblecows_preferences";
    private static MySharedPreferences mInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private MySharedPreferences(Context appContext) {
        mContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MySharedPreferences getInstance(Context context) {
        // Callers hand in activities, fragments' contexts and the application: keep the
        // application context only, and open the store again when the application changes.
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new MySharedPreferences(appContext);
        }
        return mInstance;
    }

    public String getKey(String key) {
        return mPreferences.getString(key, null);
    }

    public void setKey(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
