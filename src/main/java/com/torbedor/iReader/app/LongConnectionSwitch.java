package com.torbedor.iReader.app;

/** The switch for the MQTT long connection: open when the long-connection config names a broker (the setting "ireader.mqtt"). */
public class LongConnectionSwitch {

    public static boolean isOpen() {
        String broker = System.getProperty("ireader.mqtt");
        return broker != null && !broker.isEmpty();
    }
}
