// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.splash.WMSplashAdRequest;

public class AdRequestManager {
    private static final AdRequestManager instance = new AdRequestManager();
    private final java.util.Map<String, Long> lastRequest = new java.util.concurrent.ConcurrentHashMap<>();

    public static AdRequestManager getInstance() {
        return instance;
    }

    public void onAdRequest(WMSplashAdRequest request) {
        lastRequest.put(request.getPlacementId(), System.currentTimeMillis());
    }
}
