package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/** The server config's on/off switch for the shelf (stored under "config_switch"; off until set). */
public class ConfigSwitch {

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean("config_switch", false);
    }
}
