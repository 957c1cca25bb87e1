// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;

import java.util.Map;

/** A network's adapter; it reports to the controller through its connector. */
public abstract class BaseAdAdapter {
    protected WMAdConnector connector;
    protected boolean loadSuccess;
    protected long readyTime;

    public void setConnector(WMAdConnector connector) {
        this.connector = connector;
    }

    public abstract void loadInnerAd(Activity activity, ViewGroup container, WMSplashAdRequest request, AdStrategy strategy, boolean bidding);

    public abstract void showInnerAd(Activity activity, ViewGroup container, AdStrategy strategy);

    public abstract boolean isReady(AdStrategy strategy);

    public abstract void destroy();

    public Map<String, String> loadBidding(Context context, WMSplashAdRequest request, AdStrategy strategy) {
        return null;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public long getAdapterReadyTime() {
        return readyTime;
    }

    public IWMSplashEyeAd getSplashEyeAd() {
        return null;
    }
}
