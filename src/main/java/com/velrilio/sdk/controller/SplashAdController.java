/*
 * Runs one splash ad placement through load, show and close. A WaterfallLoader hands strategies
 * back through callbacks that start bidding, preloading or a plain adapter load, and each adapter
 * reports its outcome through the WMAdConnector callbacks in this class. Those callbacks, plus two
 * timers on a private HandlerThread, decide when the placement becomes ready, moves on to the next
 * strategy, or fails with no fill or a timeout. Listener calls and UI-bound adapter loads are
 * posted to the main thread, so fields such as adStatus, strategies, readyStrategies and
 * loadErrors are read and written from several threads. Callers use loadAd, which shows the ad as
 * soon as it is ready while autoShow is true, or loadAdOnly followed by showAd. release destroys
 * the adapters and resets state after a close or after the first reported error.
 */
package com.velrilio.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.Dips;
import com.czhj.sdk.common.utils.ViewUtil;
import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.BaseAdAdapter;
import com.velrilio.sdk.manager.AdapterClassResolver;
import com.velrilio.sdk.manager.AdapterManager;
import com.velrilio.sdk.manager.PointReporter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdRequestManager;
import com.velrilio.sdk.strategy.AdStatusRecorder;
import com.velrilio.sdk.strategy.AdStrategy;
import com.velrilio.sdk.strategy.AdSwitchManager;
import com.velrilio.sdk.strategy.FrequencyManager;
import com.velrilio.sdk.strategy.StrategyChecker;
import com.velrilio.sdk.strategy.StrategyConfig;
import com.velrilio.sdk.strategy.StrategyConfigManager;
import com.velrilio.sdk.strategy.WaterfallLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.velrilio.sdk.WindMillError.ERROR_AD_ADAPTER_LOAD;
import static com.velrilio.sdk.WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL;
import static com.velrilio.sdk.WindMillError.ERROR_AD_LOAD_FAIL_LOADING;
import static com.velrilio.sdk.WindMillError.ERROR_AD_NOT_READY;
import static com.velrilio.sdk.WindMillError.ERROR_AD_PLAY;
import static com.velrilio.sdk.WindMillError.ERROR_AD_PLAY_NETWORK_EXPIRED;
import static com.velrilio.sdk.WindMillError.ERROR_AD_PLAY_NETWORK_NOT_READY;
import static com.velrilio.sdk.WindMillError.ERROR_AD_REQUEST;
import static com.velrilio.sdk.WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT;
import static com.velrilio.sdk.WindMillError.ERROR_GDPR_DENIED;
import static com.velrilio.sdk.WindMillError.ERROR_INIT_EXCEPTION;
import static com.velrilio.sdk.WindMillError.ERROR_LOAD_AD_TIME_OUT;
import static com.velrilio.sdk.WindMillError.ERROR_NOT_FOUND_ADAPTER;
import static com.velrilio.sdk.WindMillError.ERROR_NOT_INIT;
import static com.velrilio.sdk.WindMillError.ERROR_NULL_STRATEGY;

/**
 * Fields such as strategies, readyStrategies, loadErrors, strategyLoaded, adStatus, isFailToOut,
 * isFinished, waterfallLoader, strategyConfig, biddingStrategyIds and adInfo are not declared
 * here. They come from BaseAdController, along with helpers such as filterLoad, createAdapter,
 * getAdapter and runOnMainThread.
 */
public class SplashAdController extends BaseAdController implements WMAdConnector {

    // whole-load timeout message
    private static final int TIME_OUT_MESSAGE_WHAT = 1000;
    // per-strategy load timeout message
    private static final int LOAD_MESSAGE_WHAT = 2000;

    /**
     * This is the fallback per-strategy load timeout in milliseconds, used by loadInnerAd when a
     * strategy's getLoadTimeout() is 0. A strategy reporting 1500 gets a 1500 ms timer, while one
     * reporting 0 gets 3000 ms.
     */
    private long timeout = 3 * 1000; //广告超时

    /**
     * Set true when createCustomLayout builds the branded layout, and reset to false at the start
     * of every playAd. While it is true, release hides splashView even if the request disabled
     * auto-hide.
     */
    private boolean customLayoutShown = false;
    /**
     * The host view group passed to loadAd or showAd. The splash view is added into it at show
     * time, and the hosting Activity is looked up from it. release sets it back to null.
     */
    ViewGroup adContainer;
    /**
     * The whole-load timeout read from strategy config for this placement. When the config gives
     * 0, no whole-load timer is armed, and the value becomes 5000 only for the load_timeout option
     * handed to adapters.
     */
    private long fetchDelay;
    private SplashAdListener splashListener;
    /**
     * A full-size layout added into adContainer each time an ad is shown. It starts INVISIBLE and
     * becomes visible once a ready strategy is picked.
     */
    RelativeLayout splashView;

    /**
     * Set to 1 when the request has no app description. The icon then shrinks to 60 dp and the
     * description row is not added.
     */
    private int descEmpty;
    /**
     * The ad area above the white bottom bar in the custom layout. When non-null, the adapter
     * draws into it instead of into splashView.
     */
    RelativeLayout innerAdView;
    private TextView descView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * While true, a ready ad is played straight away from handleLoadSuccess, and showAd does
     * nothing. loadAdOnly sets it to false, and release sets it back to true.
     */
    private boolean autoShow = true;

    /**
     * Handed over by the loader's onPreloadAd. It receives preload success and failure while
     * strategyLoaded is false, and preload-finish notices after that. It is cleared at the start
     * of every loadWithController.
     */
    private AdSwitchManager.PreloadListener readyListener;
    /**
     * Handed over by onLoadBiddingPrice. It receives price results and C2C failures until the
     * loader reports strategies ready or a load error, at which point it is dropped.
     */
    private WaterfallLoader.BiddingListener biddingListener;

    /**
     * A new random UUID for each load attempt, copied onto the request, each strategy and every
     * reported event. This lets all events from one attempt share one load_id.
     */
    private String loadId = "";

    /**
     * Copied from the request once, at construction. It is consulted only by release, which
     * decides from it whether to hide splashView.
     */
    private boolean disableAutoHide;

    private Context context;

    /**
     * The wall-clock millisecond time at which the placement last became ready. loadAdOnly
     * measures the cached ad's age from it. The value 0 means there is no usable cached ad,
     * because the age then equals the current epoch time.
     */
    long lastReadyTime;

    /**
     * Bound to the private HandlerThread. It carries the whole-load and per-strategy timeout
     * messages and is also passed to the waterfall loader for its own work.
     */
    private Handler handler;

    WMSplashAdRequest request;

    /**
     * The HandlerThread is started and the handler is created before any load, so every later
     * method can post or cancel timers without a null check. startLoading clears these collections
     * rather than replacing them, but onStrategiesReady replaces strategies with the loader's
     * list.
     */
    public SplashAdController(Context context, WMSplashAdRequest request, SplashAdListener splashAdListener) {
        this.context = context;
        this.request = request;
        this.splashListener = splashAdListener;
        disableAutoHide = request.isDisableAutoHideAd();
        HandlerThread thread = new HandlerThread("tobid_splash");
        thread.start();
        initHandler(thread.getLooper());
        strategies = new ArrayList<>();
        loadErrors = new HashMap<>();
        readyStrategies = new HashMap<>();
        lastReadyTime = 0;
    }

    //<editor-fold desc="adapter 开屏广告回调">

    @Override
    public void adapterDidStartPlayingAd(final BaseAdAdapter adapter, final AdStrategy adStrategy) {
        // adInfo is refreshed before the listener is told. Each start adds one FreEntity keyed by
        // channel, placement and channel placement, so the frequency count grows per shown ad, not
        // per load. It records status 1, while a ready ad is recorded with 0.
        refreshShowAdInfo(request, adStrategy);
        FrequencyManager.getInstance().addFreEntity(new FreEntity(adStrategy.getChannelId(), request.getPlacementId(), adStrategy.getChannelPlacementId()));
        trackAdEvent("start", adStrategy, request);
        reportAdEvent(adapter, "start", adStrategy);
        AdStatusRecorder.getInstance().record(1, request.getPlacementId(), adStrategy, getAdapterInfo(adapter));
        if (splashListener != null) {
            splashListener.onSplashAdSuccessPresent(adInfo);
        }
    }

    /**
     * The extra fields encode modes as strings. load_type is "0" for auto-show and "1" for
     * load-only. execution_scene is "0" once strategies have been resolved and "1" during the
     * earlier bidding and preload phase. is_out_sdk is fixed at "1".
     */
    private void reportLoadEvent(AdStrategy strategy) {
        PointReporter.trackEvent("load", request, strategy, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                    wind.setLoad_type(autoShow ? "0" : "1");
                    wind.setExecution_scene(strategyLoaded ? "0" : "1");
                    wind.setIs_out_sdk("1");
                    if (strategyConfig != null) {
                        wind.setLoad_model(String.valueOf(strategyConfig.loadModel));
                        wind.setConcurrent_count(String.valueOf(strategyConfig.concurrentCount));
                    }
                    Map<String, String> map = new HashMap<>();
                    // Both options are inverted flags. is_minor is "1" when the user is not an
                    // adult, and is_unpersonalized is "1" when personalised advertising is off.
                    map.put("is_minor", (PrivacyConfig.getInstance().isAdult()) ? "0" : "1");
                    map.put("is_unpersonalized", (PrivacyConfig.getInstance().isPersonalizedAdvertisingOn()) ? "0" : "1");
                    wind.setOptions(map);
                }

            }
        });
    }

    /**
     * Splash ads do nothing when playback ends; teardown happens in adapterDidCloseAd.
     */
    @Override
    public void adapterDidPlayEndAd(BaseAdAdapter adapter, final AdStrategy adStrategy) {

    }

    @Override
    public void adapterDidFailToPlayingAd(BaseAdAdapter adapter, AdStrategy adStrategy, WMAdapterError error) {
        // The adapter's code and message are folded into one string. An adapter error with code
        // 4001 and message "timeout" becomes "{error_code: 4001, message: timeout}". onSplashError
        // then passes it to the listener's load-failure callback and releases everything.
        WindMillError error1 = WindMillError.ERROR_AD_PLAY;
        error1.setMessage(String.format("{error_code: %s, message: %s}", error.getErrorCode(), error.getMessage()));
        reportErrorEvent(adStrategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        onSplashError(error1, request.getPlacementId());
    }

    @Override
    public void adapterDidCloseAd(BaseAdAdapter adapter, final AdStrategy adStrategy) {
        // The listener gets the adapter's splash eye ad before release runs. release destroys
        // every adapter, so this order is needed to hand that object over.
        refreshAdInfo(request, adStrategy);
        if (splashListener != null) {
            splashListener.onSplashClosed(adInfo, adapter.getSplashEyeAd());
        }
        PointReporter.trackEvent("close", request, adStrategy, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                }

            }
        });
        // release runs with isOut false and the closing strategy, which returns adStatus to None
        // for the next load.
        release(false, adStrategy);
    }

    @Override
    public void adapterDidAdClick(final BaseAdAdapter adapter, final AdStrategy adStrategy) {
        // adInfo is refreshed so the click callback reports the strategy that was actually
        // clicked, with its currency coefficient and any exchange rate attached to the event.
        refreshAdInfo(request, adStrategy);
        PointReporter.trackEvent("click", request, adStrategy, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                    wind.setCurrency_coefficient(String.valueOf(adStrategy.getCurrencyCoefficient()));
                    Float rate = adStrategy.getExchangeRate();
                    if (rate != null) wind.setExchange_rate(String.valueOf(rate));
                    addAdapterExtra(adapter, wind);
                }
            }
        });
        if (splashListener != null) {
            splashListener.onSplashAdClicked(adInfo);
        }
    }

    /**
     * Splash ads carry no reward, so this callback is ignored.
     */
    @Override
    public void adapterDidRewardAd(final BaseAdAdapter adapter, final AdStrategy adStrategy, boolean isReward) {
    }

    @Override
    public void adapterDidSkipAd(final BaseAdAdapter adapter, final AdStrategy adStrategy) {
        // A skip is only tracked. The listener gets no callback here.
        PointReporter.trackEvent("skip", request, adStrategy, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                }

            }
        });
    }

    @Override
    public void adapterDidLoadAdSuccessAd(final BaseAdAdapter adapter, final AdStrategy strategy) {
        // Success can arrive directly from an adapter, from checkLoadStatus replaying a stored
        // result, from findLoadedStrategy in the failure path, or from the whole-load timeout
        // handler.
        WMLogUtil.i("---adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + strategyLoaded);
        // Before strategies are resolved, any success belongs to a preload started by the loader.
        // It goes only to readyListener, and placement state is left untouched.
        if (!strategyLoaded) {
            if (readyListener != null) {
                readyListener.onPreloadSuccess(strategy, adapter);
            }
        } else {
            // Late results from strategies outside the current list are dropped. A null list is
            // accepted so the result is not lost.
            if (strategies == null || strategies.contains(strategy)) {
                // Removing by both what and object cancels only this strategy's per-strategy
                // timer. Timers for other strategies keep running.
                handler.removeMessages(LOAD_MESSAGE_WHAT, strategy);
                strategy.setLoadSuccess(true);
                if (!strategy.isBackup()) {
                    if (strategy.isPreload()) {
                        if (readyListener != null) {
                            readyListener.onPreloadFinish(strategy);
                        }
                        // A pending preload or backup only records its success here and clears the
                        // flag. The placement is notified later, when this method runs again with
                        // the flag cleared, as checkLoadStatus and the timeout handler do.
                        if (strategy.isPreloadPending()) {
                            strategy.setPreloadPending(false);
                            return;
                        }
                    }
                } else if (strategy.isBackupPending()) {
                    strategy.setBackupPending(false);
                    return;
                }
                // canNotifyLoadSuccess decides from the waterfall whether this strategy may win
                // now. If it may not, the success stays recorded on the strategy for a later
                // findLoadedStrategy pass.
                if (canNotifyLoadSuccess(waterfallLoader, strategy)) {
                    handleLoadSuccess(adapter, strategy);
                }
            } else {
                WMLogUtil.i(WMLogUtil.TAG, "adapterDidLoadAdSuccessAd but is not current stage");
            }
        }
    }

    @Override
    public void adapterDidLoadAdReady(final BaseAdAdapter adapter, final AdStrategy strategy) {
        // Exceptions are caught and printed so that reporting cannot break the adapter's callback.
        try {
            WMLogUtil.i(WMLogUtil.TAG, "adapterDidLoadAdReady() called with: strategy = [" + strategy.getName() + "] ");
            WMAdSourceStatusListener listener = getAdSourceStatusListener();
            if (listener != null) {
                // adSourceNotified makes sure the ad source listener hears at most one load result
                // per strategy, whichever of ready or failed arrives first.
                if (strategy.isNotifyAdSourceStatus() && !strategy.isAdSourceNotified()) {
                    strategy.setAdSourceNotified(true);
                    AdInfo ad = new AdInfo(strategy);
                    ad.fillData(request);
                    listener.onAdSourceLoadSuccess(ad);
                }
            }
            PointReporter.trackEvent("ready", request, strategy, new PointReporter.PointCallback() {
                @Override
                public void onAddExtra(Object entity) {
                    if (entity instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) entity;
                        wind.setLoad_id(loadId);
                        wind.setExecution_scene(strategyLoaded ? "0" : "1");
                        if (strategyConfig != null) {
                            wind.setLoad_model(String.valueOf(strategyConfig.loadModel));
                            wind.setConcurrent_count(String.valueOf(strategyConfig.concurrentCount));
                        }
                        addAdapterExtra(adapter, wind);
                    }

                }
            });
            // Status 0 marks the ad as ready. adapterDidStartPlayingAd later records 1 for the
            // same strategy.
            AdStatusRecorder.getInstance().record(0, request.getPlacementId(), strategy, getAdapterInfo(adapter));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void adapterDidFailToLoadAd(BaseAdAdapter adapter, final AdStrategy strategy, WMAdapterError error) {
        // The adapter may be null, because timeouts, missing adapter classes and loader errors all
        // synthesise failures without one.
        WMLogUtil.e("adapterDidFailToLoadAd: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        try {
            // The adapter is dropped from the manager first, and any exception from that is
            // ignored so the failure is still handled.
            AdapterManager.getInstance().removeAdapter(adapter);
        } catch (Exception e) {
        }
        // In the bidding and preload phase, a C2C failure goes to biddingListener and a preload
        // failure to readyListener. The method then returns without touching loadErrors or the
        // placement's status.
        if (!strategyLoaded) {
            if (strategy.isC2C()) {
                if(biddingListener != null){
                    biddingListener.onBiddingFail(strategy, error);
                }
            } else if (strategy.isPreload()) {
                if (readyListener != null) {
                    readyListener.onPreloadFail(strategy, error, "ready");
                }
            }
            WMAdSourceStatusListener listener = getAdSourceStatusListener();
            if (listener != null) {
                if (strategy.isNotifyAdSourceStatus() && !strategy.isAdSourceNotified()) {
                    // Channel timeouts are not sent to the ad source listener and do not set
                    // adSourceNotified. A real result that arrives later from the same strategy
                    // can therefore still be reported.
                    if (error.getErrorCode() != ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                        strategy.setAdSourceNotified(true);
                        AdInfo ad = new AdInfo(strategy);
                        ad.fillData(request);
                        listener.onAdSourceLoadFailed(ad, error);
                    }
                }
            }
            return;
        }
        WMAdSourceStatusListener listener = getAdSourceStatusListener();
        if (listener != null) {
            if (strategy.isNotifyAdSourceStatus() && !strategy.isAdSourceNotified()) {
                if (error.getErrorCode() != ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                    strategy.setAdSourceNotified(true);
                    AdInfo ad = new AdInfo(strategy);
                    ad.fillData(request);
                    listener.onAdSourceLoadFailed(ad, error);
                }
            }
        }

        // isLoadFail is set only further down, so each strategy reports at most one ready-error
        // event even if it fails twice.
        if (!strategy.isLoadFail()) {
            reportErrorEvent(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        }

        if (strategies != null) {
            if (!strategies.contains(strategy)) {
                WMLogUtil.i(WMLogUtil.TAG, "adapterDidFailToLoadAd but is not current stage");
                return;
            }
        }
        // The per-strategy timer is cancelled here because a timeout message for this strategy
        // would otherwise produce a second failure for the same strategy.
        handler.removeMessages(LOAD_MESSAGE_WHAT, strategy);
        // Failures count only while loading. Once the placement is Ready or Close, for example
        // after the whole-load timeout, they are logged and ignored.
        if (this.adStatus != AdStatus.AdStatusReady && this.adStatus != AdStatus.AdStatusClose) {
            if (this.adStatus == AdStatus.AdStatusLoading) {
                // The key is the strategy name plus channel placement id. A strategy that fails
                // twice, for instance by timing out and then erroring, overwrites its entry and
                // still counts once.
                loadErrors.put(strategy.getName() + "-" + strategy.getChannelPlacementId(), error);
                strategy.setLoadFail(true, error);
                if (!strategy.isBackup()) {
                    if (strategy.isPreload()) {
                        if (readyListener != null) {
                            readyListener.onPreloadFinish(strategy);
                        }
                        if (strategy.isPreloadPending()) {
                            strategy.setPreloadPending(false);
                            return;
                        }
                    }
                } else if (strategy.isBackupPending()) {
                    strategy.setBackupPending(false);
                    return;
                }
                // Another strategy that already loaded may be allowed to win now that this one has
                // failed. It is pushed through the success path with its stored adapter.
                AdStrategy next = findLoadedStrategy(this.waterfallLoader, strategy);
                if (next != null) {
                    this.adapterDidLoadAdSuccessAd(getAdapter(next), next);
                } else {
                    WMLogUtil.i(WMLogUtil.TAG, "loadErrorADStrategy: " + loadErrors.size());
                    // The no-fill decision compares distinct failures with the strategy count.
                    // With three strategies, the first two failures give 1 < 3 and 2 < 3, so the
                    // loader moves on. The third gives 3, which is not less than 3, so both timers
                    // are cancelled and no fill is reported.
                    if (loadErrors.size() < strategies.size()) {
                        if (waterfallLoader != null) {
                            waterfallLoader.onStrategyLoadFail(strategy);
                        }
                    } else {
                        handler.removeMessages(LOAD_MESSAGE_WHAT);
                        handler.removeMessages(TIME_OUT_MESSAGE_WHAT);
                        WindMillError error1 = WindMillError.ERROR_AD_NO_FILL;
                        error1.setMessage(getLoadErrorMessage());
                        handleLoadFailure(error1, request.getPlacementId(), strategy);
                    }
                }
            } else {
                WMLogUtil.i("not do splashAd load ad");
            }
        } else {
            WMLogUtil.i(WMLogUtil.TAG, "splash ad has ready or closed");
        }
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(BaseAdAdapter adapter, final AdStrategy strategy, String price) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        // Price results go only to the current bidding listener, which is dropped once strategies
        // are resolved, so later prices are only logged.
        if(biddingListener != null){
            biddingListener.onBiddingSuccess(strategy, price);
        }
    }
    //</editor-fold>

    //<editor-fold desc="load play show">

    private void startLoading() {
        WindMillError error = null;
        String placementId = request.getPlacementId();
        // filterLoad covers a load already in progress, a too-short interval, GDPR denial, bad
        // parameters and an uninitialised SDK. Each outcome maps to its own error below.
        LoadFilterResult loadResult = filterLoad(false, request);
        switch (loadResult) {
            case WindFilterLoadingBreak:
                error = ERROR_AD_LOAD_FAIL_LOADING;
                WMLogUtil.e("WindFilterLoadingBreak " + request.getPlacementId());
                break;
            case WindFilterLoadInterval:
                error = ERROR_AD_LOAD_FAIL_INTERVAL;
                WMLogUtil.e("WindFilterLoadInterval " + request.getPlacementId());
                break;
            case WindFilterGdpr:
                error = ERROR_GDPR_DENIED;
                WMLogUtil.e("WindFilterGdpr");
                break;
            case WindFilterParameter:
                error = ERROR_AD_REQUEST;
                // Parameters failed the check, so the error is reported with an empty placement id
                // instead of the request's.
                placementId = "";
                WMLogUtil.e("WindFilterParameter");
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                // An empty app id means init never ran. Otherwise init ran but failed.
                if (TextUtils.isEmpty(WindMillAd.mAppId)) {
                    error = ERROR_NOT_INIT;
                } else {
                    error = ERROR_INIT_EXCEPTION;
                }
                break;
        }
        if (error != null) {
            onSplashError(error, placementId);
        }
        // Only WindFilterKeepGoing proceeds. Any other result returns after reporting the mapped
        // error, or without reporting if the result has no case above.
        if (loadResult != LoadFilterResult.WindFilterKeepGoing) return;
        adStatus = AdStatus.AdStatusLoading;
        // The request's user id is pushed into ClientMetadata before loading starts.
        ClientMetadata.setUserId(request.getUserId());
        fetchDelay = StrategyConfigManager.getInstance().getFetchDelay(request.getPlacementId());
        WMLogUtil.i(SplashAdController.class.getSimpleName(), "----load--mFetchDelay: " + fetchDelay);
        // With a configured delay of 4000, the whole-load timeout fires 4 s from now unless the
        // placement becomes ready first. With 0, no timer is armed and 5000 is kept only as the
        // adapters' load_timeout.
        if (fetchDelay != 0) {
            handler.removeMessages(TIME_OUT_MESSAGE_WHAT);
            handler.sendEmptyMessageDelayed(TIME_OUT_MESSAGE_WHAT, fetchDelay);
        } else {
            fetchDelay = 5 * 1000;
        }
        // Clearing these before each attempt keeps earlier errors and ready results out of the
        // loadErrors.size() versus strategies.size() test and out of getReadyStrategy.
        strategies.clear();
        readyStrategies.clear();
        loadErrors.clear();
        lastReadyTime = 0;
        loadWithController();
    }

    /**
     * playAd needs adContainer to sit inside an Activity, because showInnerAd receives that
     * Activity. It picks the first ready strategy through getReadyStrategy.
     */
    private void playAd() {
        customLayoutShown = false;
        final Activity activityFromViewTop = ViewUtil.getActivityFromViewTop(adContainer);
        final ReadyAdapterListener readyAdapterListener = new ReadyAdapterListener() {

            @Override
            public void onReady(final BaseAdAdapter adapter, final AdStrategy adStrategy) {
                try {
                    // Immersive fullscreen is applied when a title asks for the branded layout, or
                    // when there is no container.
                    if (!TextUtils.isEmpty(request.getAppTitle()) || adContainer == null) {
                        setImmersiveMode();
                    }
                    // The splash layout is built at show time, not load time, inside the container
                    // given to loadAd or showAd.
                    ensureContainer();
                    if (splashView != null) splashView.setVisibility(View.VISIBLE);
                    // The load state and lastReadyTime are cleared so a later loadAdOnly cannot
                    // treat this consumed ad as a valid cache. With lastReadyTime 0, the measured
                    // age equals the current epoch time.
                    adStrategy.resetLoadState();
                    lastReadyTime = 0;
                    reportAdEvent(null, "vopen", adStrategy);
                    // The adapter always draws on the main thread, into innerAdView when the
                    // branded layout exists and otherwise into splashView.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (innerAdView != null) {
                                adapter.showInnerAd(activityFromViewTop, innerAdView, adStrategy);
                            } else {
                                adapter.showInnerAd(activityFromViewTop, splashView, adStrategy);
                            }
                        }
                    });
                    // The status becomes Playing as soon as the show is posted, before the adapter
                    // has drawn anything.
                    adStatus  = AdStatus.AdStatusPlaying;
                }  catch (Exception e) {
                    WindMillError error1 = WindMillError.getWindAdError(ERROR_AD_PLAY.getErrorCode());
                    if (error1 != null) {
                        error1.setMessage(e.getMessage());
                        onSplashError(error1, request.getPlacementId());
                    }
                }
            }

            @Override
            public void onError(WindMillError error) {
                reportErrorEvent(null, "play", error.getErrorCode(), "", error.getMessage());
                onSplashError(error, request.getPlacementId());
            }
        };
        // Without an Activity, no strategy is picked at all. An error with an empty external code
        // is reported and the placement fails.
        if(activityFromViewTop != null){
            getReadyStrategy(readyAdapterListener);
        }else{
            onSplashError(ERROR_AD_PLAY, request.getPlacementId());
            reportErrorEvent(null, "play", ERROR_AD_PLAY.getErrorCode(), "","show ad adContainer must add Activity before");
        }
    }

    //</editor-fold>

    //<editor-fold desc="load">

    private void loadWithController() {
        // Every attempt gets a new loadId, so events from a reload are not grouped with the
        // earlier attempt's events.
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        // Each attempt starts in the bidding and preload phase, with no final result yet and no
        // preload listener.
        strategyLoaded = false;
        readyListener = null;
        isFinished = false;
        // The loader and its callback object are created once and reused for later loads. The
        // callbacks read this controller's fields, not copies.
        if (waterfallLoader == null) {
            waterfallLoader = new WaterfallLoader(this, new WaterfallLoader.LoadCallback() {
                @Override
                public void onStrategyError(AdStrategy adStrategy, WindMillError windMillError) {
                    // Errors the loader finds in a strategy are fed through the normal failure
                    // path with a null adapter.
                    adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(windMillError.getErrorCode(), windMillError.getMessage()));
                }

                @Override
                public void onStrategiesReady(List<AdStrategy> strategyList, StrategyConfig responseEntity) {
                    // This switches to the strategy phase. From here on, adapter callbacks use
                    // loadErrors, timers and the waterfall, and the bidding listener is dropped.
                    strategyLoaded = true;
                    if(biddingListener != null){
                        biddingListener = null;
                    }
                    strategies = strategyList;
                    strategyConfig = responseEntity;
                }

                @Override
                public void onLoadError(WindMillError error, String placementId) {
                    strategyLoaded = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    // Once a final result has gone out, later loader errors are ignored.
                    if(isFinished){//已返回最终结果。do nothing
                        return;
                    }
                    handleLoadFailure(error, request.getPlacementId(), null);
                }

                @Override
                public void onPreloadAd(AdStrategy adStrategy, AdSwitchManager.PreloadListener listener) {
                    readyListener = listener;
                    WMLogUtil.i("----WMSController--adapterPreloadAd: "+ needSwitchThread(adStrategy) + " " + adStrategy.getName());
                    // Strategies that need another thread are dispatched as type 1, which is a
                    // preload without price bidding. Others load inline on the calling thread.
                    if(needSwitchThread(adStrategy)){
                        dispatchLoad(1, adStrategy);
                    } else{
                        loadBidPrice(adStrategy, false);
                    }

                }

                @Override
                public void onLoadBiddingPrice(AdStrategy adStrategy, WaterfallLoader.BiddingListener listener) {
                    biddingListener = listener;
                    WMLogUtil.i("----WMSController--adapterLoadBiddingPrice: "+ needSwitchThread(adStrategy) + " " + adStrategy.getName());
                    if(needSwitchThread(adStrategy)){
                        // Type 2 is a price-bidding load through loadBidPrice with assetsBidPrice
                        // true.
                        dispatchLoad(2, adStrategy);
                    }else{
                        loadBidPrice(adStrategy, true);
                    }

                }

                @Override
                public void onLoadPassFilter(AdStrategy adStrategy) {
                    WMLogUtil.i("----WMSController--adapterLoadPassFilter: "+ needSwitchThread(adStrategy) + " " + adStrategy.getName());
                    // A preload strategy was already started earlier, so passing the filter only
                    // replays its stored outcome through checkLoadStatus.
                    if (adStrategy.isPreload()) {
                        checkLoadStatus(adStrategy);
                    } else {
                        if(needSwitchThread(adStrategy)){
                            dispatchLoad(3, adStrategy);
                        }else{
                            initAndLoadAdapter(adStrategy);
                        }
                    }
                }

                @Override
                public void onLoadPassFilterBackup(AdStrategy adStrategy) {
                    WMLogUtil.i("-------adapterLoadPassFilterBackup-" + adStrategy.getName());
                    // Backups are treated like preloads here, because their load was started
                    // earlier and only the result is replayed.
                    if (adStrategy.isBackup() || adStrategy.isPreload()) {
                        checkLoadStatus(adStrategy);
                    } else {
                        if(needSwitchThread(adStrategy)){
                            dispatchLoad(3, adStrategy);
                        }else{
                            initAndLoadAdapter(adStrategy);
                        }
                    }

                }

                @Override
                public Map<String, String> onLoadBiddingParameter(AdStrategy adStrategy) {
                    WMLogUtil.i("----WMSController--adapterLoadBiddingParameter: "+ needSwitchThread(adStrategy)+ " " + adStrategy.getName());
                   // The loader receives the adapter's bid token map synchronously, or null when
                   // no adapter or no token was available.
                   return loadBidToken(adStrategy);
                }
            });
        }
        // The loader gets the same handler, so its work and both timeouts are queued on one
        // thread.
        waterfallLoader.load(request, this, handler);
    }

    public void handleLoadSuccess(BaseAdAdapter adapter, AdStrategy strategy) {
        // The loader is finished first so it starts no further strategies once a winner exists.
        trackLoadSuccess(request, strategies, strategy, loadId);
        if (waterfallLoader != null) {
            waterfallLoader.finish();
        }
        if(adapter != null){
            strategy.setReadyTime(adapter.getAdapterReadyTime());
        }
        // Ready strategies are keyed by strategy id, so a strategy reported twice is stored once.
        if (readyStrategies != null) readyStrategies.put(strategy.getStrategyId(), strategy);
        // Only the move from Loading to Ready notifies the listener. Later successes, or any that
        // arrive while Playing or None, are only recorded.
        if (this.adStatus != AdStatus.AdStatusReady && this.adStatus != AdStatus.AdStatusClose) {
            if (this.adStatus == AdStatus.AdStatusLoading) {
                this.adStatus = AdStatus.AdStatusReady;
                // Becoming ready cancels the whole-load timeout. lastReadyTime starts the validity
                // window that loadAdOnly checks.
                handler.removeMessages(TIME_OUT_MESSAGE_WHAT);
                lastReadyTime = System.currentTimeMillis();
                trackReady(adapter, strategy, loadId, request);
                if (splashListener != null) {
                    // The listener is told on the main thread. In auto-show mode the ad is played
                    // in the same task, and any exception there is reported as a play error.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                splashListener.onSplashAdSuccessLoad(request.getPlacementId());
                                if (autoShow) {
                                    playAd();
                                }
                            } catch (Exception e) {
                                WindMillError error = WindMillError.getWindAdError(ERROR_AD_PLAY.getErrorCode());
                                if (error != null) {
                                    error.setMessage(e.getMessage());
                                    onSplashError(error, request.getPlacementId());
                                }
                            }
                        }
                    });
                }
            } else {
                WMLogUtil.i("not do splashAd load ad");
            }
        } else {


            WMLogUtil.i("has send notify splashAd load success,F don't do again");
        }

    }

    public void notifyAdRequest(){
        // This hands the request to AdRequestManager, and nothing else here calls it.
        AdRequestManager.getInstance().onAdRequest(request);
    }

    private void handleLoadFailure(WindMillError error, String placementId, AdStrategy strategy) {
        try {
            // The current waterfall, if any, goes into the failure event. Any exception while
            // tracking or notifying is printed rather than thrown.
            trackLoadFail(strategy, waterfallLoader != null ? waterfallLoader.getWaterfall() : null, loadId, request, error);
            onSplashError(error, placementId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSplashError(final WindMillError error, final String placementId) {
        WMLogUtil.e("onSplashError: " + error + " :placementId: " + placementId);
        // isFailToOut lets only the first error reach the listener and trigger release. loadAd and
        // loadAdOnly reset it.
        if (!isFailToOut) {
            isFailToOut = true;
            handler.removeMessages(TIME_OUT_MESSAGE_WHAT);
            // The failure callback is posted to the shared SDK handler. If that handler is null
            // the listener is not told, but release still runs.
            if (WindMillAd.sharedAds().getHandler() != null) {
                WindMillAd.sharedAds().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (splashListener != null) {
                            splashListener.onSplashAdFailToLoad(error, placementId);
                        }
                    }
                });
            }
            release(false, (AdStrategy) null);
        }
    }
    //</editor-fold>

    //<editor-fold desc="release">

    public void release(boolean isOut, AdStrategy strategy) {
        // release returns the controller to a reusable state with no container, no ready time and
        // auto-show on.
        lastReadyTime = 0;
        adStatus = AdStatus.AdStatusNone;
        adContainer = null;
        autoShow = true;
        // splashView stays visible only when auto-hide is disabled and the plain layout was used.
        // With the branded layout it is hidden regardless.
        if ((!disableAutoHide) || customLayoutShown) {
            if (splashView != null) {
                splashView.setVisibility(View.GONE);
            }
        }
        if (strategies != null) {
            // Every strategy's load state is reset, and its adapter is removed from AdapterManager
            // and destroyed, so a reload starts with new adapters.
            for (AdStrategy strategyItem : strategies) {
                if (strategyItem == null) continue;
                strategyItem.resetLoadState();
                BaseAdAdapter adAdapter = getAdapter(strategyItem);
                if (adAdapter != null) {
                    WMLogUtil.i(WMLogUtil.TAG, "controller destroy adAdapter destroy:" + adAdapter.getClass().getSimpleName());
                    AdapterManager.getInstance().removeAdapter(adAdapter);
                    adAdapter.destroy();
                }
            }
        }

        if(waterfallLoader != null){
            waterfallLoader.destroy();
        }
        // The release event records whether the release came from outside, along with the strategy
        // involved, if any.
        trackRelease(isOut, loadId, request, strategy);
        resetController();
    }
    //</editor-fold>

    //<editor-fold desc="adapter init and load ad">
    private boolean initAndLoadAdapter(final AdStrategy adStrategy) {
        // The method returns true only when a C2C strategy reuses an adapter that already loaded
        // and success has been re-entered. Every other path returns false, including a load that
        // has just started. The whole-load timeout handler relies on this return value.
        try {
            WMLogUtil.i("----adapterInitAndLoad--name--" + adStrategy.getName() + " isFailToOut: " + isFailToOut + " isC2C: " + adStrategy.isC2C() + " " + Thread.currentThread());
            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            // When no adapter class is known for the strategy, the failure goes through the normal
            // path so the waterfall can move on.
            if (TextUtils.isEmpty(adapterName)) {
                adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(ERROR_NOT_FOUND_ADAPTER.getErrorCode(), ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final BaseAdAdapter adapter = createAdapter(request, adStrategy, adapterName, this);

            if (adapter != null) {
                WMAdapterError error = checkAdapter(adapter, adStrategy);
                if (error != null) {
                    adapterDidFailToLoadAd(adapter, adStrategy, error);
                    return false;
                } else {
                    request.setLoadId(loadId);
                    adStrategy.setLoadId(loadId);
                    // The adapter receives the whole-load delay as load_timeout, which is 5000
                    // when no whole-load timer was configured.
                    adStrategy.getOptions().put("load_timeout", fetchDelay);
                    reportLoadEvent(adStrategy);
                    trackAdapterLoad(request, adapter, adStrategy, loadId);
                    if (adStrategy.isC2C()) {
                        // A C2C adapter that has already loaded during bidding is not loaded
                        // again. Its success is delivered right away.
                        if (adapter.isLoadSuccess()) {
                            WMLogUtil.i("Load复用已经Load成功的的adapter:" + adStrategy.getName() + ":" + adStrategy.getChannelPlacementId());
                            adapterDidLoadAdSuccessAd(adapter, adStrategy);
                            return true;
                        } else {
                            // Once the placement has already failed, no new adapter load is
                            // started.
                            if (!isFailToOut) {
                                loadInnerAd(adStrategy, adapter);
                            }
                        }
                    } else {
                        if (!isFailToOut) {
                            loadInnerAd(adStrategy, adapter);
                        }
                    }
                }
            } else {
                adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(ERROR_NOT_FOUND_ADAPTER.getErrorCode(), ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }

        } catch (Throwable e) {
            adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }

    private Drawable getAppIcon(Context context) {
        // The icon is loaded from the app's own application info, and createIconView skips it when
        // it is null.
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * This builds a full-screen layout whose ad area sits above a 100 dp white bar showing the app
     * icon, the title and an optional description. splashView is added to the container before its
     * children, and it stays INVISIBLE until a strategy is ready.
     */
    private void createCustomLayout(Context context) {
        customLayoutShown = true;
        splashView = new RelativeLayout(context);
        splashView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(splashView, splashParams);
        RelativeLayout bottom = new RelativeLayout(context);
        bottom.setId(ClientMetadata.generateViewId());
        innerAdView = new RelativeLayout(context);
        innerAdView.setId(ClientMetadata.generateViewId());
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        innerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        innerParams.addRule(RelativeLayout.ABOVE, bottom.getId());
        bottom.setBackgroundColor(Color.WHITE);
        // The icon is 80 dp by default. Without a description there is only one text line, so it
        // shrinks to 60 dp.
        float iconDps = 80;
        if (TextUtils.isEmpty(request.getAppDesc())) {
            descEmpty = 1;
            iconDps = 60;
        }
        //add icon
        RelativeLayout iconLayout = new RelativeLayout(context);
        createIconView(iconLayout, iconDps);
        LinearLayout titleDescLayout = new LinearLayout(context);
        titleDescLayout.setOrientation(LinearLayout.VERTICAL);

        addTitleView(titleDescLayout, request.getAppTitle());
        // The 10 dp padding is converted to pixels once. It is used as the gap between the icon
        // and the text and as the gap above the description.
        int padding = Dips.asIntPixels(10, context);

        if (descEmpty != 1) {
            addDescView(titleDescLayout, request.getAppDesc(), padding);
        }
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        // The generated icon id must be set before this rule uses it to place the text column to
        // the right of the icon.
        textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
        iconLayout.addView(titleDescLayout, textParams);

        // The icon row is exactly as tall as the icon, and it is centred in the bottom bar.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Dips.dipsToIntPixels(iconDps, context));
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottom.addView(iconLayout, iconLayoutParams);
        splashView.addView(innerAdView, innerParams);
        // The bottom bar is 100 dp, and innerAdView fills everything above it through its ABOVE
        // rule on the bar's id.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Dips.dipsToIntPixels(100, context));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splashView.addView(bottom, bottomParams);
    }

    private void createIconView(RelativeLayout iconLayout, float iconDps) {
        // The icon view gets a generated id so the title column can anchor to it with RIGHT_OF.
        iconView = new ImageView(context);
        iconView.setId(ClientMetadata.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable appIcon = getAppIcon(context);
        if (appIcon != null)
            iconView.setImageDrawable(appIcon);
        // The icon is square, iconDps wide and tall, and the app icon is stretched to fit with
        // FIT_XY.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(iconDps, context), Dips.dipsToIntPixels(iconDps, context));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayout.addView(iconView, iconParams);
    }

    private void addTitleView(LinearLayout titleDescLayout, String title) {
        // The title is one line of 25 sp grey text, at most 10 ems wide, and longer titles are cut
        // with an ellipsis at the end.
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setId(ClientMetadata.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#535353"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        titleView.setMaxEms(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setPadding(0, 0, 0, 0);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleDescLayout.addView(titleView, titleParams);
    }

    private void addDescView(LinearLayout titleDescLayout, String desc, int padding) {
        // The description is one line of 15 sp light-grey text, at most 20 ems wide, with a gap
        // above it equal to the 10 dp padding.
        descView = new TextView(context);
        descView.setText(desc);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.parseColor("#aaaaaa"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descView.setMaxEms(20);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();
        descView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = padding;
        descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleDescLayout.addView(descView, descParams);
    }

    final void ensureContainer() {
        // A non-empty app title selects the branded layout. Otherwise a plain full-size layout
        // built from the container's own context is added.
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            createCustomLayout(context);
        } else {
            splashView = new RelativeLayout(adContainer.getContext());
            splashView.setVisibility(View.INVISIBLE);
            splashView.setId(ClientMetadata.generateViewId());
            // -1 is MATCH_PARENT, so the plain layout covers the whole container.
            RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(-1, -1);
            adContainer.addView(splashView, splashParams);
        }
    }

    final void setImmersiveMode() {
        // From API 19, the hosting Activity's window gets immersive mode, a hidden navigation bar
        // and fullscreen. Nothing happens when no Activity is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Activity activityFromViewTop = ViewUtil.getActivityFromViewTop(adContainer);
            if (activityFromViewTop != null) {
                Window window = activityFromViewTop.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                window.setAttributes(params);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }
    }

    @Override
    public List<AdInfo> getReadyAdInfoList() {
        // A list is returned only while the placement is Ready and something is in
        // readyStrategies, with one AdInfo per ready strategy in the map's iteration order.
        // Otherwise the result is null.
        try {
            if (adStatus == AdStatus.AdStatusReady) {
                if (this.readyStrategies != null && this.readyStrategies.size() > 0) {
                    List<AdInfo> readyList = new ArrayList<>();
                    for (Map.Entry<String, AdStrategy> entry : this.readyStrategies.entrySet()) {
                        AdStrategy readyStrategy = entry.getValue();
                        AdInfo ad = new AdInfo(readyStrategy);
                        ad.fillData(request);
                        readyList.add(ad);
                    }
                    return readyList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="public method load hasReady show">


    public boolean hasReadyAd() {
        // This returns true when at least one strategy is in readyStrategies, is not expired,
        // passes StrategyChecker.checkReady and has an adapter that reports ready for it. Any
        // throwable yields false.
        try {
            if (adStatus != AdStatus.AdStatusReady) return false;
            if (strategies != null) {
                for (AdStrategy adStrategy : strategies) {
                    WindMillError readyError = StrategyChecker.checkReady(adStrategy);
                    WMLogUtil.d(adStrategy.getName() + "-----isReady(isExpired)--" + adStrategy.isExpired());
                    if (this.readyStrategies.containsValue(adStrategy) && (!adStrategy.isExpired()) && readyError == null) {
                        BaseAdAdapter adapter = getAdapter(adStrategy);
                        if (adapter != null && adapter.isReady(adStrategy)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public void loadAdOnly() {
        // Load-only mode means showAd must be called later. Resetting isFailToOut lets a new
        // failure reach the listener again.
        autoShow = false;
        isFailToOut = false;
        if (hasReadyAd()) {
            long time = StrategyConfigManager.getInstance().getReadyValidTime();
            // The cached ad is reused if it became ready less than getReadyValidTime() ms ago.
            // With a valid time of 1800000 and a ready time 600000 ms ago, 600000 < 1800000, so
            // the ad is reused. At 2000000 ms old, a fresh load starts.
            boolean isValidTime = ((System.currentTimeMillis() - lastReadyTime) < time);
            WMLogUtil.i("-----loadAdOnly-----已ready广告是否在有效期:" + time);
            if (isValidTime) {
                trackReadyCache(request);
                // A reused ad reports load success again on the main thread, without starting any
                // adapter.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashListener != null) {
                            splashListener.onSplashAdSuccessLoad(request.getPlacementId());
                        }
                    }
                });
            } else {
                startLoading();
            }
        } else {
            WMLogUtil.i("-----loadAdOnly---loadAdAndShow null ");
            startLoading();
        }
    }


    public void loadAd(ViewGroup viewGroup) {
        isFailToOut = false;
        // A missing container fails at once, with an empty placement id and an "adContainer is
        // null" error event.
        if(viewGroup == null){
            onSplashError(ERROR_AD_REQUEST, "");
            reportErrorEvent(null, "load", ERROR_AD_REQUEST.getErrorCode(), "","adContainer is null");
            return;
        }
        adContainer = viewGroup;
        startLoading();
    }

    public void showAd(ViewGroup viewGroup) {
        // In auto-show mode the ad plays itself when ready, so the call is ignored. A null
        // container keeps the one from the earlier load.
        if (autoShow) return;
        if(viewGroup != null){
            adContainer = viewGroup;
        }
        playAd();
    }

    //</editor-fold>

    private void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Both timeout kinds are handled on the private HandlerThread, not on the main
                // thread.
                switch (msg.what) {
                    case TIME_OUT_MESSAGE_WHAT:
                        WMLogUtil.e("----loadAd--开屏-总超时---" + loadId + Thread.currentThread());
                        // The whole-load timeout stops the loader first, then gives the strategy
                        // chosen by getTimeoutStrategy one last chance before failing.
                        cancelLoader(waterfallLoader);
                        AdStrategy timeoutStrategy = getTimeoutStrategy();
                        if (timeoutStrategy != null) {
                            // Timeout status 1 marks the strategy as handled by the whole-load
                            // timeout.
                            timeoutStrategy.setTimeoutStatus(1);
                            // In timeout load mode 1, state 1 starts a load now and counts as
                            // success only when initAndLoadAdapter returns true. State 0 uses a
                            // result that has already loaded.
                            if (timeoutStrategy.getTimeoutLoadMode() == 1) {
                                if (timeoutStrategy.getTimeoutLoadState() == 1) {
                                    if (initAndLoadAdapter(timeoutStrategy)) {
                                        return;
                                    }
                                } else if (timeoutStrategy.getTimeoutLoadState() == 0) {
                                    if (timeoutStrategy.isLoadSuccess()) {
                                        adapterDidLoadAdSuccessAd(getAdapter(timeoutStrategy), timeoutStrategy);
                                        return;
                                    }
                                }
                            } else {
                                // In other modes, a preload that has already loaded has its
                                // pending flag cleared so the success path does not stop at it
                                // again. A non-preload whose adapter has loaded skips the
                                // waterfall checks and goes straight to handleLoadSuccess.
                                if (timeoutStrategy.isPreload()) {
                                    if (timeoutStrategy.isLoadSuccess()) {
                                        timeoutStrategy.setPreloadPending(false);
                                        adapterDidLoadAdSuccessAd(getAdapter(timeoutStrategy), timeoutStrategy);
                                        return;
                                    }
                                } else {
                                    BaseAdAdapter curAdapter = getAdapter(timeoutStrategy);
                                    if (curAdapter != null && curAdapter.isLoadSuccess()) {
                                        handleLoadSuccess(curAdapter, timeoutStrategy);
                                        return;
                                    }
                                }
                            }
                        }

                        // Moving to Close makes later adapter successes and failures be ignored,
                        // because both paths skip Ready and Close.
                        adStatus = AdStatus.AdStatusClose;
                        if (waterfallLoader != null) waterfallLoader.finish();
                        trackLoadTimeout(request, strategies, loadId);
                        handleLoadFailure(ERROR_LOAD_AD_TIME_OUT, request.getPlacementId(), null);
                        break;
                    case LOAD_MESSAGE_WHAT:
                        try {
                            WMLogUtil.e("----loadAd--单层超时---" + loadId + Thread.currentThread());
                            // The per-strategy timer carries its strategy as msg.obj and becomes a
                            // channel-timeout failure for that strategy alone.
                            Object msg_obj = msg.obj;
                            if (msg_obj instanceof AdStrategy) {
                                AdStrategy nowStrategy = (AdStrategy) msg_obj;
                                WMAdapterError loadError = new WMAdapterError(ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, nowStrategy, loadError);
                            }
                            // If the failure path throws, the throwable is printed. Because this
                            // is the last case, the switch ends either way.
                            break;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                }
            }
        };
    }

    /**
     * This creates an adapter only to ask it for a bidding token map, firing bidding-start and,
     * when the map is null, bidding-failed on the ad source listener. It returns null when no
     * adapter class or adapter exists, or when anything throws.
     */
    public Map<String, String> loadBidToken(final AdStrategy adStrategy) {
        try {
            WMLogUtil.i("------------adapterLoadBidToken------------" + adStrategy.getName());
            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)){
                return null;
            }
            BaseAdAdapter adapter = createAdapter(request, adStrategy, adapterName, SplashAdController.this);
            if (adapter != null) {
                request.setLoadId(loadId);
                adStrategy.setRequested(true);
                adStrategy.setLoadId(loadId);
                WMAdSourceStatusListener listener = getAdSourceStatusListener();
                AdInfo ad = new AdInfo(adStrategy);
                ad.fillData(request);
                if (listener != null) {
                    listener.onAdSourceBiddingStart(ad);
                }
                Map<String, String> bidToken = adapter.loadBidding(context, request, adStrategy);
                if (bidToken == null) {
                    if (listener != null) {
                        listener.onAdSourceBiddingFailed(ad, new WMAdapterError(ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adapterLoadBidToken is null"));
                    }
                }
                return bidToken;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * true routes the error to the price-bidding listener and false to the preload listener. If
     * the chosen listener is gone, the error is dropped.
     */
    private void notifyLoadError(boolean isLoadAdPrice, AdStrategy adStrategy, WMAdapterError error){
        if(isLoadAdPrice){
            if(biddingListener == null) return;
            biddingListener.onBiddingFail(adStrategy, error);
        }else{
            if(readyListener == null) return;
            readyListener.onPreloadFail(adStrategy, error, "ready");
        }
    }
    /**
     * This loads an adapter during the bidding and preload phase. With assetsBidPrice true it is a
     * price bid and reports bidding-start, and with false it is a plain preload. Failures go
     * through notifyLoadError rather than adapterDidFailToLoadAd, so they never reach loadErrors.
     */
    public void loadBidPrice(final AdStrategy adStrategy, final boolean assetsBidPrice) {
        try {
            WMLogUtil.i("-----adapterLoadBidPrice--name: " + (adStrategy != null ? adStrategy.getName() : "name null") + ":" + assetsBidPrice);
            final String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)) {
                WMAdapterError error = new WMAdapterError(ERROR_NOT_FOUND_ADAPTER.getErrorCode(), ERROR_NOT_FOUND_ADAPTER.getMessage());
                notifyLoadError(assetsBidPrice, adStrategy, error);
                return;
            }

            final BaseAdAdapter adapter = createAdapter(request, adStrategy, adapterName, SplashAdController.this);
            if (adapter != null) {
                reportLoadEvent(adStrategy);
                request.setLoadId(loadId);
                adStrategy.setLoadId(loadId);
                adStrategy.setRequested(true);
                // Recording the strategy id here stops loadInnerAd from firing bidding-start and
                // load-start a second time for the same C2C strategy.
                biddingStrategyIds.add(adStrategy.getStrategyId());
                WMAdSourceStatusListener listener = getAdSourceStatusListener();
                if (listener != null) {
                    AdInfo ad = new AdInfo(adStrategy);
                    ad.fillData(request);
                    if (assetsBidPrice) {
                        listener.onAdSourceBiddingStart(ad);
                    }
                    listener.onAdSourceLoadStart(ad);
                }
                adStrategy.getOptions().put("load_timeout", fetchDelay);
                AdapterManager.getInstance().addAdapter(adapter);
                WMLogUtil.i("-----adapterLoadBidPrice  isNeedUILoadAd:" + isNeedUILoadAd(adStrategy) + " " + Thread.currentThread());
                // Adapters that need the UI thread are loaded through runOnMainThread. Others load
                // on the current thread, which may be the handler thread.
                if (isNeedUILoadAd(adStrategy)) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadInnerAd(null, adContainer, request, adStrategy, assetsBidPrice);
                        }
                    });
                } else {
                    adapter.loadInnerAd(null, adContainer, request, adStrategy, assetsBidPrice);
                }
            } else {
                WMAdapterError error = new WMAdapterError(ERROR_NOT_FOUND_ADAPTER.getErrorCode(), ERROR_NOT_FOUND_ADAPTER.getMessage());
                notifyLoadError(assetsBidPrice, adStrategy, error);
            }
        } catch (Throwable e) {
            WMAdapterError error = new WMAdapterError(ERROR_AD_REQUEST.getErrorCode(), e.getMessage());
            notifyLoadError(assetsBidPrice, adStrategy, error);
        }

    }

    private void loadInnerAd(final AdStrategy adStrategy, final BaseAdAdapter adapter) {
        // The per-strategy timer is armed before the load starts, replacing any earlier timer for
        // the same strategy. A strategy with a 1500 ms timeout fails with a channel timeout after
        // 1.5 s unless a result cancels it.
        handler.removeMessages(LOAD_MESSAGE_WHAT, adStrategy);
        Message message = Message.obtain(handler, LOAD_MESSAGE_WHAT, adStrategy);
        if (adStrategy.getLoadTimeout() != 0) {
            handler.sendMessageDelayed(message, adStrategy.getLoadTimeout());
        } else {
            handler.sendMessageDelayed(message, timeout);
        }


        AdapterManager.getInstance().addAdapter(adapter);
        WMAdSourceStatusListener listener = getAdSourceStatusListener();
        adStrategy.setRequested(true);
        if (listener != null) {
            AdInfo ad = new AdInfo(adStrategy);
            ad.fillData(request);
            if (adStrategy.isC2C()) {
                // A C2C strategy already announced by loadBidPrice is not announced again.
                if (!biddingStrategyIds.contains(adStrategy.getStrategyId())) {
                    listener.onAdSourceBiddingStart(ad);
                    listener.onAdSourceLoadStart(ad);
                }
            } else {
                listener.onAdSourceLoadStart(ad);
            }
        }
        WMLogUtil.i("-----Adapter--loadInnerAd: " + Thread.currentThread().getName() + "  " + isFailToOut);
        // If the placement has failed in the meantime, the timer and listeners are still set, but
        // the adapter itself is not loaded.
        if (!isFailToOut) {
            if (isNeedUILoadAd(adStrategy)) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadInnerAd(null, adContainer, request, adStrategy, false);
                    }
                });
            } else {
                adapter.loadInnerAd(null, adContainer, request, adStrategy, false);
            }
        }

    }

    //</editor-fold>

    //<editor-fold desc="inner-interface">
    @Override
    public void notifyPreloadTimeOut(final AdStrategy adStrategy, final WMAdapterError error) {
        WMLogUtil.i(WMLogUtil.TAG, "------------notifyPreloadTimeOut------------" + adStrategy.getName());
        // A preload timeout is treated exactly like an adapter failure for that strategy, using
        // its stored adapter.
        adapterDidFailToLoadAd(getAdapter(adStrategy), adStrategy, error);
    }

    @Override
    protected void onDispatchLoad(int type, AdStrategy adStrategy) {
        // The type codes match dispatchLoad in loadWithController: 1 is a preload, 2 is a price
        // bid, and 3 is a plain load.
        if(type == 1){
            loadBidPrice(adStrategy, false);
        }else if(type == 2){
            loadBidPrice(adStrategy, true);
        }else if(type == 3){
            initAndLoadAdapter(adStrategy);
        }
    }

    private void checkLoadStatus(final AdStrategy adStrategy) {
        // The load was started earlier, so its stored outcome is replayed. When it has neither
        // succeeded nor failed, nothing happens here and the adapter's own callback finishes the
        // job.
        if (adStrategy.isLoadSuccess()) {
            adapterDidLoadAdSuccessAd(getAdapter(adStrategy), adStrategy);
        } else if (adStrategy.isLoadFail()) {
            WMAdapterError error = adStrategy.getPreloadAdapterError();
            // A failed strategy with no saved error gets a generic adapter-load error, so the
            // failure path always receives a non-null error.
            if (error == null)
                error = new WMAdapterError(ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getPreloadAdapterError is null");
            adapterDidFailToLoadAd(getAdapter(adStrategy), adStrategy, error);
        } else {
            WMLogUtil.i(WMLogUtil.TAG, "------------checkLoadStatus------------isLoading------------" + adStrategy.getName());
        }
    }

    private void dispatchLoad(int type, AdStrategy adStrategy){
        // Work goes through the base class's dispatchLoadTask together with the request, and it
        // comes back through onDispatchLoad with the same type.
        dispatchLoadTask("tobid_splash", type,adStrategy, request);
    }


    //</editor-fold>

    public void getReadyStrategy(ReadyAdapterListener readyAdapterLister) {
        // The checks run in order: the placement must be Ready, strategies must be non-empty, and
        // readyStrategies must be non-empty. Each failed check sends its own error to the
        // listener.
        if (adStatus != AdStatus.AdStatusReady) {
            WMLogUtil.e("adStatus not ready  is " + adStatus);
            if (readyAdapterLister != null) {
                readyAdapterLister.onError(ERROR_AD_NOT_READY);
            }
            return;
        }

        if (strategies.isEmpty()) {
            WMLogUtil.e("strategies is empty");
            if (readyAdapterLister != null) {
                readyAdapterLister.onError(ERROR_NULL_STRATEGY);
            }
            return;
        }

        if (readyStrategies.isEmpty()) {
            WMLogUtil.e("readyList is empty");
            if (readyAdapterLister != null) {
                readyAdapterLister.onError(ERROR_AD_NOT_READY);
            }
            return;
        }
        AdStrategy adStrategy;
        WindMillError readyError = null;
        // Strategies are tried in waterfall order, and the first one that is in readyStrategies,
        // not expired, passes checkReady and whose adapter reports ready is returned. Each
        // ready-map strategy that is skipped gets a play error event.
        for (int i = 0; i < strategies.size(); i++) {
            adStrategy = strategies.get(i);
            readyError = StrategyChecker.checkReady(adStrategy);
            if (this.readyStrategies.containsValue(adStrategy)) {
                if (!adStrategy.isExpired() && readyError == null) {
                    BaseAdAdapter adapter = getAdapter(adStrategy);
                    if (adapter != null && adapter.isReady(adStrategy)) {
                        WMLogUtil.i(WMLogUtil.TAG, "getReadyStrategy isReady true " + adStrategy.getName() + " load Id " + loadId);
                        if (readyAdapterLister != null) {
                            readyAdapterLister.onReady(adapter, adStrategy);
                            return;
                        }
                    } else {
                        reportErrorEvent(adStrategy, "play", ERROR_AD_PLAY_NETWORK_NOT_READY.getErrorCode(), "", ERROR_AD_PLAY_NETWORK_NOT_READY.getMessage());
                    }
                } else {
                    reportErrorEvent(adStrategy, "play", readyError != null ? readyError.getErrorCode() : ERROR_AD_PLAY_NETWORK_EXPIRED.getErrorCode(), "", readyError != null ? readyError.getMessage() : ERROR_AD_PLAY_NETWORK_EXPIRED.getMessage());
                }
            }
        }
        if (readyAdapterLister != null) {
            // readyError holds the checkReady result of the last strategy in the list, whether or
            // not that strategy was ready. With [A, B], where A's adapter is not ready and B
            // passes checkReady, the listener gets ERROR_AD_NOT_READY.
            if (readyError != null) {
                readyAdapterLister.onError(readyError);
            } else {
                readyAdapterLister.onError(ERROR_AD_NOT_READY);
            }
        }
    }

    private void reportErrorEvent(AdStrategy strategy, String event_type, int error_code, String externalErrorCode, String error_msg) {
        // Error events carry the current loadId and show whether the error came before or after
        // strategies were resolved.
        PointReporter.trackError("error", event_type, request, strategy, error_code, externalErrorCode, error_msg, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                    wind.setExecution_scene(strategyLoaded ? "0" : "1");
                }
            }
        });
    }

    private void reportAdEvent(final BaseAdAdapter adapter, String category, final AdStrategy strategy) {
        // Used for the "start" and "vopen" events. It adds eCPM, sub category, currency
        // coefficient, any exchange rate and the load model to the event. The adapter may be null,
        // as with "vopen".
        PointReporter.trackEvent(category, request, strategy, new PointReporter.PointCallback() {
            @Override
            public void onAddExtra(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) entity;
                    wind.setLoad_id(loadId);
                    wind.setEcpm(String.valueOf(strategy.getEcpm()));
                    wind.setSub_category(String.valueOf(strategy.getSubCategory()));
                    wind.setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float rate = strategy.getExchangeRate();
                    if (rate != null) wind.setExchange_rate(String.valueOf(rate));
                    if (strategyConfig != null) {
                        wind.setLoad_model(String.valueOf(strategyConfig.loadModel));
                        wind.setConcurrent_count(String.valueOf(strategyConfig.concurrentCount));
                    }
                    addAdapterExtra(adapter, wind);
                }
            }
        });
    }

    /**
     * This internal callback from getReadyStrategy to playAd receives either the chosen adapter
     * and strategy, or an error.
     */
    interface ReadyAdapterListener {
        void onReady(BaseAdAdapter adapter, AdStrategy adStrategy);

        void onError(WindMillError error);
    }

    /**
     * Load success reaches this listener on the main thread, and load failure on the shared SDK
     * handler. Present, click and close arrive on whichever thread the adapter calls back on.
     */
    public static interface SplashAdListener {

        void onSplashAdSuccessLoad(String placementId);

        void onSplashAdFailToLoad(WindMillError error, String placementId);

        void onSplashAdSuccessPresent(AdInfo adInfo);

        void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd);

        void onSplashAdClicked(AdInfo adInfo);
    }

}
