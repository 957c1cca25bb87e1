package com.galtedor.adsdk.ext.util;

public class AdSdkStatus {

    /** True when the Kuaishou ad SDK is in the app. */
    public static boolean isKsAvailable() {
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
