/*
 * Leaves the reader, then reports a failed engine init request when isReadingFlag is still false
 * and the book comes from a toufang source.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class RecordBookRunnable implements Runnable {
    final TopMenuBarListener listener;

    RecordBookRunnable(TopMenuBarListener l) {
        this.listener = l;
    }

    @Override
    public void run() {

        // Only one exit is taken: closeReader when the chapter recommendation manager asks to open
        // the record book, otherwise finish.
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            listener.task.fragment.closeReader();
        } else {
            listener.task.fragment.finish();

        }

        if (!listener.task.fragment.isReadingFlag) {
            if (listener.task.fragment.isToufangSource()) {
                Map map = new HashMap();
                // is_download_book is "true" only when G is positive.
                if (IreaderApplication.G > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                // bookId is passed in its string form, and the map holds only the download flag.
                AdStatistics.popWindow("task_toufang_engineiniti_req", 6, "fail", "eng5",
                        listener.task.fragment.bookId + "", map);
            }
        }
    }
}
