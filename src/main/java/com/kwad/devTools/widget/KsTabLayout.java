/*
 * A row of equal-width text tabs kept in step with a ViewPager. Callers fill titles, set viewPager
 * and call refreshTabs. A tab tap turns the pager. For onPageSelected to run after swipes, the
 * layout must also be registered as the pager's page-change listener.
 */
package com.kwad.devTools.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** One tab per title; a tap turns the pager, and a page change marks its tab. */
public class KsTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public final List<String> titles = new ArrayList<>();

    public KsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * viewPager must be set before this runs, both for the highlight call at the end and for tab
     * taps.
     */
    public void refreshTabs() {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            // Width 0 with weight 1 splits the row evenly; with three titles, each tab gets a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Highlights the pager's current page at once, because no page change fires for it.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so only refreshTabs should add children.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.parseColor("#FF5000") : Color.DKGRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
