/*
 * Callbacks for the download of one URL, from start through progress, finish, cancel or stop, to
 * install, plus events that carry a notification id and the ad's download info.
 */
package com.galtedor.adsdk.download;

import com.galtedor.adsdk.base.AdDownloadInfo;

/** Download events of one URL, as DownloadListenerDispatcher hands them on. */
public interface MhIDownloadListener {
    void onDownloadStart(String url, String message);

    void onProgressUpdate(String url, String message, int progress);

    void onDownloadFinished(String url, String message);

    void onCancel(String url, String reason);

    void onStop(String url, String message);

    void onInstalled(String url, String pkg);

    void onClickDownload(String url, int notifyId);

    void onHasBeenDownloadFinish(String url, String message, int notifyId, AdDownloadInfo adInfo);

    void onDownloadTrace(String url, String message, int notifyId, AdDownloadInfo adInfo);
}
