/*
 * Returns the read menu's colours and drawable ids for the current theme. The night-mode flag is
 * read from the read config on every call and never cached, so each result follows the flag at the
 * moment it is asked. The VIP cache icon and both reset-button images are the same in either
 * theme.
 */
package com.torbedor.iReader.ui.window;

import com.dj.sevenRead.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** The read menu's colours and icons for the day or night theme. */
public class ReadMenuAdapter {

    /**
     * Nothing is cached, so views coloured earlier keep their old values until their owner asks
     * again, as WindowReadMenu.setResourceByNightOrDay does.
     */
    private static boolean night() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode();
    }

    public static int getMenuTextColor() {
        return night() ? 0xFFB0B0B0 : 0xFF333333;
    }

    public static int getHadAddShelfColor() {
        return night() ? 0xFF707070 : 0xFF999999;
    }

    public static int getTopToolBarBgColor() {
        return night() ? 0xFF1E1E1E : 0xFFF7F7F7;
    }

    /**
     * Uses the top tool bar's background, so the two always match.
     */
    public static int getNavigationBarColor() {
        return getTopToolBarBgColor();
    }

    public static int getReadJumpDividerBgColor() {
        return night() ? 0xFF333333 : 0xFFDDDDDD;
    }

    public static int getJumpRemindLayoutBgRes() {
        return night() ? R.drawable.bg_read_jump_remind_night : R.drawable.bg_read_jump_remind;
    }

    public static int getMenuBackIconRes() {
        return night() ? R.drawable.ic_read_menu_back_night : R.drawable.ic_read_menu_back;
    }

    public static int getMenuMoreIconRes() {
        return night() ? R.drawable.ic_read_menu_more_night : R.drawable.ic_read_menu_more;
    }

    public static int getReadMenuIconVipRes() {
        return R.drawable.ic_read_menu_cache_vip;
    }

    public static int getReadMenuIconUnVipRes() {
        return night() ? R.drawable.ic_read_menu_cache_night : R.drawable.ic_read_menu_cache;
    }

    public static int getResetBtnClickImgRes() {
        return R.drawable.ic_read_jump_reset;
    }

    public static int getResetBtnNotClickImgRes() {
        return R.drawable.ic_read_jump_reset_disable;
    }
}
