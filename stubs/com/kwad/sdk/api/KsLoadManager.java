/* Stand-in for the Kuaishou ad SDK's loader (com.kwad.sdk.api.KsLoadManager): no ad service here, so every load reports an error. */
package com.kwad.sdk.api;

import java.util.List;

public class KsLoadManager {

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        listener.onError(40003, "no ad for position " + scene.posId + ": ad service not available");
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> list);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }
}
