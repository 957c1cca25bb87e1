/*
 * Handles the pause action from a download notification. It reads the notify id (default -1), URL
 * and APK file name extras and ignores broadcasts with an empty URL.
 */
package com.galtedor.adsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.executor.AppExecutors;

public class NotificationPauseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final int notifyId = intent.getIntExtra("download_notify_id", -1);
        final String url = intent.getStringExtra("download_url");
        final String fileName = intent.getStringExtra("download_notify_file_name");
        Logger.debug("MhDownload" ,"----NotificationListener---url---"+url);

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The installed check and the pause happen in PauseTask on the work pool, not on the
        // broadcast thread.
        AppExecutors.getWorkExecutor().execute(new PauseTask(this , context, fileName, url, notifyId));
    }
}
