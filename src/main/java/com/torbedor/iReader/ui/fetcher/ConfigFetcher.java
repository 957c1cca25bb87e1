/*
 * Requests the remote config URL with the common parameters appended and turns a successful reply
 * into a RemoteConfig. Each call of the request listener ends in either onSuccess or onFail.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import config.RemoteConfig;

/** Fetches the remote config, {"code":0,"body":{...}}; the callback runs on the network thread. */
public class ConfigFetcher {

    public interface FetchCallback {
        void onSuccess(RemoteConfig config);

        void onFail();
    }

    private final FetchCallback mCallback;

    public ConfigFetcher(FetchCallback callback) {
        mCallback = callback;
    }

    public void fetch() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_REMOTE_CONFIG), (event, data, extras) -> {
            JSONObject body = null;
            // Only event 5 with string data is parsed; any other event ends in onFail.
            if (event == 5 && data instanceof String) {
                try {
                    JSONObject o = new JSONObject((String) data);
                    // A code other than 0, a missing code (read as -1) or a missing body object
                    // all leave body null.
                    body = o.optInt("code", -1) == 0 ? o.optJSONObject("body") : null;
                } catch (Exception e) {
                }
            }
            // Malformed JSON was swallowed above, so it also arrives here as a null body and ends
            // in onFail.
            if (body != null) {
                mCallback.onSuccess(new RemoteConfig(body));
            } else {
                mCallback.onFail();
            }
        }, null);
    }
}
