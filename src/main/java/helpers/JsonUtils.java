/*
 * Turns org.json objects into plain Java maps and lists, recursing through nested objects and
 * arrays.
 */
package helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static int getInt(JSONObject json, String key) throws JSONException {
        // Throws JSONException when the key is missing; org.json also accepts a numeric string, so
        // "5" gives 5.
        return json.getInt(key);
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, convert(json.get(k)));
        }
        return map;
    }

    private static Object convert(Object v) throws JSONException {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(convert(((JSONArray) v).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null, so {"a":[1,{"b":null}]} maps to {a=[1, {b=null}]}.
        return v == JSONObject.NULL ? null : v;
    }
}
