package com.torbedor.iReader.Entrance;

import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;

/** Where the app opens books and pages from: a book opens as iReaderEpub://book?bookid=N. */
public class EntranceHelper {

    public static final String FROM_COLD_REC = "cold_rec";

    public static void openBook(int bookId, Bundle bundle) {
        openUrl("iReaderEpub://book?bookid=" + bookId, bundle);
    }

    public static void openBook(String bookId, Bundle bundle) {
        openUrl("iReaderEpub://book?bookid=" + bookId, bundle);
    }

    public static void openUrl(String url, Bundle bundle) {
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), url, bundle);
    }
}
