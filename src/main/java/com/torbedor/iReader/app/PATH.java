package com.torbedor.iReader.app;

import com.torbedor.iReader.tools.StorageUtil;

public class PATH {

    public static String getBackupDir() {
        String dir = StorageUtil.getRootDir() + "backup/";
        new java.io.File(dir).mkdirs();
        return dir;
    }

    /** The app's cache folder, with a trailing "/". */
    public static String getCacheDir() {
        return getCacheDirInternal();
    }

    /** The app's internal cache folder, with a trailing "/". */
    public static String getCacheDirInternal() {
        return APP.getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    /** Where the book a cold start reopens is saved (JSON). */
    public static String getColdOpenBookFilePath() {
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/cold_open_book.json";
    }

    /** The cover kept for a local book file ("covers/" + the file's MD5 + ".jpg"). */
    public static String getBookCoverPath(String bookPath) {
        return bookPath == null || bookPath.isEmpty() ? "" : StorageUtil.getRootDir() + "covers/" + com.torbedor.iReader.tools.MD5.getMD5(bookPath) + ".jpg";
    }
}
