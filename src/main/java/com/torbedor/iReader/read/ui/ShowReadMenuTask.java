/*
 * Toggles the reading menu. If the window control allows closing, it only dismisses the menu;
 * otherwise it builds a new ReadMenu_Bar, configures it from the fragment, the book and the read
 * config, and shows it under ID_READ_MENU. Slider range and progress carry over from the previous
 * bar, or are all zero when there was none. The new bar is wired to listener classes that take
 * this task. isFirstOpen is cleared after showing, so the first-open defaults apply once.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;

import org.json.JSONException;
import org.json.JSONObject;

class ShowReadMenuTask implements Runnable {
    final BookBrowserFragment fragment;
    /**
     * Copied onto the new bar's isImmersive field.
     */
    final boolean immersive;
    final String  tag;

    ShowReadMenuTask(BookBrowserFragment fragment, boolean immersive, String tag) {
        this.fragment = fragment;
        this.immersive = immersive;
        this.tag = tag;
    }

    @Override
    public void run() {
        ReadMenu_Bar readMenu_Bar;
        int maxValue;
        int minValue;
        int curProgress;
        // When the menu can close, this run only dismisses window ID_READ_MENU, the same id passed to
        // show() at the end.
        boolean canCloseMenu = this.fragment.mControl.canCloseMenu();
        if (canCloseMenu) {
            this.fragment.mControl.dissmiss(WindowControl.ID_READ_MENU);
            return;
        }
        boolean canOpenMenu = this.fragment.mControl.canOpenMenu();
        // If opening is blocked, the only way on is dismissing a showing TopMenuPopup window;
        // otherwise nothing is shown.
        if (!canOpenMenu) {
            if (this.fragment.mControl.isShowing(TopMenuPopup.WINDOW_ID)) {
                this.fragment.mControl.dissmiss(TopMenuPopup.WINDOW_ID);
            } else {
                return;
            }
        }
        // Reached both when opening is allowed and right after a TopMenuPopup was dismissed.
        SystemBarUtil.openNavigationBar(this.fragment.getActivity());
        this.fragment.updateStatusBarMode();
        // Range and progress must be read before the new bar replaces fragment.readMenuBar; with
        // no old bar, all three are 0.
        if (this.fragment.readMenuBar != null) {
            maxValue = this.fragment.readMenuBar.mMaxValue;
            minValue = this.fragment.readMenuBar.mMinValue;
            curProgress = this.fragment.readMenuBar.mCurProgress;
        }
        else {
            maxValue = 0;
            minValue = 0;
            curProgress = 0;
        }
        // On first open, the bar is told chapters need downloading and that there is no task,
        // without calling needsChapterDownload or Util.hasTask.
        boolean hasNeedDownChap = this.fragment.isFirstOpen ? true : this.fragment.needsChapterDownload();
        boolean hasTask = this.fragment.isFirstOpen ? false : Util.hasTask(this.fragment.book);
        // The third argument allows writing ideas only when the current page supports it and is
        // not a patch page.
        this.fragment.readMenuBar = new ReadMenu_Bar(this.fragment.getActivity(), this.fragment.book.getBook().mBookID, this.fragment.layoutCore.isCurtPageSupportWriteIdea() && !this.fragment.isPatchPageCurrent(), false);
        readMenu_Bar = this.fragment.readMenuBar;
        readMenu_Bar.setHasTask(hasTask);
        readMenu_Bar = this.fragment.readMenuBar;
        readMenu_Bar.setHasNeedDownChap(hasNeedDownChap);

        this.fragment.readMenuBar.setIsShowListen(TtsBeanFactory.canListen(this.fragment.book));
        this.fragment.readMenuBar.setIsShowFloatWindow(TtsPlayer.canShowFloatWindow());
        this.fragment.readMenuBar.setProgress(maxValue, minValue, curProgress);
        this.fragment.readMenuBar.setHasVipOrAssets(this.fragment.canExitReading(false));
        this.fragment.readMenuBar.isImmersive = this.immersive;
        readMenu_Bar = this.fragment.readMenuBar;
        // `x ^ true` is `!x`, so the add-to-shelf button shows only for a book not on the shelf in
        // portrait.
        readMenu_Bar.setAddBkVisible(this.fragment.isAddedToShelf() ^ true && this.fragment.isLandscape() ^ true);
        this.fragment.readMenuBar.setHasAddBkStatus(this.fragment.isAddedToShelf());
        this.fragment.readMenuBar.setShowWriteChapterComment(this.fragment.isBookReady() ^ true);
        // The flying-page listener is attached only on first open while a patch page is current.
        if (this.fragment.isFirstOpen && this.fragment.isPatchPageCurrent()) {
            this.fragment.readMenuBar.setFlyListener(new FlyingPageListener(this));
        }
        // The night check box follows the theme name prefix, while the brightness source below is
        // chosen by the config's isNightMode().
        this.fragment.isNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        this.fragment.readMenuBar.setNightCheck(this.fragment.isNightMode);
        boolean enableAutoBrightness;
        float brightness;
        // Night and day keep separate brightness values; a stored 0.5 reaches initBright as 50.
        if(ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        }else {
            enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        this.fragment.readMenuBar.initBright((int)(brightness * 100f), enableAutoBrightness);
        this.fragment.readMenuBar.setListenerBright(new BrightnessListener(this));
        this.fragment.readMenuBar.setMenuOpenCloseListener(new MenuOpenCloseListener(this));
        this.fragment.setupReadMenu(this.fragment.readMenuBar);
        LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        // With the system bar setting on, nothing here changes. With it off, the bar tint is
        // enabled unless the app is in multi-window mode on HarmonyOS, and the navigation colour
        // and status bar are applied.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
        }
        else {

            if (APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTintManager, false);
            }
            else {
                SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTintManager, true);
            }

            SystemBarUtil.setNavigationBarColor(this.fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            this.fragment.activity.showSystemStatusBar();
            // Outside multi-window mode the padding is IMenu.MENU_HEAD_HEI, or 28dp in pixels when
            // that is zero or less; in multi-window mode it is the status bar height.
            if (!APP.isInMultiWindowMode) {
                int barPadding = IMenu.MENU_HEAD_HEI;
                if (barPadding <= 0) {
                    barPadding = Util.dipToPixel2(28);
                }

                if (this.fragment.readMenuBar != null) {
                    this.fragment.readMenuBar.setBarPadding(barPadding);
                }
            }
            else {
                if (this.fragment.readMenuBar != null) {
                    this.fragment.readMenuBar.setBarPadding(Util.getHWStatusBarHeight());
                }
            }
        }

        // Menus, page content and the window, top bar, item and red-point listeners are all set
        // before the bar is shown.
        this.fragment.readMenuBar.setMenus(IMenu.initReadMenu());
        this.fragment.layoutCore.getPageContent();
        this.fragment.readMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
        this.fragment.readMenuBar.setListenerMenuBar(new TopMenuBarListener(this));
        this.fragment.readMenuBar.setIWindowMenu(new ReadMenuItemListener(this));
        this.fragment.readMenuBar.setIRedPointListener(new ReadMenuRedPointListener(this));
        // A v3_get_Item event with a fixed position label is sent; a JSONException is swallowed so
        // the menu still shows.
        try {
            JSONObject jsonObject = new JSONObject();
            this.fragment.putMainItemInfo(jsonObject);
            jsonObject.put("position", "负一屏");
            MineRely.sensorsTrack("v3_get_Item", jsonObject);
        } catch (JSONException e) {

        }
        // This is the same id that the close path at the top dismisses.
        this.fragment.mControl.show(WindowControl.ID_READ_MENU, this.fragment.readMenuBar);
        // Later runs compute the download and task flags instead of using first-open defaults.
        this.fragment.isFirstOpen = false;
        int bType = this.fragment.book.getBook().mType;
        // Book types 10 and 24 get the pack-order entry made visible; the cache entry is hidden
        // for books that are not a special type.
        if(bType == 10 || bType == 24) {
            this.fragment.readMenuBar.VISIBLEPackOrder();
        }

        if(!this.fragment.isSpecialBookType()) {
            this.fragment.readMenuBar.setCacheGone();
        }
    }
}
