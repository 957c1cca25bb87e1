/*
 * Keeps the last config in a static field for the tap target to read, and posts one notification
 * on a fixed channel.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

/** Posts the reading-recall notification; a tap opens ReadRecallPushClickActivity with pushConfig. */
public class ReadRecallPushManager {

    private static final String CHANNEL = "read_recall";
    /**
     * Replaced on every show; because each post also replaces the previous notification, the one
     * on screen matches it.
     */
    public static ReadRecallPushConfig pushConfig;

    public static void show(Context context, ReadRecallPushConfig config) {
        pushConfig = config;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists makes no second one, so this can run on each
        // call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "阅读提醒", NotificationManager.IMPORTANCE_DEFAULT));
        // Same request code and target on each call, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent, which carries no extras.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, ReadRecallPushClickActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed id, so a new recall notification replaces the earlier one; auto-cancel removes
        // it once tapped.
        manager.notify(CHANNEL.hashCode(), new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_agenda).setContentTitle(config.getTitle())
                .setContentText(config.getContent()).setContentIntent(tap).setAutoCancel(true).build());
    }
}
