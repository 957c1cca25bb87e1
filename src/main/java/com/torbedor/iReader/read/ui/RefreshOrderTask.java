/*
 * Runs on the UI thread after the ad wall grants a reward. It clears the shared order cache and
 * asks the presenter to load orders again for the chapter now open. Clearing the cache first keeps
 * the old locked order out of later lookups. The book ID and chapter index come from the fragment
 * held by the callback's listener.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.HashMap;

class RefreshOrderTask implements Runnable {
    final AdWallRewardCallback callback;

    RefreshOrderTask(AdWallRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> hashMap = BookBrowserPresenter.readOrderMap;
        if (hashMap != null) {
            hashMap.clear();
        }
        int i = callback.listener.fragment.book.getCurrentChapterIndex();
        callback.listener.fragment.mPresenter.requestOrderList(String.valueOf(callback.listener.fragment.book.getBookInfo().mBookID), i);
    }
}
