/* Stand-in for the Kuaishou ad SDK's lost-bid notice (com.kwad.sdk.api.model.AdExposureFailedReason). */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;

    public void setWinEcpm(int winEcpm) {
        this.winEcpm = winEcpm;
    }
}
