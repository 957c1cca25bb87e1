/*
 * Formats time for logs and reports: the current local time as "yyyy-MM-dd HH:mm:ss", and a
 * duration as hours, minutes and seconds.
 */
package com.galtedor.adsdk.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTime() {
        // A new formatter is created on each call, so no SimpleDateFormat is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Milliseconds as "h:mm:ss". */
    public static String formatDuration(long millis) {
        long s = millis / 1000;
        // For example, 3,725,000 ms gives s = 3725, which formats as "1:02:05"; hours do not wrap
        // at 24.
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
