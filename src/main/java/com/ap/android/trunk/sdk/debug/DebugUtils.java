/*
 * Debug-mode helpers that call getSystemService and registerReceiver on APCore.o(). One method
 * posts a silent, ongoing notification whose tap opens APCoreDebugActivity. The other two register
 * ADReceiver and DebugReceiver for an action equal to the app's package name with particular data
 * schemes. The methods share no state, so each register call adds another receiver instance.
 */
package com.ap.android.trunk.sdk.debug;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.debug.receiver.ADReceiver;
import com.ap.android.trunk.sdk.debug.receiver.DebugReceiver;

import util.AppInfoUtils;

@Keep
public class DebugUtils {

    public static final String TAG = "DebugUtils";

    /**
     * Used as both the notification id and the PendingIntent request code; posting again under
     * this id replaces the earlier notification.
     */
    public static final int DEBUG_NOTIFICATION_ID = 72938;

    public static final String NOTIFICATION_CHANNEL_ID = "DebugMode";
    public static final String NOTIFICATION_CHANNEL_NAME = NOTIFICATION_CHANNEL_ID;

    public static void showDebugNotification() {

        LogUtils.i(TAG, "showDebugNotification.");

        NotificationManager manager = (NotificationManager) APCore.o().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from Android 8; clearing sound and vibration makes
        // this channel's notifications silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            manager.createNotificationChannel(channel);
        }

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(APCore.o(), NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(APCore.o());
        }

        builder
                .setContentTitle("测试模式")
                .setContentText("点击进入测试模式-" + AppInfoUtils.getAppName(APCore.o(), APCore.o().getPackageName()))
                .setSmallIcon(android.R.drawable.ic_menu_info_details);

        // Keeps the notification in place after it is tapped and marks it as ongoing.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        Intent intent = new Intent(APCore.o(), APCoreDebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(APCore.o(),
                DEBUG_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // build() exists from API 16; older releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            manager.notify(DEBUG_NOTIFICATION_ID, builder.build());
        } else {
            manager.notify(DEBUG_NOTIFICATION_ID, builder.getNotification());
        }

    }

    public static void registerAdDebugReceiver() {

        LogUtils.i(TAG, "registerAdDebugReceiver.");

        IntentFilter intentFilter = new IntentFilter();
        String packageName = APCore.o().getPackageName();
        intentFilter.addAction(packageName);
        // A filter with a data scheme matches only intents whose data URI uses that scheme, so a
        // broadcast with just the action is not delivered.
        intentFilter.addDataScheme("modify");
        // From API 33 the export flag can be passed; RECEIVER_EXPORTED lets broadcasts from other
        // apps reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) APCore.o().getApplicationContext().registerReceiver(new ADReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        else APCore.o().getApplicationContext().registerReceiver(new ADReceiver(), intentFilter);
    }

    public static void registerCoreDebugReceiver() {

        LogUtils.i(TAG, "registerCoreDebugReceiver.");

        IntentFilter intentFilter = new IntentFilter();
        String packageName = APCore.o().getPackageName();
        intentFilter.addAction(packageName);
        // Schemes are alternatives: data with any one of the three schemes matches.
        intentFilter.addDataScheme("display");
        intentFilter.addDataScheme("log");
        intentFilter.addDataScheme("debug");

        if (Build.VERSION.SDK_INT >= 33) APCore.o().getApplicationContext().registerReceiver(new DebugReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        else APCore.o().getApplicationContext().registerReceiver(new DebugReceiver(), intentFilter);
    }

}
