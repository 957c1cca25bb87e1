package com.torbedor.iReader.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

/** The reader's server side: the orders of locked chapters, and leaving the reader. */
public class BookBrowserPresenter {

    /** Orders by book id + chapter index of the locked chapter. */
    public static final HashMap<String, ReadOrder> readOrderMap = new HashMap<>();

    private final BookBrowserFragment mView;

    public BookBrowserPresenter(BookBrowserFragment view) {
        mView = view;
    }

    /** Asks for the order of the chapter after chapterIndex; a locked one is shown by the reader, and so is a failure. */
    public void requestOrderList(final String bookId, int chapterIndex) {
        final int lockIndex = chapterIndex + 1;
        String url = URL.appendURLParam(URL.URL_READ_ORDER + "bookId=" + bookId + "&chapterIndex=" + lockIndex);
        PluginRely.getUrlString(false, url, (type, data, objects) -> {
            if (type != 5) {
                PluginRely.runOnUiThread(() -> mView.onReadOrderFailed(lockIndex));
                return;
            }
            try {
                JSONObject json = JSON.parseObject((String) data);
                ReadOrder order = json.getIntValue("code") == 0 ? json.getObject("body", ReadOrder.class) : null;
                if (order != null) {
                    readOrderMap.put(bookId + lockIndex, order);
                    PluginRely.runOnUiThread(() -> mView.onReadOrder(lockIndex, order));
                    return;
                }
            } catch (RuntimeException e) {
                LOG.e(e);
            }
            PluginRely.runOnUiThread(() -> mView.onReadOrderFailed(lockIndex));
        }, null);
    }

    /** The title bar's book title: the book's chapters. */
    public void onTopMenuBarClick() {
        mView.showChapterList(false);
    }

    public void exitReadingPage() {
        mView.finish();
    }

    public String getBookName() {
        return mView.getBookName();
    }

    public String getPageKey() {
        return mView.getBookIdString();
    }
}
