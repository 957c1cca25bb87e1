/*
 * Routes the read menu's brightness panel events into the reader's config and screen. Each handler
 * checks the night-mode flag first, so day and night keep separate brightness and auto-brightness
 * settings; the handlers then apply either the stored value or the system brightness. Some
 * handlers only record a statistics event.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BrightnessListener implements ListenerBright {
    final ShowReadMenuTask task;

    BrightnessListener(ShowReadMenuTask t) {
        this.task = t;
    }

    @Override
    public void onChangeBright(float value) {
        // The slider value is on a 0–100 scale and is stored as a fraction, e.g. 50 becomes 0.5.
        // Setting it also turns off auto brightness for the same mode, so the chosen value is not
        // overridden.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            task.fragment.configChanger.neightBrightnessTo(value / 100);
            task.fragment.configChanger.enableNeightAutoBrightness(false);
        } else {
            task.fragment.configChanger.brightnessTo(value / 100);
            task.fragment.configChanger.enableAutoBrightness(false);
        }
        task.fragment.brightnessChanged = true;
        task.fragment.activity.setBrightnessToConfig();
    }

    @Override
    public void onSwitchSys(boolean isSelected) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            task.fragment.configChanger.enableNeightAutoBrightness(isSelected);
        } else {
            task.fragment.configChanger.enableAutoBrightness(isSelected);
        }

        // Turning the switch off falls back to the brightness stored for the current mode.
        if (isSelected) {
            task.fragment.activity.setBrightnessToSystem();
            AdStatistics.isHorizontalScreen(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "系统亮度开");

        } else {
            task.fragment.activity.setBrightnessToConfig();
            AdStatistics.isHorizontalScreen(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "系统亮度关");

        }
    }

    @Override
    public void onSwitchNight(boolean selected) {
        task.fragment.configChanger.enableNightMode(selected, task.fragment.book.getBookInfo());
    }

    @Override
    public void onSwitchProtectEyes(boolean selected) {
        // Only flags a pending refresh; nothing is redrawn here.
        task.fragment.isPendingRefresh = selected;
        AdStatistics.isHorizontalScreen(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "护眼模式");
    }

    @Override
    public void onSeekBright(float value) {
        // Logging only; the value itself is applied by onChangeBright.
        AdStatistics.isHorizontalScreen(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "亮度调节");
    }
}
