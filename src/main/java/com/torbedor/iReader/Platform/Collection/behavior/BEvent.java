package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

import java.util.Map;

/** The app's behaviour events; a page show goes to analytics with its fields. */
public class BEvent {

    public static void event(String name) {
        MineRely.sensorsTrack(name, new JSONObject());
    }

    public static void event(String name, Map<String, String> params) {
        MineRely.sensorsTrack(name, new JSONObject(params));
    }

    public static void clickEvent(Map<String, String> params, boolean realTime, Object extra) {
        MineRely.sensorsTrack("click", new JSONObject(params));
    }

    public static void showEvent(Map<String, String> params, boolean realTime, Object extra) {
        MineRely.sensorsTrack("show", new JSONObject(params));
    }

    public static android.content.Context getAppContext() {
        return com.torbedor.iReader.app.APP.getAppContext();
    }

    /** A real-time event that could not be sent goes to analytics instead. */
    public static void postUcEvent(com.torbedor.iReader.Platform.Collection.behavior.repair.BehaviorEvent event) {
        try {
            MineRely.sensorsTrack(event.getEventCode(), new JSONObject(event.toJsonString()));
        } catch (org.json.JSONException ignored) {
        }
    }

    /** A push message's action (click, show) with its ids. */
    public static void pushEvent(Map<String, String> params) {
        event("push", params);
    }

    /** params: a query string ("a=1&b=2"). */
    public static void event(String name, String params) {
        Map<String, String> map = new java.util.HashMap<>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        event(name, map);
    }
}
