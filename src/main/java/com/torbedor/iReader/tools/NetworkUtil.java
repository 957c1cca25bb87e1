/*
 * Answers connectivity questions from the active network that the system connectivity service
 * reports, reached through the application context. Every check goes through activeInfo, and the
 * several names for "no network" and "network up" all reduce to isNetworkInvalid.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.APP;

public class NetworkUtil {

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkInvalid() {
        NetworkInfo info = activeInfo();
        // A network that exists but is not connected counts as invalid too.
        return info == null || !info.isConnected();
    }

    public static boolean isNetworkUnavailable() {
        return isNetworkInvalid();
    }

    public static boolean isNetInvalid() {
        return isNetworkInvalid();
    }

    /** Wifi, or a mobile network of the 4G generation or later. */
    public static boolean isWifiOr4G() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        int sub = info.getSubtype();
        // Any other type, or a mobile subtype other than 13 or 20, gives false.
        return info.getType() == ConnectivityManager.TYPE_MOBILE && (sub == 13 || sub == 20);
    }

    public static boolean isConnected() {
        return !isNetworkUnavailable();
    }

    public static boolean isNetworkAvailable() {
        return !isNetworkUnavailable();
    }
}
