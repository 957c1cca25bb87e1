package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.tools.StorageUtil;

/** The shelf's data as the shelf screen shows it. */
public class BookShelfDataManager {
    private static final BookShelfDataManager sInstance = new BookShelfDataManager();

    public static BookShelfDataManager getInstance() {
        return sInstance;
    }

    public static String getBookCoverPath(int type, int bookId) {
        return StorageUtil.getRootDir() + "cover/" + type + "_" + bookId;
    }

    /** The image shown for book (type, bookId) outside the shelf: its saved cover. */
    public static String getImageUrl(int type, int bookId) {
        return getBookCoverPath(type, bookId);
    }

    public static String getShortPlayCoverPath(int type, Long playId) {
        return StorageUtil.getRootDir() + "cover/" + type + "_play_" + playId;
    }

    /** A queued dialog may show while the current activity is alive. */
    public boolean canShowDialog(dialogqueue.QueuedDialog<?> dialog) {
        android.app.Activity a = com.torbedor.iReader.app.APP.getCurrActivity();
        return a != null && !a.isFinishing();
    }

    /** The tables changed under the shelf; no shelf list is cached yet that would need reloading. */
    public void onShelfDataChanged() {
    }
}
