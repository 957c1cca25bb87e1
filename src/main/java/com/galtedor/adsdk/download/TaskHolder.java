package com.galtedor.adsdk.download;

import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.okdownload.DownloadTask;

/** What AdDownloadManager keeps on a task: its download info and its notifier. */
class TaskHolder {
    private final DownloadInfo2 info;
    private final DownloadNotifier notifier;

    TaskHolder(DownloadTask task, DownloadInfo2 info, DownloadNotifier notifier) {
        this.info = info;
        this.notifier = notifier;
    }

    DownloadInfo2 a() {
        return info;
    }

    DownloadNotifier b() {
        return notifier;
    }
}
