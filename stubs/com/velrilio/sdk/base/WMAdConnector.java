// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.base;

import com.velrilio.sdk.custom.BaseAdAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.strategy.AdStrategy;

import java.util.List;

/** What an adapter reports back to its controller. */
public interface WMAdConnector {
    void adapterDidStartPlayingAd(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidPlayEndAd(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidFailToPlayingAd(BaseAdAdapter adapter, AdStrategy strategy, WMAdapterError error);

    void adapterDidCloseAd(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidAdClick(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidRewardAd(BaseAdAdapter adapter, AdStrategy strategy, boolean isReward);

    void adapterDidSkipAd(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidLoadAdSuccessAd(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidLoadAdReady(BaseAdAdapter adapter, AdStrategy strategy);

    void adapterDidFailToLoadAd(BaseAdAdapter adapter, AdStrategy strategy, WMAdapterError error);

    void adapterDidLoadBiddingPriceSuccess(BaseAdAdapter adapter, AdStrategy strategy, String price);

    void notifyPreloadTimeOut(AdStrategy strategy, WMAdapterError error);

    List<AdInfo> getReadyAdInfoList();
}
