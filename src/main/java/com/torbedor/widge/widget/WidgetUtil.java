package com.torbedor.widge.widget;

import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONException;
import org.json.JSONObject;

/** The home-screen reading widget: whether it is added and what a launch from it may show. */
public class WidgetUtil {

    public static boolean needOpenTTSOnOpenBookSuccess;

    /** A launch from the widget (extra "fromWidget") may show the splash at most every 30 minutes. */
    public static boolean isCanShowScreenAd(Intent intent) {
        return intent != null && intent.getBooleanExtra("fromWidget", false)
                && System.currentTimeMillis() - SPHelper.getInstance().getLong("widget_load_time", 0L) > 30 * 60 * 1000L;
    }

    public static void updateWidgetLoadTime() {
        SPHelper.getInstance().setLong("widget_load_time", System.currentTimeMillis());
    }

    public static void updateAddWidgetStatus(boolean added) {
        SPHelper.getInstance().setBoolean("widget_added", added);
    }

    public static void eventWidgetState() {
        try {
            MineRely.sensorsTrack("widget_state", new JSONObject().put("is_add", SPHelper.getInstance().getBoolean("widget_added", false)));
        } catch (JSONException e) {
        }
    }

    public static boolean isSupportWidget() {
        return android.os.Build.VERSION.SDK_INT >= 26 && android.appwidget.AppWidgetManager
                .getInstance(com.torbedor.iReader.app.APP.getAppContext()).isRequestPinAppWidgetSupported();
    }

    public static boolean curHasAddWidget() {
        return SPHelper.getInstance().getBoolean("widget_added", false);
    }

    /** When the widget guide of this scene may show again (0: any time). */
    public static long getNextShowTime(String scene) {
        return SPHelper.getInstance().getLong("widget_guide_next_time_" + scene, 0L);
    }

    public static boolean isOverNextShowTime(String scene) {
        return System.currentTimeMillis() >= getNextShowTime(scene);
    }

    /** The widget guide tactic the server last sent (JSON kept in SP), or null. */
    public static com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic getTactic() {
        String json = SPHelper.getInstance().getString("widget_guide_tactic", "");
        return json.isEmpty() ? null : com.alibaba.fastjson.JSON.parseObject(json, com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic.class);
    }
}
