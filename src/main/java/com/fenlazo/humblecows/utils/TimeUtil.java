package com.fenlazo.humblecows.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    // The date format of the app's filters, in Indian time as Util's dates.
    private static final String DATE_FORMAT = "dd-MM-yyyy";

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return sdf;
    }

    public static String timeStampToDate(long millis) {
        return dateFormat().format(new Date(millis));
    }

    /**
     * Returns null when the text is not a date.
     */
    public static Date stringToDate(String text) {
        try {
            return dateFormat().parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
