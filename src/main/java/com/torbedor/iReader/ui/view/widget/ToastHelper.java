package com.torbedor.iReader.ui.view.widget;

import com.torbedor.iReader.app.APP;

/** Short toasts on the main thread. */
public class ToastHelper {

    public static void show(String msg) {
        APP.showToast(msg);
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }
}
