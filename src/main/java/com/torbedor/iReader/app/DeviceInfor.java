package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.vellelor.iReader.ui.activity.PrivacyHelper;

/** Device facts; the privacy-gated ids are read only after consent. */
public class DeviceInfor {

    public static String mModelNumber = Build.MODEL;
    private static String sOaid = "";

    public static int DisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    @SuppressLint("HardwareIds")
    public static String getApkPackageName() {
        return APP.getAppContext().getPackageName();
    }

    /** The id the app's tasks run under: its package name. */
    public static String getAppId() {
        return getApkPackageName();
    }

    public static int DisplayHeight() {
        return APP.getResources().getDisplayMetrics().heightPixels;
    }

    public static String mBrand = Build.BRAND;
    public static String mAndroidVersion = Build.VERSION.RELEASE;

    /** The ROM build name. */
    public static String getRomId() {
        return Build.DISPLAY;
    }

    /** The active network's type (Device.getNetType), -1 offline. */
    public static int getNetAndApnType(android.content.Context context) {
        return Device.getNetType();
    }

    public static String getAndroidId() {
        if (!PrivacyHelper.canCollectAndroidId()) {
            return "";
        }
        String id = Settings.Secure.getString(APP.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This build asks for no phone-state permission, so the IMEI is never readable. */
    public static String getIMEI() {
        return "";
    }

    public static String getOriginIMEI() {
        return getIMEI();
    }

    public static String getOriginIMEI2() {
        return getOriginIMEI();
    }

    public static String getOaid() {
        return sOaid;
    }

    public static void setOaid(String oaid) {
        sOaid = oaid == null ? "" : oaid;
    }

    /** Android 10 and later draw under the system bars. */
    public static boolean isCanImmersive(android.content.Context context) {
        return android.os.Build.VERSION.SDK_INT >= 29;
    }

    public static int getNavigationBarHeight(android.app.Activity activity) {
        if (activity == null) {
            return 0;
        }
        android.content.res.Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isHarmonyOs() {
        return "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) && System.getProperty("hw_sc.build.platform.version") != null;
    }

    /** Hands the IMEI (when readable) to the campaign attribution. */
    public static void fetchTFReportIMEI() {
        tfReport("imei", getIMEI());
    }

    public static void fetchTFReportOAID() {
        tfReport("oaid", getOaid());
    }

    private static void tfReport(String key, String value) {
        if (value != null && !value.isEmpty()) {
            try {
                com.torbedor.iReader.adThird.AdTrackHelper.trackEvent("tf_report_" + key, new org.json.JSONObject().put(key, value));
            } catch (org.json.JSONException e) {
            }
        }
    }

    /** onlyShown: 0 when the navigation bar is hidden (gesture navigation or none). */
    public static int getNavigationBarHeight(android.app.Activity activity, boolean onlyShown) {
        if (onlyShown && activity != null && activity.getWindow().getDecorView().getRootWindowInsets() != null
                && activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetBottom() == 0) {
            return 0;
        }
        return getNavigationBarHeight(activity);
    }
}
