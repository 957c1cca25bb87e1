// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.BaseAdAdapter;

public class AdSwitchManager {
    public interface PreloadListener {
        void onPreloadSuccess(AdStrategy strategy, BaseAdAdapter adapter);

        void onPreloadFinish(AdStrategy strategy);

        void onPreloadFail(AdStrategy strategy, WMAdapterError error, String scene);
    }
}
