package com.torbedor.iReader.cloud3.ui;

import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;

/** Starts the cloud shelf sync; a guest (not logged in) only downloads. */
public class CloudSyncHelper {

    public static void init(boolean guest) {
        ShelfRecordManager.getInstance().startDownload(guest);
    }
}
