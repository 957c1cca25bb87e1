package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;

/** App-wide settings outside the page itself. */
public class GeneralConfig {

    /** The reading style recommended to the shelf and the store (the theme in use). */
    public void changeReadStyleRec(String theme) {
        SPHelper.getInstance().setString("general_read_style_rec", theme);
    }

    public boolean mEnableNight = SPHelper.getInstance().getBoolean("read_config_enable_night", false);
    /** The community message tip on the main screen. */
    public boolean mEnableCommunityTip = SPHelper.getInstance().getBoolean("general_community_tip", true);
}
