/*
 * Reads the tracking config JSON from the "ap_config" preferences once, in from, and answers each
 * setting from that parsed object, with a fixed default when the setting is missing. A null object
 * stands for no usable config.
 */
package tracking;

import android.content.Context;
import android.text.TextUtils;

import network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking module's config ("TrackingConfig"), as stored in the SDK's preferences when it was
 * fetched: {enable, interval (s), max_size, codes}.
 */
public class TrackConfig {
    public static final String SP_NAME = "ap_config";
    public static final String KEY = "TrackingConfig";
    private final Context context;
    private final JSONObject json;

    private TrackConfig(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    public static TrackConfig from(Context context) {
        String s = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY, "");
        JSONObject json = null;
        try {
            // A missing, empty or unparsable value leaves json null, so isEnabled is false, the
            // interval is 60 and the max size is 50.
            json = TextUtils.isEmpty(s) ? null : new JSONObject(s);
        } catch (Exception ignored) {
        }
        return new TrackConfig(context, json);
    }

    public boolean isNotEmpty() {
        return json != null && json.length() > 0;
    }

    public boolean isEnabled() {
        return json != null && json.optBoolean("enable");
    }

    public int getInterval() {
        return json == null ? 60 : json.optInt("interval", 60);
    }

    public int getMaxSize() {
        return json == null ? 50 : json.optInt("max_size", 50);
    }

    public List<Integer> getAllowedCodes() {
        JSONArray codes = json == null ? null : json.optJSONArray("codes");
        // Null means the config names no codes, which is not the same as an empty list; entries
        // that cannot be read as an int become 0.
        if (codes == null) return null;
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) list.add(codes.optInt(i));
        return list;
    }

    public String getReportUrl() {
        return ApiClient.getUrl(context, "track");
    }
}
