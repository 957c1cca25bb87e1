package com.torbedor.iReader.ui.window;

/** The read menu's brightness slider (0..100) and its switches. */
public interface ListenerBright {
    void onChangeBright(float value);

    void onSwitchSys(boolean isSelected);

    void onSwitchNight(boolean selected);

    void onSwitchProtectEyes(boolean selected);

    void onSeekBright(float value);
}
