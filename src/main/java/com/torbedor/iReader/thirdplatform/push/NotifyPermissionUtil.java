/*
 * Reports whether notifications are switched on for the app, using the app context so no Activity
 * is needed.
 */
package com.torbedor.iReader.thirdplatform.push;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;

/** Whether the app may post notifications. */
public class NotifyPermissionUtil {

    public static boolean isPermissionGranted() {
        return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }
}
