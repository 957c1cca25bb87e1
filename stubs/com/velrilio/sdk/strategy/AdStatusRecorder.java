// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the ready (0) and shown (1) records in memory. */
public class AdStatusRecorder {
    private static final AdStatusRecorder instance = new AdStatusRecorder();
    private final List<String> records = new CopyOnWriteArrayList<>();

    public static AdStatusRecorder getInstance() {
        return instance;
    }

    public void record(int status, String placementId, AdStrategy strategy, String adapterInfo) {
        records.add(status + "|" + placementId + "|" + strategy.getChannelPlacementId() + "|" + adapterInfo);
    }
}
