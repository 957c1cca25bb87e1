package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/** Opens a tab of the main screen by its name: bookshelf, bookstore, welfare, discovery, mine. */
public class AdSwitchManager {

    public static void switchTab(Activity activity, String tab) {
        PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex(tab));
    }

    /** A link into the app: "tab" opens that main tab, a "/readbook" link the book's page. */
    public static void handleIntent(Activity activity, android.content.Intent intent) {
        android.net.Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.isOpaque()) {
            return;
        }
        String tab = uri.getQueryParameter("tab");
        String bookId = uri.getQueryParameter("bookId");
        if (tab != null) {
            switchTab(activity, tab);
        } else if ("/readbook".equals(uri.getPath()) && bookId != null) {
            PluginRely.startActivityOrFragment(activity, com.torbedor.iReader.app.URL.URL_BOOK_DETAIL + "bookId=" + bookId, null);
        }
    }

    /** A launch from an ad campaign link (launchType tf_*). */
    public static boolean isAdLaunch(android.content.Intent intent) {
        android.net.Uri uri = intent == null ? null : intent.getData();
        String type = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("launchType");
        return type != null && type.startsWith("tf_");
    }
}
