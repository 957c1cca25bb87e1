/*
 * Decides whether the red-dot badge on a menu bar item is shown each time that item's view
 * appears. Item 4 shows the dot when TopMenuPopup counts any red points for the book. Item 9 shows
 * it until the shared-preference flag recording a listen click is set. Other ids leave the view
 * untouched.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class ReadMenuRedPointListener implements WindowMenu_Bar.IRedPointListener {
    final ShowReadMenuTask task;

    ReadMenuRedPointListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onViewShow(int id, View pView) {
        switch (id) {
            case 4:
                boolean moreIsShowRedPoint = TopMenuPopup.getRedPointCount(task.fragment.getBookId()) > 0;
                if (moreIsShowRedPoint) {
                    pView.setVisibility(View.VISIBLE);
                } else {
                    pView.setVisibility(View.GONE);
                }
                break;
            case 9:
                // TopMenuBarListener sets this flag to true when item 9 is tapped, so the dot
                // disappears after that tap; a missing key reads as false and keeps the dot
                // visible.
                boolean isFirstClick = !SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false);
                if (isFirstClick) {
                    pView.setVisibility(View.VISIBLE);
                } else {
                    pView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
