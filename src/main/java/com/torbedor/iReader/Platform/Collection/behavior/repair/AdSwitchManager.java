/*
 * Reads device facts through Android services on each call, with no caching. The version and SIM
 * readers fall back to "" or 0 when a value cannot be read.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.DeviceInfor;

/** Device fields sent with each behaviour event. */
public class AdSwitchManager {

    public static String getDeviceId(Context context) {
        // The context is not used; the id comes from DeviceInfor.
        return DeviceInfor.getAndroidId();
    }

    public static String getInnerVersion(Context context) {
        try {
            // Any failure, such as the package not being found, yields "" instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** How many SIM slots the phone has. */
    public static int getSimNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 0 when the telephony service is unavailable.
        return tm == null ? 0 : tm.getPhoneCount();
    }

    /** The SIM's operator code (MCC+MNC), "" without a SIM. */
    public static String getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, in pixels, e.g. "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
