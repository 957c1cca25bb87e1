/*
 * Pages a fixed list of ready-made views in a ViewPager. Each view is added to the container when
 * shown and removed when dropped, and it serves as its own page key.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** The welfare page's pager: fixed views, one title each. */
public class MallPagerAdapter extends PagerAdapter {

    private final List<View> pages;
    private final List<String> titles;

    /**
     * pages and titles must match in order. Titles must be at least as long as pages, because
     * getPageTitle reads titles by page position.
     */
    public MallPagerAdapter(List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
