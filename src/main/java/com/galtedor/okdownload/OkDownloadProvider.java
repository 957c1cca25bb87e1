/*
 * A content provider that the platform creates when the app process starts. It is used only for
 * what onCreate does: it stamps the start time and gives the download library a context. Every
 * data method answers null or 0, so queries through this provider find nothing.
 */
package com.galtedor.okdownload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

/**
 * Started with the process: records the start time and hands the context to the download library
 * (in place of the library's own provider).
 */
public class OkDownloadProvider extends ContentProvider {
    /**
     * Milliseconds since boot at the moment the provider was created, and 0 until onCreate runs.
     * It compares only with other elapsedRealtime readings, not with wall-clock time.
     */
    private static long appRunStartTime;

    public static long getAppRunStartTime() {
        return appRunStartTime;
    }

    @Override
    public boolean onCreate() {
        appRunStartTime = SystemClock.elapsedRealtime();
        // Providers are created before Application.onCreate, so the library has a context before
        // app code can start a download.
        com.liulishuo.okdownload.OkDownloadProvider.context = getContext();
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
