/*
 * Collects one ad entrance event's properties as string pairs in a single JSON object. A new
 * builder comes from createEventBuild, and each setter puts one key through put. Setting the same
 * key again replaces the earlier value.
 */
package com.torbedor.iReader.module.idriver.ad;

import org.json.JSONException;
import org.json.JSONObject;

/** The properties of one ad entrance event. */
public class EventBuild {

    final JSONObject json = new JSONObject();

    public static EventBuild createEventBuild() {
        return new EventBuild();
    }

    public void set_scene(String scene) {
        put("scene", scene);
    }

    public void set_entrance(String entrance) {
        put("entrance", entrance);
    }

    public void set_reward_type(String type) {
        put("reward_type", type);
    }

    public void set_style1(String style) {
        put("style1", style);
    }

    /**
     * A null value removes the key instead of storing it. A JSONException is swallowed, so a
     * failed put just leaves that key out.
     */
    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
