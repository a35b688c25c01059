/*
 * Static helpers for screens: a logout dialog, switching the app language between Hindi and
 * English, OTP autofill from SMS, a paging listener for RecyclerView lists, and formatting of
 * amounts and second-based timestamps. Language switching stores the choice under
 * selected_language in MySharedPreferences, applies it with setLanguage and restarts the calling
 * Activity so its views are rebuilt with the new strings; checkLanguageMenuItem reads the same key
 * to tick the menu.
 */
package com.fenlazo.humblecows.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.dialogs.LogoutDialog;
import com.fenlazo.humblecows.interfaces.NextPageRequestListener;
import com.fenlazo.humblecows.interfaces.OnLoadMoreListener;
import com.fenlazo.humblecows.storage.MySharedPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class Util {

    public static void showLogoutDialog(Context context) {
        // The context must be an Activity because of the cast; the transparent window background
        // lets only the dialog's own layout show.
        LogoutDialog logoutDialog = new LogoutDialog((Activity) context);
        logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        logoutDialog.show();
    }

    public static void setLanguage(Context context, String lang) {
        Resources resources = context.getResources();

        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Both branches set the same locale on the shared Configuration and push it into these
            // Resources; lang is lowercased so "HI" and "hi" give the same locale. The JVM default
            // locale is not changed.
            configuration.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
            resources.updateConfiguration(configuration, displayMetrics);
        } else {

            configuration.locale = new Locale(lang.toLowerCase());
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * While the OTP dialog is open, fills its OTP field with the OTP that MySMSBroadcastReceiver
     * reads from an incoming SMS and sends as the local broadcast "otp".
     */
    public static void fillOtpFromSms(Context context, Dialog otpDialog, final EditText otpEditText) {
        // The receiver is live from this call until dismiss, so an OTP arriving while the dialog
        // is open overwrites whatever the user typed.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otpEditText.setText(intent.getStringExtra("otp"));
            }
        };
        broadcastManager.registerReceiver(otpReceiver, new IntentFilter("otp"));
        // A Dialog holds one dismiss listener, so a later setOnDismissListener on the same dialog
        // would replace this one and leave the receiver registered.
        otpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                broadcastManager.unregisterReceiver(otpReceiver);
            }
        });
    }

    public static void checkLanguageMenuItem(Context context, Menu menu) {
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);
        String selectedLanguage = mySharedPreferences.getKey("selected_language");

        // Only "hi" and "en" tick an item; any other stored value leaves the menu as it is, and
        // the stored value must not be null since equals is called on it.
        if (selectedLanguage.equals("hi")) {
            menu.findItem(R.id.hindi_item).setChecked(true);
        } else if (selectedLanguage.equals("en")) {
            menu.findItem(R.id.english_item).setChecked(true);
        }
    }

    public static void selectHindi(Context context) {
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);

        // Switches only when English is the stored choice; any other stored value, including hi,
        // gives the already-selected toast.
        if (mySharedPreferences.getKey("selected_language").equals("en")) {
            Toast.makeText(context, "Hindi selected", Toast.LENGTH_SHORT).show();
            mySharedPreferences.setKey("selected_language", "hi");
            setLanguage(context, "hi");
            Activity activity = (Activity) context;
            // Relaunching with the Activity's own intent and finishing this instance rebuilds the
            // screen so it uses the resources updated by setLanguage; the same steps apply in
            // selectEnglish.
            Intent intent = activity.getIntent();
            context.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(context, "Hindi already selected", Toast.LENGTH_SHORT).show();
        }
    }

    public static void selectEnglish(Context context) {
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);

        if (mySharedPreferences.getKey("selected_language").equals("hi")) {
            Toast.makeText(context, "English selected", Toast.LENGTH_SHORT).show();
            mySharedPreferences.setKey("selected_language", "en");
            setLanguage(context, "en");
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            context.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(context, "English already selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a listener that appends null as a loading row, waits 5000 ms, removes the last row
     * and then either asks the listener for the next page or reports there are no more. Once the
     * list holds more than 100 items it only shows a completion toast.
     */
    public static OnLoadMoreListener getOnLoadMorelistener(final Context context, final List list, final RecyclerView.Adapter adapter, final String nextPageUrl, final NextPageRequestListener listener) {
        return new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (list.size() <= 100) {
                    // Adapters used with this listener must cope with a null entry, which stands
                    // for the loading row.
                    Tasks.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            list.add(null);
                            adapter.notifyItemInserted(list.size() - 1);
                            return null;
                        }
                    });

                    // new Handler() binds to the calling thread's Looper, so onLoadMore must run
                    // on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!list.isEmpty()) {
                                //Remove loading item
                                list.remove(list.size() - 1);
                                // After removal the old last index equals the new size: with 10
                                // items plus the null row, index 10 is removed, size becomes 10,
                                // and position 10 is notified.
                                adapter.notifyItemRemoved(list.size());
                            }

                            // The literal text "null" counts as no next page, the same as a null
                            // reference.
                            if (nextPageUrl != null && !nextPageUrl.equals("null")) {
                                listener.onNextPageRequest();
                            } else {
                                if (context != null) {
                                    Toast.makeText(context, "No more posts", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 5000);
                } else {
                    Toast.makeText(context, "Loading data completed", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public static String indianCurrencyFormat(String incomingString) {
        Locale locale = new Locale("en", "IN");
        DecimalFormat decimalFormat;
        decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // Double.valueOf throws on null or non-numeric input. A double keeps the paise of any
        // amount, which a float's seven significant digits do not.
        String formattedString = decimalFormat.format(Double.valueOf(incomingString));
        // Only the rupee sign U+20B9 is removed; grouping, decimals and any spacing from the en-IN
        // currency pattern stay.
        formattedString = formattedString.replace("\u20B9", "");
        return formattedString;
    }

    public static String convertToDate(String createdDate) {
        // Input is seconds since the epoch as decimal text; null or non-numeric text throws
        // NumberFormatException. For example "86400" becomes 86,400,000 ms, one day after the
        // epoch.
        long timeStamp = Long.parseLong(createdDate);
        Date date = new Date(timeStamp * 1000L); // *1000 is to convert seconds to milliseconds
        // Month abbreviations follow the JVM default locale, not the language chosen with
        // setLanguage; the fixed +05:30 offset gives the same day on every device.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30")); // give a timezone reference for formatting
        return sdf.format(date);
    }

    public static String convertChartDate(String created) {
        // Same seconds-based input as convertToDate, without the year. Example: "0" gives "01 Jan".
        long timeStamp = Long.parseLong(created);
        Date date = new Date(timeStamp * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30")); // give a timezone reference for formatting
        return sdf.format(date);
    }

    public static boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // Needs an adapter and a LinearLayoutManager; an empty adapter gives false. With 20 items
        // it returns true only when position 19 is fully visible, and NO_POSITION, when no item is
        // fully visible, gives false.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }
}
