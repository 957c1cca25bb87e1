/*
 * After an ad-wall reward, clears every cached read order and asks the presenter for a fresh order
 * list for the current book and chapter, so the unlock state comes from the server, not the stale
 * cache.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class UnlockRefreshTask implements Runnable {
    final UnlockOrderCallback orderCallback;

    UnlockRefreshTask(UnlockOrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void run() {
        if (BookBrowserPresenter.readOrderMap != null) {
            BookBrowserPresenter.readOrderMap.clear();
        }
        String bookId = String.valueOf(this.orderCallback.callback.fragment.book.getBook().mBookID);
        int chapterIndex = this.orderCallback.callback.fragment.book.getCurrentChapterIndex();
        this.orderCallback.callback.fragment.mPresenter.requestOrderList(bookId, chapterIndex);
    }
}
