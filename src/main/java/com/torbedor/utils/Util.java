/*
 * Checks connectivity through ConnectivityManager's active network, and takes a file's extension
 * from its path.
 */
package com.torbedor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The text after the last '.' of the name (not of a folder), "" when there is none. */
    public static String getFileExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "a.b/c" has its dot at 1 and its slash at 3, so
        // it gives "", while "dir/x.tar.gz" gives "gz".
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }
}
