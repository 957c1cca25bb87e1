/*
 * Keeps one ReadConfig and one GeneralConfig in a lazily created singleton. Both are built with
 * the instance, so their fields read SP once, at the first getInstance call.
 */
package com.torbedor.iReader.read.Config;

/** The app's configurations; the read config is loaded once from its store. */
public class ConfigMgr {

    /**
     * Volatile, so the double-checked lock below never hands out a partly built instance.
     */
    private static volatile ConfigMgr sInstance;
    private final ReadConfig mReadConfig = new ReadConfig();
    private final GeneralConfig mGeneralConfig = new GeneralConfig();

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr();
                }
            }
        }
        return sInstance;
    }

    public ReadConfig getReadConfig() {
        return mReadConfig;
    }

    public GeneralConfig getGeneralConfig() {
        return mGeneralConfig;
    }
}
