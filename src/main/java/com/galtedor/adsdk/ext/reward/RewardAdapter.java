/*
 * Adapters are loaded through a callback, then shown, queried for price and request id, told
 * whether they won or lost a bid, and finally released.
 */
package com.galtedor.adsdk.ext.reward;

import android.content.Context;

import com.galtedor.adsdk.ext.model.AdSdkParams;

/** One network's reward video: load, show, price and the bid reports. */
public interface RewardAdapter {
    void load(AdSdkParams params, RewardAdCallback callback);

    void show(Context context);

    void release();

    int getPrice();

    int getBidPrice();

    String getRequestId();

    void reportExpose();

    void reportClick();

    void reportWin();

    void reportFail();

    void sendWinNotification(int secondPrice);

    void sendLossNotification(int winPrice, int reason);
}
