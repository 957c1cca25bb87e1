/*
 * Deferred action that the reader menu posts to open the chapter list. It records the directory
 * click in three trackers, then shows the chapter list through the fragment reached via the
 * listener's task.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.read.util.ReadStatTracker;

/**
 * 打开目录
 */
class OpenDirectoryTask implements Runnable {
    final ReadMenuItemListener listener;

    OpenDirectoryTask(ReadMenuItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.fragment.trackClickItem("负一屏", "目录");
        ReadStatTracker.recordAction(listener.task.fragment.getBookIdString(),
                "directory");
        AdStatistics.trackMenuAction(listener.task.fragment.getBookIdString(), "book", "阅读器操作", "目录");
        listener.task.fragment.showChapterList(false);
    }
}
