/*
 * Lays out a 56dp bar of equal-width tabs along the bottom and gives every other child a 56dp
 * bottom margin, so pages end where the bar starts. A listener from setOnLayoutReadyListener runs
 * once, after the next layout pass, and is then dropped.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The main screen's root: tab pages fill it above the bottom bar of tabs. It tells once when its
 * first layout is done.
 */
public class NightAnimateMainTabFrameLayout extends FrameLayout {

    public interface OnLayoutReadyListener {
        void onReady();
    }

    private final LinearLayout mTabBar;
    private OnLayoutReadyListener mReadyListener;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        mTabBar = new LinearLayout(context);
        mTabBar.setBackgroundColor(Color.WHITE);
        mTabBar.setElevation(Util.dipToPixel2(4));
        // super.addView goes straight to FrameLayout's version, so the bar gets no bottom margin.
        super.addView(mTabBar, -1, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(56), Gravity.BOTTOM));
    }

    /** A tab page: it fills the space above the tab bar. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The other addView overloads end here too; params of another type keep only their width
        // and height.
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
        if (child != mTabBar) {
            lp.bottomMargin = Util.dipToPixel2(56);
        }
        super.addView(child, index, lp);
    }

    public void addTab(View tab) {
        // Width 0 with weight 1 splits the bar evenly, e.g. four tabs get a quarter each.
        mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public View getTabAt(int index) {
        // Returns null for an index out of range.
        return mTabBar.getChildAt(index);
    }

    public int getTabCount() {
        return mTabBar.getChildCount();
    }

    public void setOnLayoutReadyListener(OnLayoutReadyListener listener) {
        mReadyListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mReadyListener != null) {
            OnLayoutReadyListener l = mReadyListener;
            // Cleared before the call, so a layout started inside onReady does not run it again.
            mReadyListener = null;
            l.onReady();
        }
    }
}
