package com.torbedor.iReader.adThird;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;
import com.torbedor.iReader.DB.SPHelper;
import org.json.JSONException;

/** Events for ad attribution, sent with the app's analytics. */
public class AdTrackHelper {

    public static void trackEvent(String eventName, JSONObject properties) {
        MineRely.sensorsTrack(eventName, properties);
    }

    /** The install's first launch time, which the attribution events carry. */
    /** The ad-free-time dialog showed (with or without its VIP entry). */
    public static void trackDialogShow(boolean vipShown) {
        try {
            trackEvent("pop_window", new JSONObject().put("window_name", "免广告时长弹窗").put("is_show_vip", vipShown));
        } catch (JSONException e) {
        }
    }

    public static void trackDialogClick(String content) {
        try {
            trackEvent("click_window", new JSONObject().put("window_name", "免广告时长弹窗").put("content", content));
        } catch (JSONException e) {
        }
    }

    public static void prepare() {
        if (SPHelper.getInstance().getLong("ad_track_install_time", 0L) == 0L) {
            SPHelper.getInstance().setLong("ad_track_install_time", System.currentTimeMillis());
        }
    }

    public static void reportNewUser() {
        trackEvent("ad_track_new_user", new JSONObject());
    }

    /** type: "cold"/"hot"; source: push, link or other. */
    public static void reportLaunch(String type, String source) {
        try {
            trackEvent("ad_track_launch", new JSONObject().put("launch_type", type).put("launch_source", source));
        } catch (JSONException e) {
        }
    }

    /** The attribution check at the main screen (step: which launch step asks). */
    public static void detect(int step) {
        try {
            trackEvent("ad_track_detect", new JSONObject().put("step", step));
        } catch (JSONException e) {
        }
    }
}
