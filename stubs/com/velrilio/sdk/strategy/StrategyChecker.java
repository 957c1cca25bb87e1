// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.WindMillError;

public class StrategyChecker {
    public static WindMillError checkReady(AdStrategy strategy) {
        return strategy.isExpired() ? WindMillError.ERROR_AD_PLAY_NETWORK_EXPIRED : null;
    }
}
