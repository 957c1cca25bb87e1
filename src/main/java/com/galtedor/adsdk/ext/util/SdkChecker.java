package com.galtedor.adsdk.ext.util;

public class SdkChecker {

    /** True when the Tanx ad SDK is in the app. */
    public static boolean isTanxAvailable() {
        try {
            Class.forName("com.alimm.tanx.ui.TanxSdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
