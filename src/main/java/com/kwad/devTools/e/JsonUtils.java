/*
 * Puts a key into a JSONObject and drops the JSONException that put can throw, for example on a
 * NaN double. In that case the key is simply missing.
 */
package com.kwad.devTools.e;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void putValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
