package com.torbedor.iReader.service;

import android.content.Context;

/** Background work of the main screen: the eye-protection filter service. */
public class BackgroundServiceHelper {

    private static final BackgroundServiceHelper sInstance = new BackgroundServiceHelper();

    public static BackgroundServiceHelper getInstance() {
        return sInstance;
    }

    public void start(Context context) {
        ScreenFilterService.startService(context);
    }
}
