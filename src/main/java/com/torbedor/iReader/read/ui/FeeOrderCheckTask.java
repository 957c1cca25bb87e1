/*
 * Runs on the application handler after the auto-buy HTTP reply succeeds, and looks up the read
 * order cached for this book and chapter. If that order has the auto-buy switch on, auto-buy is
 * turned on in FeeManager, saved, and set on the book as mAutoOrder 1. The chapter download then
 * starts whether or not an order was found.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class FeeOrderCheckTask implements Runnable {
    final HttpEventHandler task;

    FeeOrderCheckTask(HttpEventHandler task) {
        this.task = task;
    }

    @Override
    public void run() {

        // The key joins bookIdString and chapterIndex as text, e.g. "1001" and 7 give "10017".
        String str = this.task.fragment.bookIdString + this.task.chapterIndex;

        // 查询自动购买订单 是否成功
        ReadOrder order = BookBrowserPresenter.readOrderMap.get(str);
        if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.getAutoBuySwitch()) {
            FeeManager.getInstance().setAutoBuy(this.task.fragment.book.getBook().mBookID, true);
            FeeManager.saveAutoBuy(this.task.fragment.book.getBook().mBookID, true);
            this.task.fragment.book.getBook().mAutoOrder = 1;
        }
        this.task.fragment.downloadChapter(this.task.chapterIndex, false);
    }
}
