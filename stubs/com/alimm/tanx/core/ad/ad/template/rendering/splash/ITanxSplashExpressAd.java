/* Stand-in for the Tanx ad SDK's splash ad (com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd); the stand-in loader never hands one out. */
package com.alimm.tanx.core.ad.ad.template.rendering.splash;

import android.view.View;

import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.request.TanxError;

public interface ITanxSplashExpressAd {
    View getAdView();

    TanxBiddingInfo getBidInfo();

    TanxBiddingInfo getBiddingInfo();

    void setBiddingResult(TanxBiddingInfo info);

    void setOnSplashAdListener(OnSplashAdListener listener);

    interface OnSplashAdListener {
        void onAdClicked();

        void onAdClosed();

        void onAdFinish();

        void onAdRender(ITanxSplashExpressAd ad);

        void onAdShake();

        void onAdShow();

        void onShowError(TanxError error);
    }
}
