/*
 * Sends the SDK's network calls. It fetches a module's config with a GET through RequestSender and
 * saves the raw answer. It also posts a JSON object through ApiClient without waiting for a
 * result.
 */
package helpers;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;

import network.ApiClient;
import network.HttpCallback;
import network.RequestSender;

import org.json.JSONObject;

public class NetworkUtils {
    public static RequestBuilder createRequest(Context context, String url) {
        return new RequestBuilder(url);
    }

    public static boolean isInitialized(Context context) {
        return APCore.o() != null;
    }

    /** Fetches a module's config and stores it where the module reads it (see TrackConfig). */
    public static void loadConfig(final Context context, final String module, final ConfigCallback callback) {
        RequestSender.get(ApiClient.getUrl(context, "config?module=" + module), new HttpCallback<String>() {
            public void before() { }

            public void success(String response) {
                // The raw response text replaces any earlier config stored under the same module
                // name in the "ap_config" file.
                context.getSharedPreferences("ap_config", Context.MODE_PRIVATE).edit().putString(module, response).apply();
                if (callback != null) callback.onResult(true);
            }

            public void error(String message) {
                // Any failure, including a non-2xx status, reports false, and nothing is stored
                // then.
                if (callback != null) callback.onResult(false);
            }

            public void after() { }

            public void cancel() { }
        });
    }

    /** Posts data and forgets the answer. */
    public static void postJson(Context context, String url, JSONObject data, String tag) {
        try {
            // Conversion errors from toMap are swallowed, and the null callback means no result
            // comes back.
            ApiClient.post(context, url, false, JsonUtils.toMap(data), null);
        } catch (Exception ignored) {
        }
    }
}
