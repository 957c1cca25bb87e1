package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.DB.SPHelper;

/** The reader's setting changes, written to the read config. */
public class ConfigChanger {

    private ReadConfig config() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    public void brightnessTo(float value) {
        config().changeBrightness(false, value);
    }

    public void neightBrightnessTo(float value) {
        config().changeBrightness(true, value);
    }

    public void enableAutoBrightness(boolean auto) {
        config().enableAutoBrightness(false, auto);
    }

    public void enableNeightAutoBrightness(boolean auto) {
        config().enableAutoBrightness(true, auto);
    }

    /** Night mode is one setting for every book; the book is the one being read. */
    public void enableNightMode(boolean night, BookItem book) {
        config().enableNight(night);
        GlobalObserver.getInstance().notifyNightChanged();
    }

    /** The font for Chinese (nameCN) and Latin (nameEN) text; type 0 is a system font. */
    public void fontFamilyTo(String nameCN, String nameEN, int type) {
        SPHelper.getInstance().setString("read_config_font_cn", nameCN);
        SPHelper.getInstance().setString("read_config_font_en", nameEN);
        SPHelper.getInstance().setInt("read_config_font_type", type);
    }
}
