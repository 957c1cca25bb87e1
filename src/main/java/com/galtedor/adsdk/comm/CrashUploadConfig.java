/*
 * Keeps a per-day upload counter in private preferences: refresh resets it when the day number
 * changes, isUploadAllowed compares it with the cap, and onUploaded increments it.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.SharedPreferences;

/** Crash capture is on; uploads are capped at MAX_PER_DAY a day. */
public class CrashUploadConfig {
    private static final int MAX_PER_DAY = 5;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mh_crash_upload", Context.MODE_PRIVATE);
    }

    private static long today() {
        // Days since the epoch in UTC, so the count resets at UTC midnight, not local midnight.
        return System.currentTimeMillis() / 86400000L;
    }

    public static boolean isMonitorEnabled(Context context) {
        return true;
    }

    /** Starts a new day's count when the day has changed. */
    public static void refresh(Context context) {
        // The default -1 never equals a day number, so the first call stores today with count 0.
        if (prefs(context).getLong("day", -1) != today()) {
            prefs(context).edit().putLong("day", today()).putInt("count", 0).apply();
        }
    }

    public static boolean isUploadAllowed(Context context) {
        refresh(context);
        // With the cap of 5, counts 0 to 4 allow an upload and 5 blocks it until the next day.
        return prefs(context).getInt("count", 0) < MAX_PER_DAY;
    }

    public static void onUploaded(Context context) {
        refresh(context);
        prefs(context).edit().putInt("count", prefs(context).getInt("count", 0) + 1).apply();
    }
}
