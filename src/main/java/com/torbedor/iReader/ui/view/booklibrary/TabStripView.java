/*
 * Builds one TextView tab per page of a ViewPager's adapter and keeps their look tied to the
 * pager's current page. Each style setter stores its value and calls restyle, which paints every
 * child in either the selected or the normal style. The page listener also calls restyle.
 * dispatchDraw draws the underline under the current tab after the children. The title provider
 * must be set before setViewPager, since titles are read only when the tabs are built; the click
 * listener is read at tap time.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/** A row of text tabs over a ViewPager: the current page's tab is styled apart and underlined. */
public class TabStripView extends LinearLayout {

    /**
     * When set, this supplies the tab titles in place of the adapter's page titles.
     */
    public interface TabProvider {
        String getTitle(int pos);
    }

    /**
     * Receives the tapped tab's position. The strip itself does not change the pager's page on a
     * tap.
     */
    public interface OnTabClickListener {
        void onTabClick(TabStripView tabStripView, int position);
    }

    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private TabProvider tabProvider;
    private OnTabClickListener onTabClickListener;
    /**
     * Horizontal padding of each tab, in pixels. It also insets the underline from both edges of
     * the tab.
     */
    private int tabPaddingLR;
    private int indicatorHeight;
    private int textColor;
    private int selectedColor;
    private int textStyle;
    private int selectedStyle;
    private int textSize;
    private int selectedSize;

    public TabStripView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
    }

    /** Tabs sit in the middle of the strip, else at its start. */
    public void setDrawCenter(boolean center) {
        setGravity((center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    public void setTabPaddingLR(int px) {
        tabPaddingLR = px;
        restyle();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setTextTabColor(int color) {
        textColor = color;
        restyle();
    }

    public void setTextTabSelectedColor(int color) {
        selectedColor = color;
        restyle();
    }

    public void setTextTabStyle(int style) {
        textStyle = style;
        restyle();
    }

    public void setTextTabSelectedStyle(int style) {
        selectedStyle = style;
        restyle();
    }

    public void setTextTabSize(int px) {
        textSize = px;
        restyle();
    }

    public void setTextTabSelectedSize(int px) {
        selectedSize = px;
        restyle();
    }

    public void setTabProvider(TabProvider tabProvider) {
        this.tabProvider = tabProvider;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    /** One tab per page of the pager's adapter; the tabs follow its page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        // A pager without an adapter yields no tabs, so the strip is left empty.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int pos = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabProvider != null ? tabProvider.getTitle(i) : String.valueOf(pager.getAdapter().getPageTitle(i)));
            tab.setGravity(Gravity.CENTER);
            // pos is a fresh copy on each iteration, so each lambda reports its own tab index.
            tab.setOnClickListener(v -> {
                if (onTabClickListener != null) onTabClickListener.onTabClick(this, pos);
            });
            // Tabs wrap their text in width and fill the strip's height, so the strip's bottom
            // edge is also each tab's bottom edge.
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // A new listener is added on every call, so calling setViewPager again on the same pager
        // adds another listener alongside the first.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                restyle();
            }
        });
        restyle();
    }

    private void restyle() {
        // Without a pager, tab 0 counts as selected.
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == current;
            tab.setPadding(tabPaddingLR, 0, tabPaddingLR, 0);
            tab.setTextColor(selected ? selectedColor : textColor);
            // The style is a Typeface style constant; the null family keeps the default typeface.
            tab.setTypeface(null, selected ? selectedStyle : textStyle);
            int size = selected ? selectedSize : textSize;
            // A size of 0, the default, leaves the TextView's current size untouched. If only the
            // selected size is set, a tab that loses selection keeps the larger size.
            if (size > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index without a child, so no underline is drawn when the
        // current page has no tab.
        View tab = viewPager == null ? null : getChildAt(viewPager.getCurrentItem());
        if (tab != null && indicatorHeight > 0) {
            indicatorPaint.setColor(selectedColor);
            // The bar spans the tab minus its padding on both sides, covers the bottom
            // indicatorHeight pixels of the strip, and uses the selected text color.
            canvas.drawRect(tab.getLeft() + tabPaddingLR, getHeight() - indicatorHeight, tab.getRight() - tabPaddingLR, getHeight(), indicatorPaint);
        }
    }
}
