package com.galtedor.adsdk.ext.util;

import com.alimm.tanx.ui.TanxSdk;
import com.kwad.sdk.api.KsAdSDK;

import java.util.HashMap;

public class ExtVersionUtil {

    /** Versions of the extension ad SDKs in the app, by platform name. */
    public static HashMap<String, String> getVersionMap() {
        HashMap<String, String> map = new HashMap<>();
        if (AdSdkStatus.isKsAvailable()) {
            map.put("ks", KsAdSDK.getSDKVersion());
        }
        if (SdkChecker.isTanxAvailable()) {
            map.put("tanx", TanxSdk.getSDKVersion());
        }
        return map;
    }
}
