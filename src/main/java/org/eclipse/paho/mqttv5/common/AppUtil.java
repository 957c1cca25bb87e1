package org.eclipse.paho.mqttv5.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Turns on the MQTT client's own logging in debuggable builds. */
public class AppUtil {

    public static void initDebug(Application app) {
        boolean debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Logger.getLogger("org.eclipse.paho.mqttv5.client").setLevel(debug ? Level.FINE : Level.INFO);
    }
}
