package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/** Reward videos and their tactics, asked of the ad module (get_video_data / show_video). */
public class AdVideoManager {

    /** The listening-time tactic (position VIDEOFREE): gift minutes, tactic id, ad wall texts; null without one. */
    public static Bundle getBundle() {
        return transact(videoData("param_get_tactic", "VIDEOFREE", ""), null);
    }

    public static Bundle getFreeParams() {
        return getBundle();
    }

    /** The video data of a position: chapters per video, watch interval and the like. */
    public static Bundle getVideoParams(String positionTag, String tacticPos, int targetDuration) {
        Bundle bundle = videoData("param_get_params", positionTag, tacticPos);
        bundle.putInt("param_target_duration", targetDuration);
        return transact(bundle, null);
    }

    public static boolean hasVideo(String positionTag, String tacticPos, int feeUnit) {
        Bundle bundle = videoData("param_has_video", positionTag, tacticPos);
        bundle.putInt("param_fee_unit", feeUnit);
        Bundle reply = transact(bundle, null);
        return reply != null && reply.getBoolean("param_has_video");
    }

    /** The reply that tells whether the video earned its reward ("reward_video_result"). */
    public static boolean isRewardResult(Bundle reply) {
        return reply != null && reply.containsKey("reward_video_result");
    }

    /** The reply is the video's event of this name (e.g. "param_video_callback_dismiss"). */
    public static boolean isCallback(Bundle reply, String event) {
        return reply != null && reply.getBoolean(event);
    }

    /** A reply from an ad that played (not an error such as "no ad"). */
    public static boolean isValidReply(Bundle reply) {
        return reply != null && !reply.containsKey("ad_error");
    }

    public static void showRewardVideo(String adPosition, String position, String tacticPos, int feeUnit, Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "show_video");
        bundle.putString("reward_video_position", adPosition);
        bundle.putString("show_position", position);
        bundle.putString("param_video_tactic_pos", tacticPos);
        bundle.putInt("param_fee_unit", feeUnit);
        transact(bundle, callback);
    }

    private static Bundle videoData(String what, String positionTag, String tacticPos) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "get_video_data");
        bundle.putString("param_video", what);
        bundle.putString("reward_video_position", positionTag);
        bundle.putString("param_video_tactic_pos", tacticPos);
        return bundle;
    }

    private static Bundle transact(Bundle bundle, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        return proxy == null ? null : proxy.transact(bundle, callback);
    }

    /** Asks the ad module to load the video tactic of the position ahead of use. */
    public static void loadConfig(String position) {
        transact(videoData("param_load_config", position, ""), null);
    }
}
