/*
 * Reacts to the read menu bar opening and closing. An open clears the book-end flag and reports
 * the open with the task's tag. A close shows the TTS tips only while ttsDoubleClickTips is still
 * null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadStatTracker;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class MenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final ShowReadMenuTask task;

    MenuOpenCloseListener(ShowReadMenuTask t) {
        this.task = t;
    }

    @Override
    public void menuOpen(int id) {
        if (task.fragment.isBookEndShown) {
            task.fragment.isBookEndShown = false;
        }
        ReadStatTracker.trackEvent("19-202-300-401-501-e", task.fragment.getBookIdString(), "reading_set");

        task.fragment.reportReaderMenuOpen(task.tag);
    }

    @Override
    public void menuClose(int id) {
        if (task.fragment.ttsDoubleClickTips == null) {
            task.fragment.showTtsTips();
        }

    }

}
