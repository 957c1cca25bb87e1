/*
 * Opens the system uninstall screen for the named package; NEW_TASK lets a non-Activity context
 * start it.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Asks the system to uninstall an app. */
public class AppUninstallHelper {

    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
