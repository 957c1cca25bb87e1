// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.czhj.sdk.common.models.AdStatus;
import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.BaseAdAdapter;
import com.velrilio.sdk.manager.PointReporter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;
import com.velrilio.sdk.strategy.StrategyConfig;
import com.velrilio.sdk.strategy.WaterfallLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** State and helpers shared by the ad controllers: adapters by strategy, filters, tracking. */
public abstract class BaseAdController implements WMAdConnector {
    protected List<AdStrategy> strategies;
    protected Map<String, WMAdapterError> loadErrors;
    protected Map<String, AdStrategy> readyStrategies;
    protected final Set<String> biddingStrategyIds = new HashSet<>();
    private final Map<AdStrategy, BaseAdAdapter> adapters = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WMAdSourceStatusListener adSourceStatusListener;
    protected volatile AdStatus adStatus = AdStatus.AdStatusNone;
    protected AdInfo adInfo;
    protected StrategyConfig strategyConfig;
    protected WaterfallLoader waterfallLoader;
    protected volatile boolean strategyLoaded;
    protected volatile boolean isFinished;
    protected volatile boolean isFailToOut;

    protected abstract void onDispatchLoad(int type, AdStrategy strategy);

    public void setAdSourceStatusListener(WMAdSourceStatusListener listener) {
        adSourceStatusListener = listener;
    }

    protected WMAdSourceStatusListener getAdSourceStatusListener() {
        return adSourceStatusListener;
    }

    /**
     * This stub checks only the app id, the placement id and whether a load is running, so it
     * never returns WindFilterLoadInterval or WindFilterGdpr, which the SDK's own filter can give.
     */
    protected LoadFilterResult filterLoad(boolean isReward, WMSplashAdRequest request) {
        if (TextUtils.isEmpty(WindMillAd.mAppId)) return LoadFilterResult.WindFilterInit;
        if (request == null || TextUtils.isEmpty(request.getPlacementId())) return LoadFilterResult.WindFilterParameter;
        if (adStatus == AdStatus.AdStatusLoading) return LoadFilterResult.WindFilterLoadingBreak;
        return LoadFilterResult.WindFilterKeepGoing;
    }

    protected BaseAdAdapter createAdapter(WMSplashAdRequest request, AdStrategy strategy, String className, WMAdConnector connector) throws Exception {
        BaseAdAdapter adapter = (BaseAdAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
        adapter.setConnector(connector);
        adapters.put(strategy, adapter);
        return adapter;
    }

    protected BaseAdAdapter getAdapter(AdStrategy strategy) {
        return strategy == null ? null : adapters.get(strategy);
    }

    protected WMAdapterError checkAdapter(BaseAdAdapter adapter, AdStrategy strategy) {
        return null;
    }

    protected String getAdapterInfo(BaseAdAdapter adapter) {
        return adapter == null ? "" : adapter.getClass().getName();
    }

    protected boolean canNotifyLoadSuccess(WaterfallLoader loader, AdStrategy strategy) {
        return loader == null || loader.canNotify(strategy);
    }

    /** A strategy that loaded but was held back and may now win, or null. */
    protected AdStrategy findLoadedStrategy(WaterfallLoader loader, AdStrategy failed) {
        if (loader == null) return null;
        for (AdStrategy s : loader.getWaterfall()) {
            if (s != failed && s.isLoadSuccess() && loader.canNotify(s)) return s;
        }
        return null;
    }

    protected AdStrategy getTimeoutStrategy() {
        if (strategies == null) return null;
        for (AdStrategy s : strategies) if (s.isLoadSuccess()) return s;
        return null;
    }

    protected void cancelLoader(WaterfallLoader loader) {
        if (loader != null) loader.finish();
    }

    protected String getLoadErrorMessage() {
        return String.valueOf(loadErrors);
    }

    protected boolean needSwitchThread(AdStrategy strategy) {
        return false;
    }

    protected boolean isNeedUILoadAd(AdStrategy strategy) {
        return false;
    }

    protected void dispatchLoadTask(String threadName, final int type, final AdStrategy strategy, WMSplashAdRequest request) {
        new Thread(() -> onDispatchLoad(type, strategy), threadName).start();
    }

    protected void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else mainHandler.post(r);
    }

    protected void refreshAdInfo(WMSplashAdRequest request, AdStrategy strategy) {
        adInfo = new AdInfo(strategy);
        adInfo.fillData(request);
    }

    protected void refreshShowAdInfo(WMSplashAdRequest request, AdStrategy strategy) {
        refreshAdInfo(request, strategy);
    }

    protected void addAdapterExtra(BaseAdAdapter adapter, PointEntityWind wind) {
        if (adapter != null) wind.fields.put("adapter", getAdapterInfo(adapter));
    }

    protected void resetController() {
        adapters.clear();
        biddingStrategyIds.clear();
        strategyLoaded = false;
        isFinished = true;
    }

    private void track(String category, WMSplashAdRequest request, AdStrategy strategy, String loadId) {
        PointReporter.trackEvent(category, request, strategy, e -> ((PointEntityWind) e).setLoad_id(loadId));
    }

    protected void trackAdEvent(String category, AdStrategy strategy, WMSplashAdRequest request) {
        track(category, request, strategy, request.getLoadId());
    }

    protected void trackAdapterLoad(WMSplashAdRequest request, BaseAdAdapter adapter, AdStrategy strategy, String loadId) {
        track("adapter_load", request, strategy, loadId);
    }

    protected void trackReady(BaseAdAdapter adapter, AdStrategy strategy, String loadId, WMSplashAdRequest request) {
        track("load_ready", request, strategy, loadId);
    }

    protected void trackReadyCache(WMSplashAdRequest request) {
        track("ready_cache", request, null, request.getLoadId());
    }

    protected void trackLoadSuccess(WMSplashAdRequest request, List<AdStrategy> strategies, AdStrategy strategy, String loadId) {
        isFinished = true;
        track("load_success", request, strategy, loadId);
    }

    protected void trackLoadFail(AdStrategy strategy, List<AdStrategy> waterfall, String loadId, WMSplashAdRequest request, WindMillError error) {
        isFinished = true;
        track("load_fail:" + error.getErrorCode(), request, strategy, loadId);
    }

    protected void trackLoadTimeout(WMSplashAdRequest request, List<AdStrategy> strategies, String loadId) {
        track("load_timeout", request, null, loadId);
    }

    protected void trackRelease(boolean isOut, String loadId, WMSplashAdRequest request, AdStrategy strategy) {
        track("release", request, strategy, loadId);
    }
}
