/*
 * Receives the reply from the ad wall started for a gold unlock and picks what the reader does
 * next. A reply with a positive reward count posts a RefreshOrderTask to the UI thread, which
 * reloads the chapter's order. A reward reply with no count puts the original order back on the
 * anchor view. Any other reply is ignored.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class AdWallRewardCallback implements Callback {

    /**
     * The same listener's fragment is reached through this field by RefreshOrderTask when the
     * reward succeeds.
     */
    final UnlockListener listener;

    final View anchorView;

    final ReadOrder readOrder;

    AdWallRewardCallback(UnlockListener listener, View view, ReadOrder readOrder) {
        this.listener = listener;
        this.anchorView = view;
        this.readOrder = readOrder;
    }

    @Override
    public void onReply(Bundle bd, Object... objects) {
        // A reply counts as a reward reply only when its command entry holds the reward-count key
        // name. The count is then read under that same key.
        boolean isReward = bd != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                .equals(bd.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
        boolean isScuess = bd != null && isReward && bd.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0;
        if (isScuess) {
            PluginRely.runOnUiThread(new RefreshOrderTask(this));
        } else if (isReward) {
            // Only an UnlockOrderView anchor is rebound. With zero rewards it shows the order it
            // had before the ad wall opened.
            if (anchorView instanceof UnlockOrderView) {
                ((UnlockOrderView) anchorView).setReadOrder(readOrder);
            }
        }
    }
}
