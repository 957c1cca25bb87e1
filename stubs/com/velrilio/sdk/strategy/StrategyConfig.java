// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import java.util.ArrayList;
import java.util.List;

/** A placement's strategy answer: the waterfall in order and the overall load budget. */
public class StrategyConfig {
    public int loadModel;
    public int concurrentCount = 1;
    public long fetchDelay;
    public final List<AdStrategy> strategies = new ArrayList<>();
}
