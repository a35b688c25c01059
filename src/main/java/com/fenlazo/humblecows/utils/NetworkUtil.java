/*
 * Helpers for network checks and for turning Volley request failures into messages for the user.
 * handleSimpleVolleyRequestError shows toasts on a given context and falls back to a dialog when
 * the error body cannot be read, while showVolleyError logs under the caller's tag and toasts on
 * the application context through showTheToastMessage. Both read server errors shaped as an
 * error_keys array naming a field and an errors object mapping that field to an array of messages,
 * and show only the first message.
 */
package com.fenlazo.humblecows.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.applications.MyApplication;
import com.fenlazo.humblecows.networks.MyVolley;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Allows to check for network status
     */
    public static boolean isNetworkAvailable() {
        // Uses the application instance rather than a caller's context, so it works from any
        // component.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null networkInfo means no active network and gives false; otherwise the network must
        // be both available and connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    public static void handleSimpleVolleyRequestError(VolleyError volleyError, Context context) {
        // A null networkResponse skips status handling entirely and goes straight to MyVolley's
        // text for the error.
        if (volleyError.networkResponse != null) {
            int statusCode = volleyError.networkResponse.statusCode;

            try {
                String responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                Log.d(TAG, "handleSimpleVolleyRequestError: error response = " + responseBody);
                // For 400, 401 and 422 the body must be JSON like
                // {"error_keys":["phone"],"errors":{"phone":["Invalid number"]}}, which toasts
                // "Invalid number"; a missing key or empty array throws JSONException and shows
                // the parsing alert instead.
                if (statusCode == 400 || statusCode == 401) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String errorKey = jsonObject.getJSONArray("error_keys").getString(0);
                    String errorMessage = jsonObject.getJSONObject("errors").getJSONArray(errorKey).getString(0);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                } else if (statusCode == 422) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String errorKey = jsonObject.getJSONArray("error_keys").getString(0);
                    String errorMessage = jsonObject.getJSONObject("errors").getJSONArray(errorKey).getString(0);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, MyVolley.handleVolleyError(volleyError), Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                NetworkUtil.showParsingErrorAlert(context);
            }
        } else {
            // No response from the server
            Toast.makeText(context, MyVolley.handleVolleyError(volleyError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a context that can host a window, such as an Activity; no buttons are set on the
     * dialog here.
     */
    public static void showParsingErrorAlert(Context context) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.oops)).
                setMessage(context.getString(R.string.data_not_found));

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Works in two stages: first it reads the body and toasts the first server message when
     * error_keys is present, then it toasts a label chosen by the error's Volley subclass, so one
     * error can produce two toasts. JSON or encoding failures in the first stage are only printed
     * and do not stop the second.
     */
    public static void showVolleyError(VolleyError error, String tag) {
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    Log.i(tag,"onErrorResponse: " + "Body :" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // isNull is true both when error_keys is absent and when it is JSON null, and
                    // either way no body message is shown.
                    if (!jsonObject.isNull("error_keys")) {

                        String errorKey = jsonObject.getJSONArray("error_keys").getString(0);
                        JSONArray jsonArray = jsonObject.getJSONObject("errors").getJSONArray(errorKey);

                        Log.i(tag,"onResponse_rootObject" + "\n" + errorKey + "\n" + jsonArray.getString(0));
                        showTheToastMessage(jsonArray.getString(0));
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(tag,"showVolleyError: " + error.getMessage());
            }
        } else {
            Log.e(tag,"showVolleyError: " + "error = " + error.getLocalizedMessage());
        }
        // The type labels are reached only when a response exists; without one the user sees the
        // generic connection message.
        if (error.networkResponse != null) {
            Log.i(tag,"onErrorResponse: " + "statusCode : " + error.networkResponse.statusCode);

            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                showTheToastMessage("TimeoutError | NoConnectionError");

            } else if (error instanceof AuthFailureError) {
                // Error indicating that there was an Authentication Failure while performing the request
                showTheToastMessage("Auth Failure");
            } else if (error instanceof ServerError) {
                //Indicates that the server responded with an error response

            } else if (error instanceof NetworkError) {
                //Indicates that there was network error while performing the request
                showTheToastMessage("Network Error");

            } else if (error instanceof ParseError) {
                // Indicates that the server response could not be parsed
                showTheToastMessage("Parse Error");
            }
        } else {
            showTheToastMessage("Failed to connect to the network");
        }
        error.printStackTrace();
    }

    /**
     * Uses the application context so it can be called without an Activity; a null message shows
     * nothing.
     */
    public static void showTheToastMessage(String errorMessage) {

        if (errorMessage != null) {
            Toast.makeText(MyApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
