package com.galtedor.adsdk.download;

import com.galtedor.adsdk.base.AdDownloadInfo;

/** The SDK's download-event hub: the dispatcher under the names the download code calls. */
public class DownloadManager extends DownloadListenerDispatcher {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public static DownloadManager a() {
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
        notifyDownloadCancel(url, reason);
    }

    public void notifyStopped(String url) {
        notifyDownloadStop(url, "");
    }

    public void onAppInstalled(String url, String pkg) {
        notifyDownloadInstalled(url, pkg);
    }

    /** Cancelled. */
    public void a(String url, String reason) {
        notifyDownloadCancel(url, reason);
    }

    /** A click that starts a download. */
    public void a(String url, int identity) {
        notifyClickDownload(url, identity);
    }

    /** The APK was already on disk. */
    public void a(String url, String pkg, int identity, AdDownloadInfo info) {
        notifyHasBeenDownloadFinish(url, pkg, identity, info);
    }

    /** A tracked download started. */
    public void b(String url, String pkg, int identity, AdDownloadInfo info) {
        notifyDownloadTrace(url, pkg, identity, info);
    }
}
