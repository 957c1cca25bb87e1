// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Strategy answers by placement; no server is here, so a placement has none until one is put. */
public class StrategyConfigManager {
    private static final StrategyConfigManager instance = new StrategyConfigManager();
    private final Map<String, StrategyConfig> configs = new ConcurrentHashMap<>();
    private final long readyValidTime = 30 * 60 * 1000L;

    public static StrategyConfigManager getInstance() {
        return instance;
    }

    public void putConfig(String placementId, StrategyConfig config) {
        if (config == null) configs.remove(placementId); else configs.put(placementId, config);
    }

    public StrategyConfig getConfig(String placementId) {
        return configs.get(placementId);
    }

    public long getFetchDelay(String placementId) {
        StrategyConfig c = configs.get(placementId);
        return c == null ? 0 : c.fetchDelay;
    }

    public long getReadyValidTime() {
        return readyValidTime;
    }
}
