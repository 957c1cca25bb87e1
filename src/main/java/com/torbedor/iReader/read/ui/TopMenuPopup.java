/*
 * Builds the reader's overflow menu afresh on each show: the flags passed in choose which entries
 * appear and in what order, and each entry becomes a plain text row. The rows go into an AbsWindow
 * that the WindowControl displays under WINDOW_ID. A row tap dismisses that window, then tells the
 * optional site listener, then the menu bar listener.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

/**
 * The read menu's "more" popup (window 900000004): bookmark, search, ideas, detail, circle, share,
 * reward, report and error items; a tap closes it and hands the item's id to the menu bar listener.
 */
class TopMenuPopup {

    static final int WINDOW_ID = 900000004;

    private final AbsBook mBook;
    private ListenerSite mSiteListener;

    TopMenuPopup(AbsBook book) {
        mBook = book;
    }

    /** New posts in the book's circle, shown as a red point on "more". */
    static int getRedPointCount(int bookId) {
        return SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    void setMenuSiteListener(ListenerSite listener) {
        mSiteListener = listener;
    }

    void show(Activity activity, final WindowControl control, final ListenerMenuBar listener, boolean hasBookInfo,
              boolean isDrawing, boolean showSearch, boolean showIdea, int y, int width, boolean hasMark,
              boolean showShare, boolean showGuide, boolean showGiftPoint) {
        ArrayList<MenuItem> items = new ArrayList<>();
        // The bookmark row always comes first; its id is 16 or 3, so the listener can tell
        // removing from adding.
        items.add(hasMark ? new MenuItem("删除书签", 16) : new MenuItem("添加书签", 3));
        if (showSearch) {
            items.add(new MenuItem("搜索", 2));
        }
        // While drawing, the ideas toggle is left out even if showIdea is set; its label follows
        // the current idea switch.
        if (showIdea && !isDrawing) {
            items.add(SPHelper.getInstance().getIdeaSwitch() ? new MenuItem("隐藏想法", 14) : new MenuItem("显示想法", 15));
        }
        if (hasBookInfo) {
            items.add(new MenuItem("书籍详情", 17));
            items.add(new MenuItem("书友圈", 8));
        }
        if (showShare) {
            items.add(new MenuItem("分享", 19));
        }
        if (showGuide) {
            items.add(new MenuItem(showGiftPoint ? "打赏 •" : "打赏", 41));
        }
        items.add(new MenuItem("举报", 22));
        // A book whose id is not positive (e.g. 0) gets no content-correction row. With hasMark
        // false, showSearch true and every other flag false, the menu reads: add bookmark, search,
        // report.
        if (mBook.getBookInfo().mBookID > 0) {
            items.add(new MenuItem("内容纠错", 10));
        }

        AbsWindow window = new AbsWindow(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (final MenuItem item : items) {
            TextView view = new TextView(activity);
            view.setText(item.mName);
            view.setTextColor(0xFF333333);
            view.setPadding(32, 24, 32, 24);
            // mSiteListener is read at tap time, so a listener set after show still gets the tap;
            // y is passed on with the item's id.
            view.setOnClickListener(v -> {
                control.dissmiss(WINDOW_ID);
                if (mSiteListener != null) {
                    mSiteListener.onSite(item);
                }
                listener.onMenuBar(WINDOW_ID, item.mId, 0, y);
            });
            list.addView(view);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The list is width pixels wide, sits against the window's end edge and starts y pixels
        // down; a tap on the window outside it only dismisses.
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = y;
        window.addView(list, params);
        window.setOnClickListener(v -> control.dissmiss(WINDOW_ID));
        control.show(WINDOW_ID, window);
    }
}
