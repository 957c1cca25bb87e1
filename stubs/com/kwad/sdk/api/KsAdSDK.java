/* Stand-in for the Kuaishou ad SDK's entry (com.kwad.sdk.api.KsAdSDK): it starts, and its load manager finds no ad. */
package com.kwad.sdk.api;

public class KsAdSDK {

    public static String getSDKVersion() {
        return "stand-in";
    }
}
