/*
 * Every public method ends in log, which turns the LEVEL into an Android priority and gives the
 * same text to the listener; the short aliases and the exception helpers only pick a level and a
 * tag.
 */
package com.torbedor.utils;

import android.util.Log;

/** Module log: goes to Logcat when enabled, and always to the listener set by UtilsInit. */
public class LOG {
    /**
     * Order matters: log adds the ordinal to Log.VERBOSE (2), so VERBOSE to ERROR map to
     * priorities 2 to 6, for example WARN, ordinal 3, becomes 5, which is Log.WARN.
     */
    public enum LEVEL { VERBOSE, DEBUG, INFO, WARN, ERROR }

    public interface LogListener {
        void onLog(String msg, String tag, LEVEL level);
    }

    private static final String DEFAULT_TAG = "LOG";
    private static volatile boolean enabled = true;
    private static volatile LogListener listener;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLogListener(LogListener l) {
        listener = l;
    }

    private static void log(LEVEL level, String tag, String msg) {
        // Logcat and the listener always get a non-null string.
        if (msg == null) msg = "null";
        if (enabled) {
            Log.println(Log.VERBOSE + level.ordinal(), tag, msg);
        }
        // The volatile listener is read once into a local, so a setLogListener(null) on another
        // thread between the check and the call cannot cause a NullPointerException.
        LogListener l = listener;
        if (l != null) l.onLog(msg, tag, level);
    }

    public static void verbose(String tag, String msg) { log(LEVEL.VERBOSE, tag, msg); }

    public static void debug(String tag, String msg) { log(LEVEL.DEBUG, tag, msg); }

    public static void info(String tag, String msg) { log(LEVEL.INFO, tag, msg); }

    public static void warn(String tag, String msg) { log(LEVEL.WARN, tag, msg); }

    public static void error(String tag, String msg) { log(LEVEL.ERROR, tag, msg); }

    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void i(String tag, String msg) { info(tag, msg); }

    public static void b(String tag, String msg) { debug(tag, msg); }

    public static void logTagged(String tag, String msg) { debug(tag, msg); }

    public static void logMessage(String msg) { debug(DEFAULT_TAG, msg); }

    /**
     * The whole stack trace goes out at ERROR under the default tag.
     */
    public static void exception(Throwable t) { error(DEFAULT_TAG, Log.getStackTraceString(t)); }

    public static void logException(Throwable t) { exception(t); }
}
