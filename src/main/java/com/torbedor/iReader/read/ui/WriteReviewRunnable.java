/*
 * Passes the real chapter id to runAfterLogin on the fragment and records a top-menu operation
 * event for the book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdStatistics;

class WriteReviewRunnable implements Runnable {
    final TopMenuBarListener listener;

    WriteReviewRunnable(TopMenuBarListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.task.fragment.runAfterLogin(listener.task.fragment.getRealChapterId());
        AdStatistics.operationWhileReading(listener.task.fragment.getBookIdString(), "book",
                "顶部菜单操作", "写章评");
    }
}
