package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/** Notes when the launch init last went through. */
public class StartupHelper {

    public static void init() {
        SPHelper.getInstance().setLong("last_startup_time", System.currentTimeMillis());
    }
}
