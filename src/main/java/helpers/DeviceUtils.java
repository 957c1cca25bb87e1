/*
 * Reads device facts from a Context: screen orientation and pixel size, the active network's kind,
 * and the Android ID. The network methods share one lookup of the active network, so they judge
 * only that network. The size getters each read the display metrics afresh.
 */
package helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceUtils {
    public static boolean isPhoneInLandscape(Context context) {
        // Only an explicit landscape configuration counts, so portrait or an undefined orientation
        // gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static NetworkInfo network(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active, and callers treat both as no
        // connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo n = network(context);
        return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetName(Context context) {
        NetworkInfo n = network(context);
        if (n == null || !n.isConnected()) return "none";
        // Any connected type other than Wi-Fi, such as Ethernet, reports "mobile".
        return n.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** Apps can no longer read the IMEI. */
    public static String getImei(Context context) {
        return null;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Apps can no longer read the MAC address. */
    public static String getMac(Context context) {
        return null;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A new array on each call, width first, in pixels.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }
}
