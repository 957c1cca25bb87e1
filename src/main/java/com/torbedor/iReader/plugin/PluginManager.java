package com.torbedor.iReader.plugin;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Plugins (web diffs, the ad plugin, the pdf reader) installed under the app's "plugins" folder.
 * A plugin counts as loaded once its folder was found.
 */
public class PluginManager {

    private static final Set<String> sLoaded = new HashSet<>();

    private static File dir(String name) {
        return new File(APP.getAppContext().getFilesDir(), "plugins/" + name);
    }

    public static synchronized boolean isLoaded(String name) {
        return sLoaded.contains(name);
    }

    public static synchronized void loadDiffPlugin(String name) {
        if (dir(name).isDirectory()) {
            sLoaded.add(name);
        }
    }

    public static void loadLastVersionDiffPlugin(String name) {
        loadDiffPlugin(name);
    }

    /** Dex files are opened when a loaded plugin is first used; nothing to open ahead here. */
    public static void preLoadDexFile(String name) {
    }

    /** tag: which launch asks ("[冷]" cold). */
    public static void installAdPlugin(String tag) {
        loadDiffPlugin("pluginwebdiff_ad");
    }
}
