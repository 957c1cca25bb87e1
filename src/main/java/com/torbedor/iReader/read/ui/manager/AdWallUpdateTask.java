/*
 * Fills the VIP time-up dialog once the ad-wall check replies. If the wall shows, the reply is
 * stored on the manager and the right button becomes a news-browsing entrance whose reward goes
 * into the content text. Otherwise, the right button offers a video when hasVideoAd and the free
 * params allow it, or is hidden so the membership button stands alone.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class AdWallUpdateTask implements Runnable {
    final AdWallReplyCallback callback;
    final Bundle replyBundle;

    AdWallUpdateTask(AdWallReplyCallback callback, Bundle bundle) {
        this.callback = callback;
        this.replyBundle = bundle;
    }

    @Override
    public void run() {
        // A null reply counts as "no ad wall".
        boolean isShowAdWall = replyBundle != null ? replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false) : false;
        if (isShowAdWall) {
            // Stored so the right button's click in createVipDialogView starts the ad wall instead
            // of a video.
            callback.manager.adWallBundle = replyBundle;
            callback.leftBtn.setVisibility(View.VISIBLE);
            callback.rightBtn.setVisibility(View.VISIBLE);
            callback.rightBtn.setText("浏览资讯");
            callback.contentView.setText("开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(replyBundle) + "分钟");
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            callback.rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        } else {
            String textVip = "开会员无限听";
            // Video needs both an available ad and the free params, because its minutes come from
            // that bundle.
            if (TtsTimeDialogManager.hasVideoAd(callback.manager.positionTag, callback.manager.tacticPos) && callback.bundle != null) {
                callback.rightBtn.setVisibility(View.VISIBLE);
                callback.rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                callback.leftBtn.setVisibility(View.VISIBLE);
                callback.leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                // Two buttons share the row, so the membership button loses its side margins; the
                // single-button branch below gives it 30dp on each side instead.
                callback.manager.setButtonMargin(callback.leftBtn, 0, 0);
                textVip = "开会员无限听\n看视频加" + callback.bundle.getInt("param_tts_video_single_convert_duration") + "分钟";
                ADEvent.adEvent2VideoEntrance(callback.manager.tacticPos);
            } else {
                callback.rightBtn.setVisibility(View.GONE);
                callback.leftBtn.setVisibility(View.VISIBLE);
                callback.manager.setButtonMargin(callback.leftBtn, Util.dipToPixel2(30), Util.dipToPixel2(30));
                callback.leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            }
            // Without video the content stays "开会员无限听" alone.
            callback.contentView.setText(textVip);
        }
    }
}
