// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.models.FreEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrequencyManager {
    private static final FrequencyManager instance = new FrequencyManager();
    private final List<FreEntity> shown = new CopyOnWriteArrayList<>();

    public static FrequencyManager getInstance() {
        return instance;
    }

    public void addFreEntity(FreEntity entity) {
        shown.add(entity);
    }
}
