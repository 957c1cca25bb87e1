package com.torbedor.iReader.fileDownload.apk;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Downloaded APKs (app updates, ad apps) under the "apk" cache folder. */
public class ApkDownloadManager {

    private static File dir() {
        return new File(APP.getAppContext().getCacheDir(), "apk");
    }

    /** Drops unfinished downloads (".tmp"). */
    public static void cleanup() {
        File[] files = dir().listFiles((d, name) -> name.endsWith(".tmp"));
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Downloads left pending by an earlier run: no download service runs here, so there are none to resume. */
    public static void resumePending() {
    }
}
