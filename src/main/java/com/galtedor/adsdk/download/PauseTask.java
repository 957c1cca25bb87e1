/*
 * Work-pool task queued by NotificationPauseReceiver that pauses a download unless its APK is
 * already installed. The check runs on the pool thread, and the pause call goes to
 * AdDownloadManager.
 */
package com.galtedor.adsdk.download;

import android.content.Context;

import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.Logger;

class PauseTask implements Runnable{
    final NotificationPauseReceiver receiver;
    final Context context;
    final String fileName;
    final String url;
    final int notifyId;

    PauseTask(NotificationPauseReceiver receiver,Context context, String fileName, String url, int notifyId) {
        this.receiver = receiver;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        this.notifyId = notifyId;
    }


    @Override
    public void run() {
        try {
            // fileName names the APK to check. When ApkFileUtils reports it installed, nothing is
            // paused and the URL is only logged.
            if (!ApkFileUtils.isApkInstalled(context, fileName)) {
                // The pause is posted through postToMain rather than called from this pool thread.
                AdDownloadManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // true requests a pause; ReceiverTask makes the same call with false to
                        // resume.
                        AdDownloadManager.getInstance().pauseOrResumeTask(url, notifyId, true);
                    }
                });
            } else {
                Logger.info("MhDownload", "----installed not need handle---url---"+url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
