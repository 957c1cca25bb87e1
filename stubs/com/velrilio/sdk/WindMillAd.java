// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk;

import android.os.Handler;
import android.os.Looper;

public class WindMillAd {
    public static String mAppId;
    private static final WindMillAd ads = new WindMillAd();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WindMillAd sharedAds() {
        return ads;
    }

    public Handler getHandler() {
        return handler;
    }
}
