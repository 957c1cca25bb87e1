package com.kwad.devTools;

import com.kwad.sdk.api.KsAdSDK;

/** Version of the Kuaishou ad SDK the tools run against. */
public class SdkVersion {
    public static String getVersion() {
        return KsAdSDK.getSDKVersion();
    }
}
