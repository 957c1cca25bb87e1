/*
 * Fetches the gold earned for a reading session and reports it once on the UI thread. Success
 * needs event 5 with a String reply whose JSON has code 0 and a body object; every other outcome,
 * parse errors included, reports false with gold and duration 0.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * After reading: the server tells the gold earned for the time read,
 * {"code":0,"body":{"gold":n,"duration":minutes}}.
 */
public class GoldRewardFetcher {

    public interface RewardCallback {
        void onResult(boolean success, int gold, int duration);
    }

    private final RewardCallback mCallback;

    public GoldRewardFetcher(RewardCallback callback) {
        mCallback = callback;
    }

    /** readTime: seconds read; goldBefore: the user's gold when the book was opened. */
    public void request(int readTime, int goldBefore) {
        String url = URL.appendURLParam(URL.URL_GOLD_REWARD + "readTime=" + readTime + "&gold=" + goldBefore);
        PluginRely.getUrlString(false, url, (event, data, extras) -> {
            JSONObject body = null;
            if (event == 5 && data instanceof String) {
                try {
                    JSONObject o = new JSONObject((String) data);
                    // A missing code reads as -1, so it fails like any nonzero code; optJSONObject
                    // gives null when body is absent or not an object, so success needs both.
                    body = o.optInt("code", -1) == 0 ? o.optJSONObject("body") : null;
                } catch (Exception e) {
                }
            }
            final JSONObject b = body;
            PluginRely.runOnUiThread(() -> mCallback.onResult(b != null, b == null ? 0 : b.optInt("gold"), b == null ? 0 : b.optInt("duration")));
        }, null);
    }
}
