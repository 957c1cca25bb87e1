/*
 * Reports whether the user allows this app's notifications; a null context gives false instead of
 * a crash.
 */
package com.torbedor.iReader.tools;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
