package com.torbedor.iReader.core.download;

import com.liulishuo.okdownload.OkDownload;

/** All book downloads; they stop when the app exits. */
public class DownloadCenter {

    private static final DownloadCenter sInstance = new DownloadCenter();

    public static DownloadCenter getInstance() {
        return sInstance;
    }

    public void stopAll() {
        OkDownload.with().downloadDispatcher().cancelAll();
    }
}
