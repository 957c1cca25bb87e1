/*
 * Uses reflection to reach a Toast's private TN object and swap its Handler for one on the same
 * Looper. The new handler forwards every message to the original handler's handleMessage and drops
 * BadTokenException. Call apply before showing the toast; on any other API level it returns
 * without changes.
 */
package com.torbedor.iReader.ui.view.widget;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/** On Android 7.1 a toast whose window token is gone throws from its handler: catch it there. */
public class ToastCompat {

    public static void apply(Toast toast) {
        // Only API level 25 is patched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler handler = (Handler) handlerField.get(tn);
            // Using the original handler's Looper keeps the messages on the same thread as before.
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        handler.handleMessage(msg);
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
