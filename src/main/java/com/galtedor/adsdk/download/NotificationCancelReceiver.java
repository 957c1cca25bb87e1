/*
 * Handles a notification cancel broadcast: reads the URL and notify id extras, with the id
 * defaulting to -1, and asks AdDownloadManager to cancel the task when the URL is non-empty.
 */
package com.galtedor.adsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.Logger;

public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {


        final String url = intent.getStringExtra("download_url");
        final int notifyId = intent.getIntExtra("download_notify_id", -1);
        Logger.debug("MhDownload" ,"----NotificationCancelListener---url---"+url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AdDownloadManager.getInstance().cancelTask(url , notifyId);

    }
}
