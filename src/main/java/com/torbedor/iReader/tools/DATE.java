/*
 * Formats times as dates in the device's time zone and compares calendar days. Day differences
 * move both times to noon of their own day before subtracting, and getFixedTimeStamp gives the
 * current time by the server clock when known.
 */
package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DATE {

    public static String getDateYMD(long time) {
        // A new formatter is made for each call because SimpleDateFormat keeps state and must not
        // be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String getDateYMDHMS(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** Whole calendar days from 'from' to 'to' (negative when 'to' is earlier). */
    public static int getOffsetDay(long to, long from) {
        // Rounding absorbs days of 23 or 25 hours: two noons two days apart across a one-hour
        // clock change are 47 h apart, which is 1.96 days and rounds to 2.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000.0);
    }

    public static boolean isSameDayOfMillis(long a, long b) {
        return getOffsetDay(a, b) == 0;
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Noon rather than midnight keeps the value inside the same day even when a clock change
        // skips or repeats an hour.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Midnight (local time) at the start of today, in ms. */
    public static long getTodayStartTime() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Now, by the server's clock when known. */
    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }
}
