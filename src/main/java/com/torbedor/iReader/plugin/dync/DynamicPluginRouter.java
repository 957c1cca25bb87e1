package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;

/** Opens a page of a plugin ("plugin://name/Fragment"); requestCode -1 wants no result. */
public class DynamicPluginRouter {

    /**
     * Does the same as startActivityOrFragmentForResult: both pass every argument through
     * unchanged.
     */
    public static void startPluginFragment(Activity activity, String url, Bundle bundle, int requestCode, boolean anim) {
        PluginRely.startActivityOrFragmentForResult(activity, url, bundle, requestCode, anim);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean anim) {
        PluginRely.startActivityOrFragmentForResult(activity, url, bundle, requestCode, anim);
    }

    /** The url root of a plugin's pages. */
    public static String getPluginPath(String pluginName) {
        return "plugin://" + pluginName;
    }

    public static void startFragment(Activity activity, String url, Bundle bundle) {
        PluginRely.startActivityOrFragment(activity, url, bundle);
    }

    /** newTask: the page opens as a new activity. */
    public static void openPage(boolean newTask, Activity activity, String url, Bundle bundle, int requestCode, boolean anim) {
        // A null bundle becomes an empty one, so openPage(true, a, url, null, -1, false) sends a
        // bundle holding only newActivity=true.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putBoolean("newActivity", newTask);
        PluginRely.startActivityOrFragmentForResult(activity, url, args, requestCode, anim);
    }
}
