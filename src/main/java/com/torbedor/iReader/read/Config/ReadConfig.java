/*
 * Holds the reader's settings as public fields, each read from SPHelper when the object is built.
 * Each change method sets its field and writes the same key, so the field and the stored value
 * stay equal. Field initializers run in declaration order, including those declared after the
 * methods.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;

/** The reader's settings, each kept in SP and changed only through its change method. */
public class ReadConfig {

    /**
     * Each key is used by both a field initializer and its change method, so both reach the same
     * SP entry.
     */
    private static final String KEY_TWO_PAGE = "read_config_two_page";
    private static final String KEY_V_LAYOUT = "read_config_v_layout";
    private static final String KEY_SCREEN_DIRECTION = "read_config_screen_direction";
    private static final String KEY_EFFECT_MODE = "read_config_book_effect_mode";

    public boolean mEnableTwoPage = sp().getBoolean(KEY_TWO_PAGE, false);
    public boolean mIsVLayout = sp().getBoolean(KEY_V_LAYOUT, false);
    /** 0 portrait, otherwise landscape. */
    public int mScreenDirection = sp().getInt(KEY_SCREEN_DIRECTION, 0);
    /** Page-turn effect; 3 is for privileged users. */
    public int mBookEffectMode = sp().getInt(KEY_EFFECT_MODE, 1);
    /**
     * Must be read before mUseTheme, whose initializer depends on it.
     */
    public boolean mEnableNight = sp().getBoolean("read_config_enable_night", false);
    public int mTTSMode = sp().getInt("read_config_tts_mode", 0);
    /**
     * Not stored itself: it is derived here and again in enableNight only.
     */
    public String mUseTheme = mEnableNight ? "theme_bg_yejian" : "theme_bg_default";
    /**
     * Kept as an integer percent: the default 60 gives 0.6f.
     */
    public float mBrightness = sp().getInt("read_config_brightness", 60) / 100f;
    public float mBrightnessForNight = sp().getInt("read_config_brightness_night", 30) / 100f;
    public boolean mEnableAutoBrightness = sp().getBoolean("read_config_auto_brightness", true);
    public boolean mEnableAutoBrightnessForNight = sp().getBoolean("read_config_auto_brightness_night", true);
    public boolean mEnableShowSysBar = sp().getBoolean("read_config_show_sys_bar", false);
    public boolean mEnableShowImmersive = sp().getBoolean("read_config_show_immersive", true);

    public void enableShowSysBar(boolean show) {
        mEnableShowSysBar = show;
        sp().setBoolean("read_config_show_sys_bar", show);
    }

    /** The page's text colour in this theme. */
    public int getFontColor() {
        // Picks the colour from mEnableNight alone, not from mRead_Theme.
        return mEnableNight ? 0xFF8A8A8A : 0xFF222222;
    }

    public boolean isNightMode() {
        return mEnableNight;
    }

    /**
     * Updates mUseTheme together with the flag, so the theme name always matches night mode.
     */
    public void enableNight(boolean night) {
        mEnableNight = night;
        mUseTheme = night ? "theme_bg_yejian" : "theme_bg_default";
        sp().setBoolean("read_config_enable_night", night);
    }

    /** Brightness 0..1 of the day or the night theme; kept in SP as a percent. */
    public void changeBrightness(boolean night, float value) {
        if (night) {
            mBrightnessForNight = value;
        } else {
            mBrightness = value;
        }
        // Rounds to a percent, so 0.347 is written as 35 and reads back as 0.35 on the next load.
        // Day and night values go to separate keys.
        sp().setInt(night ? "read_config_brightness_night" : "read_config_brightness", Math.round(value * 100));
    }

    public void enableAutoBrightness(boolean night, boolean auto) {
        if (night) {
            mEnableAutoBrightnessForNight = auto;
        } else {
            mEnableAutoBrightness = auto;
        }
        // Day and night flags have separate keys, so switching mode never changes the other's
        // setting.
        sp().setBoolean(night ? "read_config_auto_brightness_night" : "read_config_auto_brightness", auto);
    }

    /**
     * Static so that the field initializers can call it before any constructor body runs.
     */
    private static SPHelper sp() {
        return SPHelper.getInstance();
    }

    public void enableTwoPage(boolean enable) {
        mEnableTwoPage = enable;
        sp().setBoolean(KEY_TWO_PAGE, enable);
    }

    public void changeHVLayout(boolean vLayout) {
        mIsVLayout = vLayout;
        sp().setBoolean(KEY_V_LAYOUT, vLayout);
    }

    public void changeScreenDirctionTo(int direction) {
        mScreenDirection = direction;
        sp().setInt(KEY_SCREEN_DIRECTION, direction);
    }

    public void changeTurnBookEffectTo(int mode) {
        mBookEffectMode = mode;
        sp().setInt(KEY_EFFECT_MODE, mode);
    }

    /** The reading theme in use. */
    public ReadTheme mRead_Theme = new ReadTheme(sp().getString("read_config_theme", "theme_white"));
    /** The eye-protection (warm) filter. */
    public boolean mProtectEyes = sp().getBoolean("read_config_protect_eyes", false);
    /** The local TTS voice. */
    public String mTTSVoiceL = sp().getString("read_config_tts_voice_l", "");

    /**
     * Holds only the theme name. Its constructor is package-private, so only code in this package
     * creates one.
     */
    public static class ReadTheme {
        public final String themeName;

        ReadTheme(String themeName) {
            this.themeName = themeName;
        }
    }

    /** The page layout a theme is drawn with. */
    public static class RenderConfig {
        public final boolean twoPage;
        public final boolean vLayout;

        RenderConfig(boolean twoPage, boolean vLayout) {
            this.twoPage = twoPage;
            this.vLayout = vLayout;
        }
    }

    /**
     * Copies the two flags as they are now; later calls to enableTwoPage or changeHVLayout do not
     * change a RenderConfig already built.
     */
    public RenderConfig buildRenderConfig() {
        return new RenderConfig(mEnableTwoPage, mIsVLayout);
    }

    /**
     * Saves the theme name, then applies and persists both layout flags through their own change
     * methods. Passing buildRenderConfig() keeps the current layout. config must be non-null.
     */
    public void changeThemeTo(String themeName, RenderConfig config) {
        mRead_Theme = new ReadTheme(themeName);
        sp().setString("read_config_theme", themeName);
        enableTwoPage(config.twoPage);
        changeHVLayout(config.vLayout);
    }

    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        sp().setInt("read_config_tts_mode", mode);
    }

    /**
     * Written to SP only; no field here holds the online voice or its name.
     */
    public void changeTTSVoiceOnlineTo(String voice) {
        sp().setString("read_config_tts_voice_online", voice);
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        sp().setString("read_config_tts_voice_name_online", name);
    }

    /** The shelf's order: 3 by last reading time. */
    public void setBookShelfSortMode(int mode) {
        // Written to SP only; no field in this class reads it back.
        sp().setInt("read_config_shelf_sort_mode", mode);
    }
}
