/*
 * Loads, prices and shows one rewarded video through the kwad SDK, and reports each bid, show,
 * click, win and loss to AdReporter. load stores the params and callback, initialises and starts
 * the SDK, and requests a reward video for the parsed position id. The load listener computes five
 * prices for the first returned ad, rejects it when a positive floor price is not met, and
 * otherwise caches it in rewardVideoAd and signals onADCached. show needs that cached ad and an
 * Activity; it attaches a listener that forwards close, completion, reward and click events and
 * reports prices when playback starts. The price helpers all read adConfig, so they give
 * meaningful results only after load has set it.
 */
package com.galtedor.adsdk.ext.reward;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.RequestIdUtil;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.model.AdCallbackInfo;
import com.galtedor.adsdk.ext.model.AdReportParams;
import com.galtedor.adsdk.ext.model.AdSdkParams;
import com.galtedor.adsdk.ext.util.AdLog;
import com.galtedor.adsdk.ext.util.AdSdkStatus;
import com.galtedor.adsdk.ext.util.AdUtils;

import java.util.List;
import java.util.Map;

public class KsRewardVideoAdapter implements RewardAdapter {
    /**
     * Parameters from the latest load; every price helper reads price type, floor, fallback, fixed
     * price or discount from here, and a null value makes them fall back to 0 through their catch
     * blocks.
     */
    private AdSdkParams adConfig;
    private RewardAdCallback callback;
    private Context context;
    /**
     * Set only when the load listener accepts an ad; it stays null before that or after a
     * rejection, so show then fails with 100165.
     */
    private KsRewardVideoAd rewardVideoAd;
    /**
     * Regenerated for every non-empty load result before any bid report, so bid, show, click and
     * win reports for one ad share an id; null until then.
     */
    private String requestId;
    private String adSource;
    private int adType = 0;
    private String adUnitId;
    private String extraInfo;

    @Override
    public void release() {

    }

    /**
     * Raw SDK eCPM with no fallback: 0 for a null ad or a thrown exception, which is why callers
     * test "> 0" to decide whether the ad carries a real price.
     */
    private int getEcpm(KsRewardVideoAd rewardVideoAd) {
        try {
            if (rewardVideoAd != null) {
                return rewardVideoAd.getECPM();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Argument order matters: ecpm is the eCPM with fallback, ecpm2 the report price, ecpm3 the
     * settle price, ecpm4 the raw SDK eCPM and ecpm5 the discounted eCPM; the config pricing
     * fields stay at their defaults when adConfig is null.
     */
    private AdReportParams buildEcpmInfo(int ecpm, int ecpm2, int ecpm3, int ecpm4, int ecpm5) {
        AdReportParams ecpmReportBean = new AdReportParams();
        if (adConfig != null) {
            ecpmReportBean.floorPrice = adConfig.getFloorPrice();
            ecpmReportBean.fallbackPrice = adConfig.getFallbackPrice();
            ecpmReportBean.fixedPrice = adConfig.getFixedPrice();
            ecpmReportBean.priceType = adConfig.getPriceType();
            ecpmReportBean.discount = adConfig.getDiscount();
        }
        ecpmReportBean.ecpm = ecpm;
        ecpmReportBean.reportPrice = ecpm2;
        ecpmReportBean.settlePrice = ecpm3;
        ecpmReportBean.sdkEcpm = ecpm4;
        ecpmReportBean.discountedEcpm = ecpm5;
        return ecpmReportBean;
    }

    /**
     * Tells the SDK this ad lost, with the winning price taken from getWinEcpm, which reads the
     * cached rewardVideoAd field rather than the ad argument; any error from the SDK call is
     * swallowed.
     */
    private void reportLoss(KsRewardVideoAd ad, int reason) {
        if (ad != null) {
            try {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.setWinEcpm(getWinEcpm());
                ad.reportAdExposureFailed(2, adExposureFailedReason);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Chooses the price sent in reports by price type: 0 gives -1, 1 the discounted eCPM, 2 the
     * fixed price; any other type, or a null adConfig caught as an exception, gives 0.
     */
    private int getReportPrice(KsRewardVideoAd rewardVideoAd) {
        try {
            if (adConfig.getPriceType() == 0) {
                return -1;
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedEcpm(rewardVideoAd);
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Falls back to the configured fallback price when the SDK reports less than 1, e.g. SDK eCPM
     * 0 with fallback 300 gives 300 while 650 stays 650; a null ad gives 0.
     */
    private int getEcpmOrDefault(KsRewardVideoAd rewardVideoAd) {
        if (rewardVideoAd != null) {
            try {
                int ecpm = rewardVideoAd.getECPM();
                return ecpm < 1 ? adConfig.getFallbackPrice() : ecpm;
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    private int getDiscountedEcpm(KsRewardVideoAd rewardVideoAd) {
        try {
            // The eCPM is scaled by 1 minus AdUtils.parseDiscount, truncated, and floored at 0;
            // for example, if parseDiscount returns 0.15, an eCPM of 999 gives (int) 849.15 = 849,
            // and a factor that goes negative yields 0 instead of a negative price.
            return Math.max((int) (getEcpmOrDefault(rewardVideoAd) * (1 - AdUtils.parseDiscount(adConfig.getDiscount()))), 0);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Same branches as getReportPrice except price type 0, which settles at the fixed price
     * instead of -1; unknown types or a null adConfig give 0.
     */
    private int getSettlePrice(KsRewardVideoAd rewardVideoAd) {
        try {
            if (adConfig.getPriceType() == 0) {
                return adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedEcpm(rewardVideoAd);
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * True only for price type 1 when neither the SDK eCPM nor the fallback reaches 1, e.g. eCPM 0
     * with fallback 0; a null ad also counts as invalid because getEcpmOrDefault returns 0.
     */
    private boolean isInvalidPrice(KsRewardVideoAd rewardVideoAd) {
        try {
            if (adConfig.getPriceType() == 1 && getEcpmOrDefault(rewardVideoAd) < 1) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * eCPM with fallback times AdUtils.getWinPriceRatio, truncated toward zero; e.g. 800 with a
     * ratio of 1.1 gives 880.
     */
    private int getWinEcpm() {
        return (int) (getEcpmOrDefault(rewardVideoAd) * AdUtils.getWinPriceRatio());
    }

    /**
     * adStyle 2 and platform 3 are the same pair passed as 3, 2 to every AdReporter call in this
     * class, so callback info and reports stay consistent.
     */
    private AdCallbackInfo buildAdInfo() {
        AdCallbackInfo adCallbackInfo = new AdCallbackInfo();
        adCallbackInfo.adStyle = 2;
        adCallbackInfo.platform = 3;
        adCallbackInfo.requestId = getRequestId();
        adCallbackInfo.adUnitId = adUnitId;
        adCallbackInfo.extraInfo = extraInfo;
        adCallbackInfo.adSource = adSource;
        return adCallbackInfo;
    }

    @Override
    public void show(Context context) {
        try {
            // The local copy is what the listener closures capture, so events for this showing
            // keep pricing this ad even if a later load replaces the field.
            KsRewardVideoAd ad = rewardVideoAd;
            if (ad == null) {
                AdLog.info("galtedor_RVAI", "no ad");
                if (callback != null) {
                    callback.onAdError(100165);
                }
                return;
            }
            // Checked after the ad check: with no ad, error 100165 wins even when context is not
            // an Activity; this case reports 100164 through onADError instead of onAdError.
            if (!(context instanceof Activity)) {
                AdLog.info("galtedor_RVAI", "need activity to show");
                if (callback != null) {
                    callback.onADError(100164);
                }
                return;
            }

            ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onPageDismiss() {
                    if (callback != null) {
                        callback.onADClose();
                    }
                }

                @Override
                public void onVideoPlayError(int i, int i1) {

                }

                @Override
                public void onVideoPlayEnd() {
                    if (callback != null) {
                        callback.onVideoComplete();
                    }
                }

                // Builds the same five-price report as a winning load and hands it both to the
                // callback and to the show report, so the app and the server see identical prices.
                @Override
                public void onVideoPlayStart() {
                    if (ad != null) {
                        int ecpm = getEcpmOrDefault(ad);
                        int ecpm2 = getReportPrice(ad);
                        int ecpm3 = getSettlePrice(ad);
                        int ecpm4 = getEcpm(ad);
                        int ecpm5 = getDiscountedEcpm(ad);
                        AdReportParams ecpmReportBean = buildEcpmInfo(ecpm, ecpm2, ecpm3, ecpm4, ecpm5);
                        if (callback != null) {
                            callback.onAdShowWithInfo(ecpmReportBean, buildAdInfo());
                        }
                        AdReporter.reportShowWithPrice(KsRewardVideoAdapter.this.context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, ecpmReportBean);
                    } else {
                        AdReporter.reportShowNoPrice(KsRewardVideoAdapter.this.context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId);
                    }
                }

                @Override
                public void onVideoSkipToEnd(long l) {

                }

                @Override
                public void onRewardVerify() {
                    if (callback != null) {
                        callback.onReward();
                    }
                }

                @Override
                public void onRewardVerify(Map<String, Object> map) {

                }

                @Override
                public void onRewardStepVerify(int i, int i1) {

                }

                @Override
                public void onExtraRewardVerify(int i) {

                }

                @Override
                public void onAdClicked() {
                    // Ad info reaches the callback before the click is reported, and a failure
                    // while pricing or reporting is swallowed, so the click callback is still
                    // delivered.
                    if (callback != null) {
                        callback.onAdInfo(buildAdInfo());
                    }
                    try {
                        if (ad != null) {
                            int ecpm = getEcpmOrDefault(ad);
                            int ecpm2 = getReportPrice(ad);
                            int ecpm3 = getSettlePrice(ad);
                            int ecpm4 = getEcpm(ad);
                            int ecpm5 = getDiscountedEcpm(ad);
                            AdReportParams ecpmReportBean = buildEcpmInfo(ecpm, ecpm2, ecpm3, ecpm4, ecpm5);
                            AdReporter.reportClickWithPrice(KsRewardVideoAdapter.this.context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, ecpmReportBean);
                        } else {
                            AdReporter.reportClickNoPrice(KsRewardVideoAdapter.this.context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Orientation 2 requests landscape without a sound setting, orientation 1 enables
            // sound unless muted, and any other value passes null as the play config.
            KsVideoPlayConfig videoPlayConfig = null;
            if (adConfig.getOrientation() == 2) {//横屏
                videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .showLandscape(true)
                        .build();
            } else if (adConfig.getOrientation() == 1) {
                videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(!adConfig.isMute())
                        .build();
            }
            ad.showRewardVideoAd((Activity) context, videoPlayConfig);
        } catch (Throwable throwable) {
            // Any throwable while wiring the listener or showing ends in error 100166 instead of
            // propagating to the caller.
            throwable.printStackTrace();
            if (callback != null) {
                callback.onAdError(100166);
            }
        }
    }

    @Override
    public void load(AdSdkParams adSdkParams, RewardAdCallback adCallback) {
        // Context, callback and config are stored before the availability check so the error path
        // and later report calls have them.
        context = adSdkParams.getContext();
        this.callback = adCallback;
        this.adConfig = adSdkParams;

        // When the KS SDK is unavailable, the call stops with 100162 before any SDK call, leaving
        // adType and the other report fields unchanged from any earlier load.
        if (!AdSdkStatus.isKsAvailable()) {
            AdLog.info("galtedor_RVAI", "getAd, ks aar failed");
            if (null != callback) {
                callback.onADError(100162);
            }
            return;
        }

        try {
            adType = adSdkParams.getAdType();
            adSource = adConfig.getAdSource();
            adUnitId = adSdkParams.getAdUnitId();
            extraInfo = adSdkParams.getExtraInfo();
            // The price type is captured here and passed as the last-but-one argument of every bid
            // success and failure report.
            int id = adSdkParams.getPriceType();
            // The SDK is initialised with the application context, not the passed context, on
            // every load.
            KsAdSDK.init(context.getApplicationContext(), new SdkConfig.Builder()
                    .appId(adSdkParams.getAppId())
                    .appName(adSdkParams.getAppName())
                    .showNotification(true)
                    .build());
            try {
                // A failure to start the SDK is ignored so the load request still goes out.
                KsAdSDK.start();
            } catch (Throwable ignored) {
            }
            // the configured position id may carry "L" characters, which are stripped before parsing
            long posId = Long.valueOf(adSdkParams.getPosId().replace("L", ""));
            KsScene scene = new KsScene.Builder(posId)
                    .build();
            KsLoadManager manager = KsAdSDK.getLoadManager();
            manager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                //广告数据拉取失败的回调错误回调
                @Override
                public void onError(int i, String s) {
                    // A failed SDK request reports 100167, the same code used when setting up the
                    // request throws.
                    if (callback != null) {
                        callback.onADError(100167);
                    }
                }

                @Override
                public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    // A null or empty list produces neither a callback nor a report.
                    if (list != null && list.size() > 0) {
                        AdLog.info("galtedor_RVAI", "onKSCached");
                        try {
                            requestId = RequestIdUtil.newId();
                            // Only the first ad in the list is priced and kept; any others are not
                            // used.
                            KsRewardVideoAd rewardVideoAd = list.get(0);
                            int ecpm = getEcpmOrDefault(rewardVideoAd);
                            int ecpm2 = getReportPrice(rewardVideoAd);
                            int ecpm3 = getSettlePrice(rewardVideoAd);
                            int ecpm4 = getEcpm(rewardVideoAd);
                            int ecpm5 = getDiscountedEcpm(rewardVideoAd);
                            AdReportParams ecpmReportBean = buildEcpmInfo(ecpm, ecpm2, ecpm3, ecpm4, ecpm5);
                            MhExtSdk.logi("galtedor_RVAI", "filP=" + adConfig.getFloorPrice());
                            MhExtSdk.logi("galtedor_RVAI", "ks" + " type=" + adConfig.getPriceType() + " p1=" + ecpm + " p2=" + ecpm2 + " p3=" + ecpm3);
                            // A positive floor switches on the bidding path: for example with
                            // floor 500, price type 1 and an SDK eCPM of 0 with fallback 0 the ad
                            // is invalid (bid fail code 5); an eCPM of 400 is below floor (code
                            // 1); 600 is cached with success code 2; all failures report 100168.
                            if (adConfig.getFloorPrice() > 0) {
                                if (isInvalidPrice(rewardVideoAd)) {
                                    AdLog.info("galtedor_RVAI", "ks" + " invalid fail");
                                    reportLoss(rewardVideoAd, 0);
                                    AdReporter.reportBidFail(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, 5, id, ecpmReportBean);
                                    if (null != callback) {
                                        callback.onADError(100168);
                                    }
                                    return;
                                }
                                // The floor is compared with the eCPM with fallback, not with the
                                // discounted price or the report price.
                                if (ecpm < adConfig.getFloorPrice()) {
                                    AdLog.info("galtedor_RVAI", "ks" + "  final price load bidding fail");
                                    reportLoss(rewardVideoAd, 0);
                                    AdReporter.reportBidFail(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, 1, id, ecpmReportBean);
                                    if (null != callback) {
                                        callback.onADError(100168);
                                    }
                                    return;
                                }
                                AdLog.info("galtedor_RVAI", "ks" + "  final price bidding success");
                                AdReporter.reportBidSuccess(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, 2, id, ecpmReportBean);
                                // The ad becomes showable only after the success report is sent,
                                // and onADCached follows it.
                                KsRewardVideoAdapter.this.rewardVideoAd = rewardVideoAd;
                                if (null != callback) {
                                    callback.onADCached();
                                }
                            } else {
                                // Without a positive floor, any returned ad is cached and reported
                                // as a success with code 1, whatever its price.
                                AdLog.info("galtedor_RVAI", "ks" + " no final price load success");
                                KsRewardVideoAdapter.this.rewardVideoAd = rewardVideoAd;
                                AdReporter.reportBidSuccess(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, 1, id, ecpmReportBean);
                                if (null != callback) {
                                    callback.onADCached();
                                }
                            }
                        } catch (Exception e) {
                            AdLog.error("galtedor_RVAI", "ks load Exception", e);
                            // An exception while pricing reports bid failure code 6 with no price
                            // bean, and the ad is not cached.
                            AdReporter.reportBidFail(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, 6, id, null);
                            if (null != callback) {
                                callback.onADError(100168);
                            }
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (callback != null) {
                callback.onADError(100167);
            }
        }
    }

    @Override
    public int getPrice() {
        // Discounted eCPM of the cached ad; 0 before a successful load because a null ad yields 0.
        return getDiscountedEcpm(rewardVideoAd);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void reportExpose() {
        AdReporter.reportExpose(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId);
    }

    @Override
    public int getBidPrice() {
        // Report price of the cached ad: -1 for price type 0, and 0 before load because a null
        // adConfig is caught.
        return getReportPrice(rewardVideoAd);
    }

    @Override
    public void reportClick() {
        AdReporter.reportClick(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId);
    }

    /**
     * Sends the five prices when an ad is cached and a price-less win otherwise; reporting errors
     * are swallowed.
     */
    @Override
    public void reportWin() {
        try {
            if (rewardVideoAd != null) {
                int ecpm = getEcpmOrDefault(rewardVideoAd);
                int ecpm2 = getReportPrice(rewardVideoAd);
                int ecpm3 = getSettlePrice(rewardVideoAd);
                int ecpm4 = getEcpm(rewardVideoAd);
                int ecpm5 = getDiscountedEcpm(rewardVideoAd);
                AdReportParams ecpmReportBean = buildEcpmInfo(ecpm, ecpm2, ecpm3, ecpm4, ecpm5);
                AdReporter.reportWinWithPrice(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId, ecpmReportBean);
            } else {
                AdReporter.reportWinNoPrice(context, adType, adSource, 3, 2, adUnitId, extraInfo, requestId);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void reportFail() {
        try {
            // A loss goes to the SDK only when the cached ad has a raw eCPM above 0, so there is
            // no loss report before load.
            int ecpm = getEcpm(rewardVideoAd);
            if (ecpm > 0) {
                reportLoss(rewardVideoAd, 1);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void sendLossNotification(int winPrice, int reason) {
        // winPrice and reason only reach the log; the SDK receives getWinEcpm through reportLoss.
        AdLog.info("galtedor_RVAI", "ks" + " sendLossNotification" + " price=" + winPrice + " reason=" + reason);
        try {
            int ecpm = getEcpm(rewardVideoAd);
            if (ecpm > 0) {
                AdLog.info("galtedor_RVAI", "ks" + " sendLossNotification" + " price=" + winPrice + " reason=" + reason);
                reportLoss(rewardVideoAd, 1);
            } else {
                AdLog.debug("galtedor_RVAI", "ks" + " sendLossNotification" + " not need");
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void sendWinNotification(int secondPrice) {
        AdLog.info("galtedor_RVAI", "ks" + " sendWinNotification" + " price=" + secondPrice);
        try {
            int ecpm = getEcpm(rewardVideoAd);
            // The ad's own raw eCPM is passed to setBidEcpm; secondPrice is only logged, and
            // nothing is sent when the eCPM is 0.
            if (rewardVideoAd != null && ecpm > 0) {
                rewardVideoAd.setBidEcpm(ecpm);
            }
        } catch (Throwable ignore) {
        }
    }
}
