/*
 * Chooses the content and buttons of the time-up AD_WALL dialog from the ad-wall reply, the
 * manager's replacement settings and video availability, then fills the views held by
 * AdWallStateCallback. Exactly one of five layouts is applied: replacement ad wall, ad wall plus
 * video, ad wall only, video only, or membership only. Each branch records an eventStyle on the
 * manager and logs entrance and content events. The chosen style is then copied into the stored
 * ad-wall bundle, and a popup event is logged last.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.tools.Util;

class AdWallStateTask implements Runnable {
    final AdWallStateCallback callback;
    final Bundle replyBundle;

    AdWallStateTask(AdWallStateCallback callback, Bundle bundle) {
        this.callback = callback;
        this.replyBundle = bundle;
    }

    @Override
    public void run() {
        // With a null reply these defaults mean "no ad wall", so the layout falls to video or
        // membership only.
        boolean isShowAdWall = false;
        int reqStatus = 0;
        if (replyBundle != null) {
            isShowAdWall = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
            reqStatus = replyBundle.getInt("param_entrance_type", 0);
        }
        if (isShowAdWall) {
            // Kept on the manager so the ad-wall button's click handler in createAdWallDialogView
            // can start the wall with this reply.
            callback.manager.adWallBundle = replyBundle;
        }
        // Video is considered unless the ad wall shows with an entrance type other than 2. For
        // example, ad wall shown with type 0 gives false, while ad wall shown with type 2 or no ad
        // wall at all gives true, and hasVideoAd then decides.
        boolean hasVideo = isShowAdWall && reqStatus != 2 ? false : true;
        if (hasVideo) {
            hasVideo = TtsTimeDialogManager.hasVideoAd(callback.manager.positionTag, callback.manager.tacticPos);

            // The video minutes are read from this bundle, so without it no layout with a video
            // button is chosen.
            hasVideo = hasVideo && callback.bundle != null;
        }
        // The replacement flag set by loadAdWallParams outranks every reply; in this layout the
        // video button's click starts showAdWall instead of a video, and its reward is
        // adWallRewardCount.
        if (callback.manager.isReplaceAdWall) {
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.contentView.setText(TtsTimeDialogManager.highlightText("免费解锁", callback.manager.adWallRewardCount + "分钟"));
            callback.tipView.setVisibility(View.GONE);
            callback.adWallBtn.setVisibility(View.GONE);
            callback.watchAdBtn.setText(callback.manager.adWallBtnText);
            callback.buyVipBtn.setText("开会员解锁无限时长");

            callback.watchAdBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.buyVipBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            callback.manager.eventStyle = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.watchAdBtn.getText().toString());
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.buyVipBtn.getText().toString());
        } else if (isShowAdWall && hasVideo) {
            int adWallTime = AdUtil.getAdWallRewardCount(replyBundle);
            int videoTime = callback.bundle.getInt("param_tts_video_single_convert_duration");
            // The headline shows the larger reward; for example, 5 ad-wall minutes and 10 video
            // minutes show "免费解锁10分钟", while each button keeps its own number.
            int showTime = Math.max(adWallTime, videoTime);
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.contentView.setText(TtsTimeDialogManager.highlightText("免费解锁", showTime + "分钟"));
            // The tip line is visible only in this two-offer layout; every other branch hides it.
            callback.tipView.setVisibility(View.VISIBLE);
            callback.adWallBtn.setText("看资讯解锁" + adWallTime + "分钟");
            callback.watchAdBtn.setText("看视频解锁" + videoTime + "分钟");
            callback.buyVipBtn.setText("开会员解锁无限时长");

            callback.adWallBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.watchAdBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
            callback.buyVipBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            // Style 1 marks the two-entrance layout, and every other branch records 2; showVideoAd
            // sends this value with the video request.
            callback.manager.eventStyle = 1;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance("VIDEOUNLOCKTIME_GGQ");
            build.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(build);

            EventBuild build2 = EventBuild.createEventBuild();
            build2.set_entrance(callback.manager.tacticPos);
            build2.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(build2);
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.adWallBtn.getText().toString());
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.watchAdBtn.getText().toString());
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.buyVipBtn.getText().toString());
        } else if (isShowAdWall) {
            int reward = AdUtil.getAdWallRewardCount(replyBundle);
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.contentView.setText(TtsTimeDialogManager.highlightText("免费解锁", reward + "分钟"));
            callback.tipView.setVisibility(View.GONE);
            callback.adWallBtn.setText("看广告加时长");
            // Only the ad-wall and membership buttons remain, so the video button is hidden.
            callback.watchAdBtn.setVisibility(View.GONE);
            callback.buyVipBtn.setText("开会员解锁无限时长");

            callback.adWallBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.buyVipBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            callback.manager.eventStyle = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance("VIDEOUNLOCKTIME_GGQ");
            build.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(build);
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.adWallBtn.getText().toString());
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.buyVipBtn.getText().toString());
        } else if (hasVideo) {
            // Reached only when hasVideo is true, which already required callback.bundle to be
            // non-null.
            int videoTime = callback.bundle.getInt("param_tts_video_single_convert_duration");
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.contentView.setText(TtsTimeDialogManager.highlightText("免费解锁", videoTime + "分钟"));
            callback.tipView.setVisibility(View.GONE);
            callback.adWallBtn.setVisibility(View.GONE);
            callback.watchAdBtn.setText("看广告加时长");
            callback.buyVipBtn.setText("开会员解锁无限时长");

            callback.watchAdBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.buyVipBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            callback.manager.eventStyle = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance(callback.manager.tacticPos);
            build.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(build);
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.watchAdBtn.getText().toString());
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.buyVipBtn.getText().toString());
        } else {
            // Neither ad wall nor video is available, so only the membership button stays, and it
            // takes the highlighted fill that otherwise goes to the first offer.
            callback.titleView.setText("今日免费时长已用完");
            callback.contentView.setText(TtsTimeDialogManager.highlightText("开会员", "无限畅听"));
            callback.tipView.setVisibility(View.GONE);
            callback.adWallBtn.setVisibility(View.GONE);
            callback.watchAdBtn.setVisibility(View.GONE);
            callback.buyVipBtn.setText("立即解锁");
            callback.buyVipBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.manager.eventStyle = 2;
            TtsTimeDialogManager.trackClickEvent("get_window_content", callback.manager.timeUpPosition, callback.buyVipBtn.getText().toString());
        }
        // Null until an ad-wall reply showing the wall has been stored; the style then travels in
        // the bundle later passed to AdUtil.startAdWall.
        if (callback.manager.adWallBundle != null) {
            callback.manager.adWallBundle.putInt("param_ad_wall_event_style1", callback.manager.eventStyle);
        }
        TtsTimeDialogManager.trackPopWindow("pop_window", callback.manager.timeUpPosition);
    }
}
