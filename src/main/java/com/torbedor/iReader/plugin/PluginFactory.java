/*
 * Starts the search plugin's fragment through DynamicPluginRouter. The caller's jumpSource goes in
 * a Bundle under "jumpSource", and the other arguments are fixed at -1 and true.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginRouter;

/** Entries into the plugins' pages. */
public class PluginFactory {

    public static void launchSearchPlugin(Activity activity, int jumpSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("jumpSource", jumpSource);
        DynamicPluginRouter.startPluginFragment(activity, "plugin://pluginwebdiff_search/SearchFragment", bundle, -1, true);
    }
}
