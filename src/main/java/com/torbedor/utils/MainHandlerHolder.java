/*
 * Supplies a main-thread Handler, preferring the one set at start.
 */
package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

/** The main-thread Handler, set by UtilsInit. */
public class MainHandlerHolder {
    private static volatile Handler mainHandler;

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    /**
     * Until a handler is set, each call creates a new Handler on the main looper.
     */
    static Handler get() {
        Handler h = mainHandler;
        return h != null ? h : new Handler(Looper.getMainLooper());
    }
}
