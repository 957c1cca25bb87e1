/*
 * One shared instance, reached through getInstance, that forwards download events to the inherited
 * dispatcher. Stop, delete and install are passed as notifyDownloadStop, notifyDownloadCancel and
 * notifyDownloadInstalled.
 */
package com.galtedor.adsdk.download;

/** The SDK's download-event hub: the dispatcher under the names the download code calls. */
public class DownloadManager extends DownloadListenerDispatcher {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void notifyStart(String url, String message) {
        notifyDownloadStart(url, message);
    }

    public void notifyProgress(String url, int progress) {
        notifyProgressUpdate(url, progress);
    }

    public void notifyComplete(String url) {
        notifyDownloadFinished(url);
    }

    public void notifyDeleted(String url, String reason) {
        // A deleted download is reported as a cancel, carrying the reason.
        notifyDownloadCancel(url, reason);
    }

    public void notifyStopped(String url) {
        // A stop carries an empty message.
        notifyDownloadStop(url, "");
    }

    public void onAppInstalled(String url, String pkg) {
        notifyDownloadInstalled(url, pkg);
    }
}
