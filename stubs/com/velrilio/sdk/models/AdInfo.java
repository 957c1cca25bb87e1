// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.models;

import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;

/** What the app is told about a ready or shown ad. */
public class AdInfo {
    private final String networkName;
    private String placementId;

    public AdInfo(AdStrategy strategy) {
        networkName = strategy.getName();
    }

    public void fillData(WMSplashAdRequest request) {
        placementId = request.getPlacementId();
    }

    public String getNetworkName() { return networkName; }
    public String getPlacementId() { return placementId; }
}
