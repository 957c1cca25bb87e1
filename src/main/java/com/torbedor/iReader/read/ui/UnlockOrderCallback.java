/*
 * Handles the ad wall's reply for unlocking a chapter, and clears the listener's adWallLoading
 * flag first. A reply counts as a reward command only when its command key holds the reward-count
 * key name. A positive count under that name runs UnlockRefreshTask on the UI thread. A reward
 * command with no positive count resets an UnlockOrderView anchor to the saved read order. A null
 * bundle does neither.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class UnlockOrderCallback implements Callback {
    final UnlockListener callback;
    final View anchorView;
    final ReadOrder readOrder;

    UnlockOrderCallback(UnlockListener listener, View view, ReadOrder readOrder) {
        this.callback = listener;
        this.anchorView = view;
        this.readOrder = readOrder;
    }

    @Override
    public void onReply(Bundle bundle, Object... objArr) {
        this.callback.adWallLoading = false;
        boolean isRewardCommand = (bundle == null || !"listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) ? false : true;
        boolean isUnlock = bundle != null && isRewardCommand && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0;
        if (isUnlock) {
            PluginRely.runOnUiThread(new UnlockRefreshTask(this));
        } else if (isRewardCommand && (this.anchorView instanceof UnlockOrderView)) {
            ((UnlockOrderView) this.anchorView).setReadOrder(this.readOrder);
        }
    }
}
