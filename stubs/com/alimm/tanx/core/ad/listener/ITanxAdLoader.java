/* Stand-in for the Tanx ad SDK's loader (com.alimm.tanx.core.ad.listener.ITanxAdLoader): no ad service here, so a load reports an error. */
package com.alimm.tanx.core.ad.listener;

import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public interface ITanxAdLoader {
    void loadSplashAd(TanxAdSlot slot, OnAdLoadListener<ITanxSplashExpressAd> listener, long timeoutMs);

    void biddingResult(List<ITanxSplashExpressAd> ads, OnBiddingListener listener);

    interface OnAdLoadListener<T> {
        void onError(TanxError error);

        void onLoaded(List<T> ads);

        void onTimeOut();
    }

    interface OnBiddingListener {
        void onResult(List result);
    }

    class NoAdLoader implements ITanxAdLoader {
        /**
         * Fails every load at once, unlike the Tanx SDK, whose loader requests ads and can deliver
         * them through onLoaded.
         */
        public void loadSplashAd(TanxAdSlot slot, OnAdLoadListener<ITanxSplashExpressAd> listener, long timeoutMs) {
            listener.onError(new TanxError("no ad for pid " + slot.pid + ": ad service not available"));
        }

        public void biddingResult(List<ITanxSplashExpressAd> ads, OnBiddingListener listener) {
            listener.onResult(ads);
        }
    }
}
