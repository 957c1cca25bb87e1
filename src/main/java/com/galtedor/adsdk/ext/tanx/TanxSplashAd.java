/*
 * Adapts the Tanx splash-ad loader to the SplashAdapter contract. loadAd stores the request params
 * and listener, initialises Tanx and asks a newly created loader for a splash ad, keeping the
 * first returned ad only if it passes the configured price filter. showAd later attaches that
 * stored ad's view to the caller's container and relays its click, shake, show, close and error
 * events to the listener, sending click and impression reports with prices. Every price is derived
 * from the ad's bid price and the params' price type, base, fixed and discount settings, and the
 * same price set feeds the load, show, click and result reports. Win and loss notices go back
 * through the loader from the last load, so they are sent only while that loader is still held.
 */
package com.galtedor.adsdk.ext.tanx;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.comm.CommLog;
import com.galtedor.adsdk.comm.ReportUtil;
import com.galtedor.adsdk.comm.RequestIdUtil;
import com.galtedor.adsdk.comm.ViewLogUtil;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.TanxInit;
import com.galtedor.adsdk.ext.model.AdCallbackInfo;
import com.galtedor.adsdk.ext.model.AdReportParams;
import com.galtedor.adsdk.ext.model.AdSdkParams;
import com.galtedor.adsdk.ext.util.ExtLog;
import com.galtedor.adsdk.ext.util.PriceUtil;
import com.galtedor.adsdk.ext.util.SdkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one load. loadAd sets the listener, params and ids, and splashAd is set only
 * after a load passes filtering; destroy clears the loader, listener, context and params but
 * leaves splashAd and the ids.
 */
public class TanxSplashAd implements SplashAdapter {
    private static final String TAG = "galtedor_TnxSPI";

    private Context context;
    private SplashAdListener listener;
    private AdSdkParams params;
    /**
     * Set only in onLoaded once an ad is accepted, and read by showAd, the price getters and the
     * bidding notices. It is not replaced when a load fails or filtering rejects the ad.
     */
    private ITanxSplashExpressAd splashAd;
    /**
     * Created anew by each loadSplashAd call and needed by both bidding reports, so after destroy
     * nulls it, win and loss notices are skipped without any message.
     */
    private ITanxAdLoader adLoader;
    /**
     * Stays null until the first non-empty load result; a later load keeps the previous id until
     * its own ads arrive.
     */
    private String requestId;
    private String pageId;
    private String mediaId;
    private String adUnitId;
    /**
     * Stays 0 until loadAd copies the ad type from the params.
     */
    private int adType = 0;

    /**
     * Combines the pricing settings copied from params with the five computed prices. When params
     * is null, as after destroy, the settings fields keep their defaults and only the given prices
     * are filled in.
     */
    private AdReportParams buildReportParams(int realPrice, int minPrice, int settlePrice, int bidPrice, int discountedPrice) {
        AdReportParams reportParams = new AdReportParams();
        AdSdkParams params = this.params;
        if (params != null) {
            reportParams.filterPrice = params.getFilterPrice();
            reportParams.basePrice = this.params.getBasePrice();
            reportParams.fixedPrice = this.params.getFixedPrice();
            reportParams.priceType = this.params.getPriceType();
            reportParams.discountLevel = this.params.getDiscountLevel();
        }
        reportParams.realPrice = realPrice;
        reportParams.minPrice = minPrice;
        reportParams.settlePrice = settlePrice;
        reportParams.bidPrice = bidPrice;
        reportParams.discountedPrice = discountedPrice;
        return reportParams;
    }

    /**
     * Registers the event bridge before adding the ad view, so the listener is in place before the
     * view is put on screen. Any exception here, including one from addView, is turned into error
     * 100166.
     */
    private void showSplashAd(ViewGroup viewGroup, final ITanxSplashExpressAd iTanxSplashExpressAd, boolean ignoredFlag) {
        try {
            CommLog.info(TAG, "tanx showAd viewGroup");
            iTanxSplashExpressAd.setOnSplashAdListener(new ITanxSplashExpressAd.OnSplashAdListener() {
                @Override
                public void onAdClicked() {
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdClicked");
                    // The listener call and the click report sit in separate try blocks, so a
                    // listener exception still lets the click be tracked.
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            TanxSplashAd.this.listener.onADClicked(TanxSplashAd.this.buildCallbackInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        TanxSplashAd tanxSplashAd = TanxSplashAd.this;
                        // Prices here come from the ad passed to showSplashAd, while onAdShow
                        // reads them from the splashAd field.
                        int realPrice = tanxSplashAd.getRealPrice(iTanxSplashExpressAd);
                        int minPrice = tanxSplashAd.getMinPrice(iTanxSplashExpressAd);
                        int settlePrice = tanxSplashAd.getSettlePrice(iTanxSplashExpressAd);
                        int bidPrice = tanxSplashAd.getBidPrice(iTanxSplashExpressAd);
                        int discountedPrice = tanxSplashAd.getDiscountedPrice(iTanxSplashExpressAd);
                        AdReportParams adReportParams = tanxSplashAd.buildReportParams(realPrice, minPrice, settlePrice, bidPrice, discountedPrice);
                        // The 1 and 4 are the pair every ReportUtil call in this class passes;
                        // buildCallbackInfo stores the same values as adStyle and platform.
                        ReportUtil.trackClickWithPrice(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, adReportParams);
                    } catch (Exception unused) {
                    }
                }

                @Override
                public void onAdClosed() {
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdClosed");
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            TanxSplashAd.this.listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFinish() {
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdFinish");
                    // Finishing and closing both end in onClose, so the listener hears the end of
                    // the splash either way.
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            TanxSplashAd.this.listener.onClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdRender(ITanxSplashExpressAd iTanxSplashExpressAd) {
                    // Rendering only logs; the view was already added in showSplashAd and no other
                    // code here reacts to this event.
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdRender");
                }

                @Override
                public void onAdShake() {
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdShake");
                    // A shake reaches the listener as a click with the same callback info, but
                    // unlike onAdClicked it sends no click report with prices.
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            TanxSplashAd.this.listener.onADClicked(TanxSplashAd.this.buildCallbackInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShow() {
                    CommLog.info(TanxSplashAd.TAG, "tanx onAdShow");
                    TanxSplashAd tanxSplashAd = TanxSplashAd.this;
                    // showAd passes the splashAd field to showSplashAd, so these prices belong to
                    // the ad being shown unless a later load has replaced the field.
                    int realPrice = tanxSplashAd.getRealPrice(tanxSplashAd.splashAd);
                    int minPrice = tanxSplashAd.getMinPrice(tanxSplashAd.splashAd);
                    int settlePrice = tanxSplashAd.getSettlePrice(tanxSplashAd.splashAd);
                    int bidPrice = tanxSplashAd.getBidPrice(tanxSplashAd.splashAd);
                    AdReportParams adReportParams = tanxSplashAd.buildReportParams(realPrice, minPrice, settlePrice, bidPrice, tanxSplashAd.getDiscountedPrice(tanxSplashAd.splashAd));
                    // The order is onADShow with the prices, then the impression report, then
                    // onADPresent. Only onADPresent sits in a try, so an exception from onADShow
                    // or from the report skips the later steps.
                    if (TanxSplashAd.this.listener != null) {
                        TanxSplashAd.this.listener.onADShow(adReportParams, TanxSplashAd.this.buildCallbackInfo());
                    }
                    ReportUtil.trackShowWithPrice(TanxSplashAd.this.context, TanxSplashAd.this.adType, TanxSplashAd.this.adUnitId, 1, 4, TanxSplashAd.this.pageId, TanxSplashAd.this.mediaId, TanxSplashAd.this.requestId, adReportParams);
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            TanxSplashAd.this.listener.onADPresent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShowError(TanxError tanxError) {
                    CommLog.info(TanxSplashAd.TAG, "tanx onShowError error=" + tanxError);
                    try {
                        if (TanxSplashAd.this.listener != null) {
                            // Display errors reported by Tanx use the same code, 100166, as local
                            // show failures.
                            TanxSplashAd.this.listener.onADError(100166);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            CommLog.info(TAG, "tanx adView =" + iTanxSplashExpressAd.getAdView());
            // A value of -1 in both dimensions is MATCH_PARENT, so the ad view fills the
            // container.
            viewGroup.addView(iTanxSplashExpressAd.getAdView(), new ViewGroup.LayoutParams(-1, -1));
            CommLog.info(TAG, "tanx viewGroup class=" + viewGroup.getClass().getName());
            CommLog.info(TAG, "tanx viewGroup width=" + viewGroup.getWidth() + " height=" + viewGroup.getHeight());
            ViewLogUtil.logView(TAG, "tanx viewGroup ", viewGroup);
        } catch (Exception e2) {
            ExtLog.exception(TAG, "show imp ", e2);
            SplashAdListener splashAdListener = this.listener;
            if (splashAdListener != null) {
                splashAdListener.onADError(100166);
            }
        }
    }

    /**
     * Both result loggers treat a non-empty list as success and a null or empty list as failure;
     * the outcome is only logged.
     */
    private static void logLossBidResult(List list) {
        try {
            ExtLog.info(TAG, (list == null || list.size() <= 0) ? "tanx  biddingResult fail" : "tanx  biddingResult success");
        } catch (Exception e2) {
        }
    }

    private static void logWinBidResult(List list) {
        try {
            ExtLog.info(TAG, (list == null || list.size() <= 0) ? "tanx  biddingResult fail" : "tanx  biddingResult success");
        } catch (Exception e2) {
        }
    }

    /**
     * Marks the ad's bidding info as lost with the computed win price, stores it back on the ad
     * and sends it through the loader as a one-element list. Nothing is sent when the ad, the
     * loader or the bidding info is null, and any throwable is swallowed.
     */
    private void reportLossBidding(ITanxSplashExpressAd iTanxSplashExpressAd, int reason) {
        try {
            if (!(iTanxSplashExpressAd == null || this.adLoader == null)) {
                TanxBiddingInfo biddingInfo = iTanxSplashExpressAd.getBiddingInfo();
                if (biddingInfo != null) {
                    biddingInfo.setBidResult(false);
                    biddingInfo.setWinPrice(getWinPrice(iTanxSplashExpressAd));
                    iTanxSplashExpressAd.setBiddingResult(biddingInfo);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(iTanxSplashExpressAd);
                    this.adLoader.biddingResult(arrayList, result -> logLossBidResult(result));
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Follows the same flow as reportLossBidding with the result set to true. The win price sent
     * is derived from the real price, not from the price given to sendWinNotification.
     */
    private void reportWinBidding(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            if (!(iTanxSplashExpressAd == null || this.adLoader == null)) {
                TanxBiddingInfo biddingInfo = iTanxSplashExpressAd.getBiddingInfo();
                if (biddingInfo != null) {
                    biddingInfo.setBidResult(true);
                    biddingInfo.setWinPrice(getWinPrice(iTanxSplashExpressAd));
                    iTanxSplashExpressAd.setBiddingResult(biddingInfo);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(iTanxSplashExpressAd);
                    this.adLoader.biddingResult(arrayList, result -> logWinBidResult(result));
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Truncates the bid price reported by the SDK to int, so 123.9 becomes 123. A null ad, or any
     * exception such as missing bid info, gives 0.
     */
    private int getBidPrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        if (iTanxSplashExpressAd != null) {
            try {
                return (int) iTanxSplashExpressAd.getBidInfo().getBidPrice();
            } catch (Exception unused) {
            }
        }
        return 0;
    }

    /**
     * Applies the configured discount to the real price: a real price of 500 with a discount ratio
     * of 0.2 gives (int)(500 * 0.8) = 400. A negative result, possible when the ratio exceeds 1,
     * is clamped to 0, and a null params, as after destroy, makes it return 0.
     */
    private int getDiscountedPrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            return Math.max((int) (getRealPrice(iTanxSplashExpressAd) * (1.0f - PriceUtil.getDiscountRatio(this.params.getDiscountLevel()))), 0);
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Picks the floor price by price type: type 0 gives -1, type 1 the discounted price and type 2
     * the fixed price. Any other type, or a null params, gives 0.
     */
    private int getMinPrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            if (this.params.getPriceType() == 0) {
                return -1;
            }
            if (this.params.getPriceType() == 1) {
                return getDiscountedPrice(iTanxSplashExpressAd);
            }
            if (this.params.getPriceType() == 2) {
                return this.params.getFixedPrice();
            }
        } catch (Exception unused) {
        }
        return 0;
    }

    /**
     * Picks the settlement price by price type: types 0 and 2 both give the fixed price and type 1
     * the discounted price. Other types, or a null params, give 0.
     */
    private int getSettlePrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            if (this.params.getPriceType() == 0) {
                return this.params.getFixedPrice();
            }
            if (this.params.getPriceType() == 1) {
                return getDiscountedPrice(iTanxSplashExpressAd);
            }
            if (this.params.getPriceType() == 2) {
                return this.params.getFixedPrice();
            }
        } catch (Exception unused) {
        }
        return 0;
    }

    /**
     * Scales the real price by PriceUtil's win ratio and truncates, so a ratio of 0.9 on 500 gives
     * 450. Only the bidding notices use it.
     */
    private int getWinPrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        return (int) (PriceUtil.getWinPriceRatio() * getRealPrice(iTanxSplashExpressAd));
    }

    /**
     * Creates a new loader on each call and requests the splash ad; the outcome arrives only
     * through the listener. Errors and timeouts map to their own codes, and onLoaded applies the
     * price filter before storing the ad and calling onADLoaded.
     */
    private void loadSplashAd(TanxAdSlot tanxAdSlot) {
        try {
            ExtLog.info(TAG, "loadAndShow");
            if (this.context == null) {
                ExtLog.info(TAG, "Context is null=" + this);
            }
            if (this.params == null) {
                ExtLog.info(TAG, "sdk params is null =" + this);
            }
            // The filter price and price type are captured once here, so onLoaded filters with the
            // values in force when the load started.
            final int filterPrice = this.params.getFilterPrice();
            final int pos = this.params.getPriceType();
            ExtLog.info(TAG, "iTanxAdLoader createAdLoader");
            this.adLoader = TanxSdk.getSDKManager().createAdLoader(this.context);
            if (this.adLoader == null) {
                ExtLog.info(TAG, "iTanxAdLoader is null=" + this);
            }
            this.adLoader.loadSplashAd(tanxAdSlot, new ITanxAdLoader.OnAdLoadListener<ITanxSplashExpressAd>() {
                @Override
                public void onError(TanxError tanxError) {
                    // Load errors are only logged and passed on as 100167; no load-fail report is
                    // sent for them.
                    if (tanxError != null) {
                        ExtLog.info(TanxSplashAd.TAG, "tanx " + tanxError.getMessage());
                    }
                    if (TanxSplashAd.this.listener != null) {
                        TanxSplashAd.this.listener.onADError(100167);
                    }
                }

                @Override
                public void onLoaded(List<ITanxSplashExpressAd> list) {
                    TanxSplashAd tanxSplashAd = TanxSplashAd.this;
                    try {
                        if (tanxSplashAd.params == null) {
                            ExtLog.error(TanxSplashAd.TAG, "sdk params null");
                        }
                        if (list != null && list.size() > 0) {
                            // A new request id is made for each non-empty result before any report
                            // is sent, so the load, show and click reports for this ad share it.
                            tanxSplashAd.requestId = RequestIdUtil.newRequestId();
                            ExtLog.info(TanxSplashAd.TAG, "tanx onLoaded size=" + list.size());
                            // Only the first ad is considered, even when the slot's ad count asked
                            // for more.
                            ITanxSplashExpressAd ad = list.get(0);
                            int realPrice = tanxSplashAd.getRealPrice(ad);
                            int minPrice = tanxSplashAd.getMinPrice(ad);
                            int settlePrice = tanxSplashAd.getSettlePrice(ad);
                            int bidPrice = tanxSplashAd.getBidPrice(ad);
                            int discountedPrice = tanxSplashAd.getDiscountedPrice(ad);
                            AdReportParams reportParams = tanxSplashAd.buildReportParams(realPrice, minPrice, settlePrice, bidPrice, discountedPrice);
                            MhExtSdk.logi(TanxSplashAd.TAG, "filP=" + filterPrice);
                            MhExtSdk.logi(TanxSplashAd.TAG, "tanx type=" + pos + " p1=" + realPrice + " p2=" + minPrice + " p3=" + settlePrice);
                            // Filtering applies only when the filter price is positive; with 0 or
                            // less the ad is accepted at any price.
                            if (filterPrice > 0) {
                                // Under price type 1, an ad whose real price is below 1 is
                                // rejected first, with fail reason 5. Because getRealPrice falls
                                // back to the base price, this happens only when that base price
                                // is also below 1 or the price could not be read.
                                if (tanxSplashAd.isInvalidBid(ad)) {
                                    ExtLog.info(TanxSplashAd.TAG, "tanx invalid fail");
                                    ReportUtil.trackLoadFail(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, 5, pos, reportParams);
                                    if (tanxSplashAd.listener != null) {
                                        tanxSplashAd.listener.onADError(100176);
                                    }
                                    // A rejected ad is still reported to Tanx as a lost bid before
                                    // returning, and splashAd is left unchanged.
                                    tanxSplashAd.reportLossBidding(ad, 0);
                                    return;
                                }

                                // The comparison is strict: with a filter of 300, a real price of
                                // 299 is rejected with reason 1 while 300 passes.
                                if (realPrice < filterPrice) {
                                    ExtLog.info(TanxSplashAd.TAG, "tanx  final price load bidding fail");
                                    ReportUtil.trackLoadFail(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, 1, pos, reportParams);
                                    if (tanxSplashAd.listener != null) {
                                        tanxSplashAd.listener.onADError(100176);
                                    }
                                    tanxSplashAd.reportLossBidding(ad, 0);
                                    return;
                                }

                                tanxSplashAd.splashAd = ad;
                                // A filtered success reports 2 in the argument position where an
                                // unfiltered success reports 1.
                                ReportUtil.trackLoadSuccess(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, 2, pos, reportParams);
                            } else {
                                ReportUtil.trackLoadSuccess(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, 1, pos, reportParams);
                                tanxSplashAd.splashAd = ad;
                            }
                            if (tanxSplashAd.listener != null) {
                                // The value passed is an expiry on the elapsed-realtime clock: now
                                // plus 30*60*1000 = 1,800,000 ms, which is thirty minutes ahead.
                                tanxSplashAd.listener.onADLoaded(SystemClock.elapsedRealtime() + 30*60*1000);
                            }
                        } else {
                            // A null or empty list is passed on as 100172, with no load-fail
                            // report.
                            ExtLog.info(TanxSplashAd.TAG, "tanx onLoaded no date");
                            if (tanxSplashAd.listener != null) {
                                tanxSplashAd.listener.onADError(100172);
                            }
                        }
                    } catch (Exception unused) {
                        // Any exception during handling sends a fail report with reason 6 and no
                        // price params, then error 100168. The requestId may already be the new
                        // one if the failure came after it was set.
                        ReportUtil.trackLoadFail(tanxSplashAd.context, tanxSplashAd.adType, tanxSplashAd.adUnitId, 1, 4, tanxSplashAd.pageId, tanxSplashAd.mediaId, tanxSplashAd.requestId, 6, pos, null);
                        if (tanxSplashAd.listener != null) {
                            tanxSplashAd.listener.onADError(100168);
                        }
                    }
                }

                @Override
                public void onTimeOut() {
                    ExtLog.info(TanxSplashAd.TAG, "tanx onTimeOut");
                    // A timeout is passed on as 100173, with no report.
                    if (TanxSplashAd.this.listener != null) {
                        TanxSplashAd.this.listener.onADError(100173);
                    }
                }
            }, 1000L);
        } catch (Throwable th) {
            // Failures while creating the loader or starting the load end here as 100166,
            // including a NullPointerException from a null params or a null loader.
            ExtLog.exception(TAG, "getTnx imp ", th);
            SplashAdListener splashAdListener = this.listener;
            if (splashAdListener != null) {
                splashAdListener.onADError(100166);
            }
        }
    }

    /**
     * Returns true only under price type 1 when the real price is below 1. Any exception, such as
     * one from a null params, counts as a valid bid.
     */
    private boolean isInvalidBid(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            return this.params.getPriceType() == 1 && getRealPrice(iTanxSplashExpressAd) < 1;
        } catch (Exception unused) {
            return false;
        }
    }

    private int getDefaultPrice() {
        return getDiscountedPrice(this.splashAd);
    }

    // Uses the base price from the params when the ad carries no bid price
    private int getRealPrice(ITanxSplashExpressAd iTanxSplashExpressAd) {
        try {
            int bidPrice = (int) iTanxSplashExpressAd.getBidInfo().getBidPrice();
            return bidPrice < 1 ? this.params.getBasePrice() : bidPrice;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Builds new callback info on each call from the current ids, so events after a reload carry
     * the newer request id.
     */
    private AdCallbackInfo buildCallbackInfo() {
        AdCallbackInfo callbackInfo = new AdCallbackInfo();
        callbackInfo.platform = 4;
        callbackInfo.adStyle = 1;
        callbackInfo.requestId = getRequestId();
        callbackInfo.pageId = this.pageId;
        callbackInfo.mediaId = this.mediaId;
        callbackInfo.adUnitId = this.adUnitId;
        return callbackInfo;
    }

    /**
     * Drops the loader, listener and context, and clears the context inside params before dropping
     * params. splashAd and the ids stay, but with params gone the discounted, floor and settle
     * prices return 0.
     */
    @Override
    public void destroy() {
        ExtLog.info(TAG, "tanx destroy " + this);
        this.adLoader = null;
        this.listener = null;
        this.context = null;
        AdSdkParams adSdkParams = this.params;
        if (adSdkParams != null) {
            adSdkParams.setContext(null);
        }
        this.params = null;
    }

    /**
     * The floor price given to the caller is the type-dependent minimum of the stored ad, so it is
     * -1 under price type 0.
     */
    @Override
    public int getFloorPrice() {
        return getMinPrice(this.splashAd);
    }

    /**
     * The price offered for bidding is the discounted real price of the stored ad, and 0 when no
     * ad has been accepted.
     */
    @Override
    public int getPrice() {
        return getDiscountedPrice(this.splashAd);
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    /**
     * Stores the context, listener and params before checking Tanx availability, so even the
     * unavailable case, 100162, reaches the listener.
     */
    @Override
    public void loadAd(AdSdkParams adSdkParams, SplashAdListener splashAdListener) {
        this.context = adSdkParams.getContext();
        this.listener = splashAdListener;
        this.params = adSdkParams;
        if (SdkChecker.isTanxAvailable()) {
            ExtLog.info(TAG, "getAd, Tnx ok");
            try {
                this.adType = adSdkParams.getAdType();
                this.adUnitId = this.params.getAdUnitId();
                this.pageId = adSdkParams.getPageId();
                this.mediaId = adSdkParams.getMediaId();
                // A non-Activity context raises 100164 through the listener; the code does not
                // return here, and the load still proceeds.
                if (!(adSdkParams.getContext() instanceof Activity)) {
                    ExtLog.error(TAG, "Tnx Context is not Activity");
                    SplashAdListener listener = this.listener;
                    if (listener != null) {
                        listener.onADError(100164);
                    }
                }
                // Tanx is initialised before the slot is built and the load starts. An exception
                // from any of these steps ends as 100167.
                TanxInit.init(this.context, adSdkParams);
                // The slot asks for the params' ad count and pid, caches and plays under Wi-Fi,
                // plays automatically, and takes its mute setting from the params.
                TanxAdSlot build = new TanxAdSlot.Builder().adCount(adSdkParams.getAdCount()).pid(adSdkParams.getPid()).setCacheUnderWifi(true).setPlayUnderWifi(true).setNotAutoPlay(false).setVideoParam(new VideoParam(adSdkParams.isVideoMute())).build();
                ExtLog.info(TAG, "Tnx load ad=" + this);
                loadSplashAd(build);
            } catch (Throwable th) {
                ExtLog.exception(TAG, "Tnx init load ad ", th);
                SplashAdListener listener = this.listener;
                if (listener != null) {
                    listener.onADError(100167);
                }
            }
        } else {
            ExtLog.info(TAG, "getAd, Tnx aar failed");
            SplashAdListener listener = this.listener;
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }

    /**
     * Sends a result report with full prices when an ad was accepted, and a plain result report
     * otherwise; exceptions are swallowed.
     */
    @Override
    public void reportAdResult() {
        try {
            ITanxSplashExpressAd ad = this.splashAd;
            if (ad != null) {
                AdReportParams reportParams = buildReportParams(getRealPrice(ad), getMinPrice(this.splashAd), getSettlePrice(this.splashAd), getBidPrice(this.splashAd), getDiscountedPrice(this.splashAd));
                ReportUtil.trackResultWithPrice(this.context, this.adType, this.adUnitId, 1, 4, this.pageId, this.mediaId, this.requestId, reportParams);
                return;
            }
            ReportUtil.trackResult(this.context, this.adType, this.adUnitId, 1, 4, this.pageId, this.mediaId, this.requestId);
        } catch (Exception unused) {
        }
    }

    /**
     * A loss is sent only when the stored ad carries a positive bid price; with no such price, or
     * no ad, the method just logs.
     */
    @Override
    public void reportBidFail() {
        try {
            if (getBidPrice(this.splashAd) > 0) {
                ExtLog.info(TAG, "tanx bidFail ");
                reportLossBidding(this.splashAd, 1);
                return;
            }
            ExtLog.error(TAG, "tanx bidFail not need");
        } catch (Throwable unused) {
        }
    }

    /**
     * Sends a plain click report without prices, unlike the report sent from onAdClicked.
     */
    @Override
    public void reportClick() {
        ReportUtil.trackClick(this.context, this.adType, this.adUnitId, 1, 4, this.pageId, this.mediaId, this.requestId);
    }

    @Override
    public void reportClose() {
        ReportUtil.trackClose(this.context, this.adType, this.adUnitId, 1, 4, this.pageId, this.mediaId, this.requestId);
    }

    /**
     * The given price and reason are only logged. The loss notice carries the ad's own win price
     * and uses the same positive-bid-price check as reportBidFail.
     */
    @Override
    public void sendLossNotification(int price, int reason) {
        ExtLog.info(TAG, "tanx sendLossNotification price=" + price + " reason=" + reason);
        try {
            if (getBidPrice(this.splashAd) > 0) {
                ExtLog.info(TAG, "tanx sendLossNotification price=" + price + " reason=" + reason);
                reportLossBidding(this.splashAd, 1);
                return;
            }
            ExtLog.error(TAG, "tanx sendLossNotification not need");
        } catch (Throwable unused) {
        }
    }

    /**
     * A win notice goes out only for a positive bid price, and it carries the ad's own win price
     * rather than the given price.
     */
    @Override
    public void sendWinNotification(int price) {
        try {
            if (getBidPrice(this.splashAd) > 0) {
                ExtLog.info(TAG, "tanx sendWinNotification price=" + price);
                reportWinBidding(this.splashAd);
                return;
            }
            ExtLog.error(TAG, "tanx sendWinNotification not need");
        } catch (Throwable unused) {
        }
    }

    /**
     * Checks for a stored ad first and a container second, and each missing one fails with 100166;
     * any throwable raised while showing also ends as 100166.
     */
    @Override
    public void showAd(ViewGroup viewGroup, View view) {
        try {
            if (this.splashAd == null) {
                CommLog.error(TAG, "tanx showAd TanxSplashExpressAd is null");
                SplashAdListener splashAdListener = this.listener;
                if (splashAdListener != null) {
                    splashAdListener.onADError(100166);
                }
            } else if (viewGroup == null) {
                CommLog.error(TAG, "tanx showAd container is null");
                SplashAdListener splashAdListener = this.listener;
                if (splashAdListener != null) {
                    splashAdListener.onADError(100166);
                }
            } else {
                // The passed view is hidden (GONE) and takes no layout space while the splash
                // shows.
                if (view != null) {
                    try {
                        view.setVisibility(View.GONE);
                    } catch (Exception unused) {
                    }
                }
                showSplashAd(viewGroup, this.splashAd, false);
            }
        } catch (Throwable th) {
            SplashAdListener splashAdListener = this.listener;
            if (splashAdListener != null) {
                splashAdListener.onADError(100166);
            }
            CommLog.exception(TAG, "tanx Exception", th);
        }
    }
}
