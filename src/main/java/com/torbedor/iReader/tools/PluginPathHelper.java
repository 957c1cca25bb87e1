/*
 * Builds the plugin directory path under the app's internal files directory and removes the older
 * plugin directory with its files.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Where plugins live: files/plugins; the old layout kept them in files/plugin. */
public class PluginPathHelper {

    public static String getPluginPath() {
        return new File(APP.getAppContext().getFilesDir(), "plugins").getAbsolutePath();
    }

    public static void clearOldPlugin() {
        File old = new File(APP.getAppContext().getFilesDir(), "plugin");
        // listFiles returns null when the directory is absent, so clearing does nothing then.
        File[] files = old.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // File.delete removes only empty directories, so this fails if a subdirectory inside could
        // not be deleted.
        old.delete();
    }
}
