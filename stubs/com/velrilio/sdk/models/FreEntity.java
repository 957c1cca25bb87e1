// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.models;

/** One shown ad, counted for frequency capping. */
public class FreEntity {
    public final int channelId;
    public final String placementId;
    public final String channelPlacementId;
    public final long time = System.currentTimeMillis();

    public FreEntity(int channelId, String placementId, String channelPlacementId) {
        this.channelId = channelId;
        this.placementId = placementId;
        this.channelPlacementId = channelPlacementId;
    }
}
