// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.splash;

/** A splash request: placement, user, and the optional app title and description bar. */
public class WMSplashAdRequest {
    private final String placementId;
    private final String userId;
    private String appTitle;
    private String appDesc;
    private boolean disableAutoHideAd;
    private String loadId;

    public WMSplashAdRequest(String placementId, String userId) {
        this.placementId = placementId;
        this.userId = userId;
    }

    public String getPlacementId() { return placementId; }
    public String getUserId() { return userId; }
    public String getAppTitle() { return appTitle; }
    public void setAppTitle(String appTitle) { this.appTitle = appTitle; }
    public String getAppDesc() { return appDesc; }
    public void setAppDesc(String appDesc) { this.appDesc = appDesc; }
    public boolean isDisableAutoHideAd() { return disableAutoHideAd; }
    public void setDisableAutoHideAd(boolean v) { disableAutoHideAd = v; }
    public String getLoadId() { return loadId; }
    public void setLoadId(String loadId) { this.loadId = loadId; }
}
