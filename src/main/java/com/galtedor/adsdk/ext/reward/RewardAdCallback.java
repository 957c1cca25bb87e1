/*
 * Events a reward adapter delivers to its caller: load success, errors as numeric codes through
 * onAdError or onADError, completion, reward, close, show prices and click info.
 */
package com.galtedor.adsdk.ext.reward;

import com.galtedor.adsdk.ext.model.AdCallbackInfo;
import com.galtedor.adsdk.ext.model.AdReportParams;

public interface RewardAdCallback {
    void onAdError(int error) ;
    void onVideoComplete() ;
    void onReward() ;
    void onADCached() ;
    void onADClose() ;
    void onADError(int error) ;
    void onAdShowWithInfo(AdReportParams paramInfo, AdCallbackInfo adInfo);
    void onAdInfo(AdCallbackInfo adInfo) ;

}
