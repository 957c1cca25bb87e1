package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;

/** The book an ad campaign ("toufang") brought the user for, as the attribution reply stored it. */
public class ToufangHelper {

    public static int toufangId;

    public static boolean hasToufangBook() {
        toufangId = SPHelper.getInstance().getInt("toufang_book_id", 0);
        return toufangId > 0;
    }

    public static void redirectToBook() {
        PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.URL_BOOK_DETAIL + "bookId=" + toufangId, null);
    }
}
