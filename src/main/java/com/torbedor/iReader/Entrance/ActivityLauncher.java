/*
 * Starts a page for a URL through PluginRely and can finish the calling activity afterwards.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;

/** Opens a URL from an activity, as a new page or in the current one. */
public class ActivityLauncher {

    public static void openUrl(Activity activity, String url, boolean newTask, boolean closeCurrent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", newTask);
        PluginRely.startActivityOrFragment(activity, url, bundle);
        if (closeCurrent && activity != null) {
            activity.finish();
        }
    }

    public static void launchUrl(Activity activity, String url, boolean newTask, boolean closeCurrent) {
        // A path starting with "/" first goes through URL.appendURLParam; any other URL, such as
        // one with a scheme, passes through unchanged.
        openUrl(activity, url.startsWith("/") ? com.torbedor.iReader.app.URL.appendURLParam(url) : url, newTask, closeCurrent);
    }
}
