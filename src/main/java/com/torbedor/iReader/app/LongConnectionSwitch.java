package com.torbedor.iReader.app;

/** The switch for the MQTT long connection: no server reply the app reads carries one, so it is open. */
public class LongConnectionSwitch {

    public static boolean isOpen() {
        return true;
    }
}
