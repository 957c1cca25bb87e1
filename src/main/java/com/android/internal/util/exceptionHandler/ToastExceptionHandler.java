package com.android.internal.util.exceptionHandler;

import android.os.Build;
import android.view.WindowManager;

/** On Android 7.1 a toast whose window token is gone throws BadTokenException: that crash is swallowed. */
public class ToastExceptionHandler {

    public static void init() {
        if (Build.VERSION.SDK_INT != 25) {
            return;
        }
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!(e instanceof WindowManager.BadTokenException) && old != null) {
                old.uncaughtException(t, e);
            }
        });
    }
}
