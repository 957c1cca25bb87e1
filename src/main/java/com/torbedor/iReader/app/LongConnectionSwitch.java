package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/** The server's switch for the MQTT long connection, kept in SPHelper (off until the server turns it on). */
public class LongConnectionSwitch {

    public static final String KEY = "long_connection_switch";

    public static boolean isOpen() {
        return SPHelper.getInstance().getBoolean(KEY, false);
    }
}
