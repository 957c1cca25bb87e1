package com.torbedor.utils;

import android.widget.Toast;

/** Short toasts on the main thread through the app context. */
public class ToastUtil {
    public static void show(String msg) {
        ThreadHelper.post(() -> {
            if (AppContextHolder.getContext() != null) {
                Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
