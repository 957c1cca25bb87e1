package com.android.internal.util.exceptionHandler;

import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

/** On Android 7.1 a toast whose window token is gone throws BadTokenException: that crash is swallowed off the main thread. */
public class ToastExceptionHandler {

    public static void init() {
        if (Build.VERSION.SDK_INT != 25) {
            return;
        }
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (e instanceof WindowManager.BadTokenException
                    && t != Looper.getMainLooper().getThread()) {
                return;
            }
            if (old != null) {
                old.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
