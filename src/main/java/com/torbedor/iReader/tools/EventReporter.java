/*
 * Puts the four fields into one JSON object and passes it with the event name to
 * AdStatistics.track.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.adThird.AdStatistics;

import org.json.JSONException;
import org.json.JSONObject;

/** A failed request or other app event, sent as one analytics event. */
public class EventReporter {

    public static void reportEvent(String event, String task, String url, String code, String msg) {
        JSONObject properties = new JSONObject();
        try {
            // With Android's JSONObject, a null value removes the key instead of storing it.
            properties.put("task", task);
            properties.put("url", url);
            properties.put("code", code);
            properties.put("msg", msg);
        } catch (JSONException e) {
            LOG.e(e);
        }
        AdStatistics.track(event, properties);
    }
}
