package com.torbedor.iReader.app;

import android.app.Application;

public class IreaderApplication extends Application {

    private static IreaderApplication sInstance;
    public static boolean isColdStart = true;
    private long mAppStartTime;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    public long getAppStartTime() {
        return mAppStartTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mAppStartTime = System.currentTimeMillis();
    }
}
