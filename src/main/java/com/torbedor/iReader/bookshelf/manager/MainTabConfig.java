package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

/** The main screen's five bottom tabs: shelf, book store, welfare, discovery, mine. */
public class MainTabConfig {

    public static class BookStoreBottomTab {
        public final int type;
        public final int tabName;
        public final int tabIconNormal;
        public final int tabIconSelected;
        /** Animated (Lottie) icons; 0: none. */
        public final int rawResNormal;
        public final int rawResSelected;

        BookStoreBottomTab(int type, int tabName) {
            this.type = type;
            this.tabName = tabName;
            this.tabIconNormal = R.drawable.main_tab_icon_normal;
            this.tabIconSelected = R.drawable.main_tab_icon_selected;
            this.rawResNormal = 0;
            this.rawResSelected = 0;
        }
    }

    public static final int tabCount = 5;
    public static final int defaultIndex = 0;
    public static final int bookStoreIndex = 1;
    public static final int welfareIndex = 2;
    public static final int discoveryIndex = 3;
    public static final int mineIndex = 4;
    /** The tab a launch opens on. */
    public static int defaultPosition = defaultIndex;
    /** The shown tab (-1: none yet); currentPosition follows it for the status bar. */
    public static int currentTab = -1;
    public static int currentPosition = defaultIndex;
    public static boolean hideBoxCountdown;

    private static final List<BookStoreBottomTab> TABS = Arrays.asList(
            new BookStoreBottomTab(0, R.string.tab_bookshelf),
            new BookStoreBottomTab(1, R.string.tab_bookstore),
            new BookStoreBottomTab(2, R.string.tab_welfare),
            new BookStoreBottomTab(3, R.string.tab_discovery),
            new BookStoreBottomTab(4, R.string.tab_mine));

    public static List<BookStoreBottomTab> getTabs() {
        return TABS;
    }

    /** The tab's page; scrollTo: the page scrolls to its top. */
    public static BaseFragment createFragment(int position, boolean scrollTo) {
        switch (position) {
            case defaultIndex:
                return new BKShelfContainerFragment();
            case bookStoreIndex:
                return new BookLibraryFragment();
            default:
                Bundle args = new Bundle();
                args.putString("url", position == welfareIndex ? URL.URL_WELFARE : position == discoveryIndex ? URL.URL_DISCOVERY : URL.URL_MINE);
                return WebFragment.newInstance(args);
        }
    }

    /** A tab built ahead of its first visit. */
    public static BaseFragment createPreloadFragment(int position) {
        return createFragment(position, false);
    }

    /** Drops the tip the welfare tab keeps for the user. */
    public static void clearWelfareTabTip() {
        com.torbedor.iReader.DB.SPHelperTemp.getInstance().setString("sp_key_welfare_tab_tip", "");
    }

    public static boolean isShelfTab() {
        return currentTab == defaultIndex;
    }

    public static boolean isBookStoreTab() {
        return currentTab == bookStoreIndex;
    }

    public static boolean isWelfareTab() {
        return currentTab == welfareIndex;
    }

    public static boolean isMineTab() {
        return currentTab == mineIndex;
    }

    public static boolean isDefaultTabSelected() {
        return currentTab == defaultPosition;
    }

    /** The store opens with its recommended-book dialog when a launch lands there. */
    public static boolean needShowRecBook() {
        return defaultPosition == bookStoreIndex;
    }

    public static String getCurrentTabName() {
        String[] names = {"bookshelf", "bookstore", "welfare", "discovery", "mine"};
        return currentTab >= 0 && currentTab < names.length ? names[currentTab] : "";
    }

    public static String getWelfareBadgeText() {
        return SPHelper.getInstance().getString("welfare_badge_text", "");
    }

    public static void clearWelfareBadge() {
        SPHelper.getInstance().setString("welfare_badge_text", "");
    }

    /** When the welfare tab's treasure-box countdown ends (ms); -1: no countdown. */
    public static long getBoxCountdownEndTime() {
        return SPHelper.getInstance().getLong("welfare_box_end_time", -1L);
    }

    public static void setBoxCountdownEndTime(long time) {
        SPHelper.getInstance().setLong("welfare_box_end_time", time);
    }

    /** After an upgrade the launch goes back to the default tab and badge. */
    public static void reset() {
        defaultPosition = defaultIndex;
        clearWelfareBadge();
    }

    /** The main screen's state for a page it opens: the current tab's name and position. */
    public static String getUrlParams() {
        return "tab=" + getCurrentTabName() + "&tab_position=" + currentPosition;
    }
}
