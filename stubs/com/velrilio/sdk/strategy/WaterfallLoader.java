// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import android.os.Handler;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Walks a placement's strategies in order, concurrentCount at a time: each failure starts the
 * next one; finish() stops it.
 */
public class WaterfallLoader {
    public interface LoadCallback {
        void onStrategyError(AdStrategy strategy, WindMillError error);

        void onStrategiesReady(List<AdStrategy> strategies, StrategyConfig config);

        void onLoadError(WindMillError error, String placementId);

        void onPreloadAd(AdStrategy strategy, AdSwitchManager.PreloadListener listener);

        void onLoadBiddingPrice(AdStrategy strategy, BiddingListener listener);

        void onLoadPassFilter(AdStrategy strategy);

        void onLoadPassFilterBackup(AdStrategy strategy);

        Map<String, String> onLoadBiddingParameter(AdStrategy strategy);
    }

    public interface BiddingListener {
        void onBiddingSuccess(AdStrategy strategy, String price);

        void onBiddingFail(AdStrategy strategy, WMAdapterError error);
    }

    private final LoadCallback callback;
    private List<AdStrategy> waterfall = new ArrayList<>();
    private Handler handler;
    private volatile boolean finished;
    private int next;

    public WaterfallLoader(Object controller, LoadCallback callback) {
        this.callback = callback;
    }

    public void load(final WMSplashAdRequest request, Object controller, Handler handler) {
        this.handler = handler;
        finished = false;
        handler.post(() -> {
            StrategyConfig config = StrategyConfigManager.getInstance().getConfig(request.getPlacementId());
            if (config == null || config.strategies.isEmpty()) {
                callback.onLoadError(WindMillError.ERROR_NULL_STRATEGY, request.getPlacementId());
                return;
            }
            waterfall = new ArrayList<>(config.strategies);
            for (AdStrategy s : waterfall) s.resetLoadState();
            next = 0;
            callback.onStrategiesReady(waterfall, config);
            for (int i = 0; i < Math.max(1, config.concurrentCount); i++) loadNext();
        });
    }

    public void onStrategyLoadFail(AdStrategy strategy) {
        handler.post(this::loadNext);
    }

    private void loadNext() {
        if (!finished && next < waterfall.size()) callback.onLoadPassFilter(waterfall.get(next++));
    }

    /** A strategy may win only when every strategy above it has failed. */
    public boolean canNotify(AdStrategy strategy) {
        for (AdStrategy s : waterfall) {
            if (s == strategy) return true;
            if (!s.isLoadFail()) return false;
        }
        return false;
    }

    public List<AdStrategy> getWaterfall() {
        return waterfall;
    }

    public void finish() {
        finished = true;
    }

    public void destroy() {
        finished = true;
    }
}
