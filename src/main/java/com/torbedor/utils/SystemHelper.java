package com.torbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

/** Device facts read through the system: the Android ID and the app's debuggable flag. */
public class SystemHelper {
    public static class SystemHelperInstance {
        public static final SystemHelper instance = new SystemHelper();
    }

    /** The Android ID, "" when there is no context or no id. */
    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** True when the app runs as a debuggable build. */
    public boolean checkEnvironment(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
