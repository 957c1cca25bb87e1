// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.manager;

import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the tracking points in memory; nothing is sent. */
public class PointReporter {
    public static final List<PointEntityWind> points = new CopyOnWriteArrayList<>();

    public interface PointCallback {
        void onAddExtra(Object entity);
    }

    public static void trackEvent(String category, WMSplashAdRequest request, AdStrategy strategy, PointCallback callback) {
        PointEntityWind p = new PointEntityWind(category, request, strategy);
        if (callback != null) callback.onAddExtra(p);
        points.add(p);
    }

    public static void trackError(String category, String subCategory, WMSplashAdRequest request, AdStrategy strategy,
                                  int errorCode, String externalErrorCode, String errorMessage, PointCallback callback) {
        trackEvent(category + ":" + subCategory + ":" + errorCode + ":" + errorMessage, request, strategy, callback);
    }
}
