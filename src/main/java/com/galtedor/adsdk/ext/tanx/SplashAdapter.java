package com.galtedor.adsdk.ext.tanx;

import android.view.View;
import android.view.ViewGroup;

import com.galtedor.adsdk.ext.model.AdSdkParams;

/** One network's splash ad: load, show into a container, price and the bid reports. */
public interface SplashAdapter {
    void loadAd(AdSdkParams params, SplashAdListener listener);

    void showAd(ViewGroup container, View skipView);

    void destroy();

    int getFloorPrice();

    int getPrice();

    String getRequestId();

    void reportAdResult();

    void reportBidFail();

    void reportClick();

    void reportClose();

    void sendWinNotification(int price);

    void sendLossNotification(int price, int reason);
}
