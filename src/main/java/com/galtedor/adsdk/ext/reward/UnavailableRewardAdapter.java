/*
 * Stands in for networks whose SDK the app lacks.
 */
package com.galtedor.adsdk.ext.reward;

import android.content.Context;

import com.galtedor.adsdk.ext.model.AdSdkParams;

/** A reward network whose SDK the app does not carry: every load ends in 100162 (SDK missing). */
class UnavailableRewardAdapter implements RewardAdapter {
    public void load(AdSdkParams params, RewardAdCallback callback) {
        // With a null callback, a load finishes silently and nothing reports the failure.
        if (callback != null) {
            callback.onADError(100162);
        }
    }

    public void show(Context context) {
    }

    public void release() {
    }

    /**
     * Price and bid price are both 0.
     */
    public int getPrice() {
        return 0;
    }

    public int getBidPrice() {
        return 0;
    }

    public String getRequestId() {
        // The request id is null because no request was ever made; callers that log or report it
        // get null.
        return null;
    }

    public void reportExpose() {
    }

    public void reportClick() {
    }

    public void reportWin() {
    }

    public void reportFail() {
    }

    public void sendWinNotification(int secondPrice) {
    }

    public void sendLossNotification(int winPrice, int reason) {
    }
}
