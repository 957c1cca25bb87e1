package com.torbedor.iReader.DB;

/** A second key-value store, for values that are not backed up with the main one. */
public class SPHelperTemp extends SPHelper {

    private static volatile SPHelperTemp sInstance;

    private SPHelperTemp() {
        super("com.dj.sevenRead_preferences_temp");
    }

    public static SPHelperTemp getInstance() {
        if (sInstance == null) {
            synchronized (SPHelperTemp.class) {
                if (sInstance == null) {
                    sInstance = new SPHelperTemp();
                }
            }
        }
        return sInstance;
    }
}
