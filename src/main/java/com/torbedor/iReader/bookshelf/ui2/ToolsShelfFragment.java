package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;

import qa.ShowCallback;

/** The shelf page with the edit tools: a tools bar, a popup over the shelf, and batch moves of the picked books. */
public class ToolsShelfFragment extends BaseFAVFragment {

    View toolsBar;
    View popupView;
    Object popupHolder;
    /** A tools-bar animation is running. */
    boolean animating;
    /** A batch move runs; clearing it stops the move after the current book. */
    volatile boolean batchRunning;

    /** After the bar's hide animation: the bar shows again and the caller hears it. */
    void showAfterHide(ShowCallback callback) {
        toolsBar.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
    }
}
