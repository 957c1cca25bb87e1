package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {

    public static final String APM_SCREEN_TAG = "APM_SCREEN";
    public static final String DJ_APM_TAG = "DJ_APM";
    public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";
    public static final String DJ_APM_INIT_SDK = "DJ_APM_INIT_SDK";

    /**
     * Setting this to false silences every method here at once.
     */
    public static boolean enabled = true;

    public enum LEVEL {VERBOSE, DEBUG, INFO, WARN}

    /** A log line handed over from the utils layer, written at its level. */
    public static void monitorLog(String msg, String tag, LEVEL level) {
        // VERBOSE, the only level without its own method, falls through to Log.v.
        if (level == LEVEL.WARN) W(tag, msg);
        else if (level == LEVEL.INFO) I(tag, msg);
        else if (level == LEVEL.DEBUG) D(tag, msg);
        else if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void D(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void W(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    /** Marks an unexpected error for the error monitor: logs where it happened. */
    public static void enableErrMonitor() {
        // Index 1 of a new Throwable's stack is the caller's frame, so the log shows where
        // enableErrMonitor was called from.
        E("ErrMonitor", String.valueOf(new Throwable().getStackTrace()[1]));
    }

    public static void e(Throwable e) {
        // The message is empty; the stack trace of e is what gets logged.
        if (enabled) Log.e("LOG", "", e);
    }

    public static void e(String msg) {
        E("LOG", msg);
    }

    public static void APM_D(String tag, String msg) {
        D(tag, msg);
    }

    public static void APM_I(String tag, String msg) {
        I(tag, msg);
    }

    public static void APM_E(String tag, String msg) {
        E(tag, msg);
    }

    /** A timing mark of the launch (debug log). */
    public static void time(String mark) {
        D("LOG_TIME", mark + " " + android.os.SystemClock.elapsedRealtime());
    }

    public static void E(String tag, String msg, Throwable e) {
        // Only e's toString is appended, so no stack trace is logged, unlike e(Throwable).
        E(tag, msg + ": " + e);
    }
}
