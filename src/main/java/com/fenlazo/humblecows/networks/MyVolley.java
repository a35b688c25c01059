/*
 * Keeps one Volley request queue for the whole app, built lazily from the application context on
 * the first getInstance call, and maps a failed request's error class to a short message.
 */
package com.fenlazo.humblecows.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.humblecows.applications.MyApplication;

/**
 * The one Volley request queue of the app, on the application context.
 */
public class MyVolley {

    /**
     * Null until the first getInstance call; after that every caller shares this one queue.
     */
    private static MyVolley mInstance;
    private final RequestQueue mRequestQueue;

    private MyVolley() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build a second
     * queue.
     */
    public static synchronized MyVolley getInstance() {
        if (mInstance == null) {
            mInstance = new MyVolley();
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * The text to show for a failed request whose reply carries nothing more useful.
     */
    public static String handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Timeout Error";
        } else if (error instanceof NoConnectionError) {
            return "Failed to connect to the network";
        } else if (error instanceof AuthFailureError) {
            return "Auth Failure";
        } else if (error instanceof ServerError) {
            return "Server Error";
        } else if (error instanceof NetworkError) {
            return "Network Error";
        } else if (error instanceof ParseError) {
            return "Parse Error";
        }
        return "Something went wrong";
    }
}
