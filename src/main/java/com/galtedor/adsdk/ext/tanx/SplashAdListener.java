package com.galtedor.adsdk.ext.tanx;

import com.galtedor.adsdk.ext.model.AdCallbackInfo;
import com.galtedor.adsdk.ext.model.AdReportParams;

public interface SplashAdListener {
    /** expireTime: elapsedRealtime until which the ad may be shown. */
    void onADLoaded(long expireTime);

    void onADError(int code);

    void onADShow(AdReportParams prices, AdCallbackInfo info);

    void onADPresent();

    void onADClicked(AdCallbackInfo info);

    void onClose();
}
