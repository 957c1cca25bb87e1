/*
 * Builds API URLs from a server base held in a system property, and posts parameter maps as JSON
 * with OkHttp asynchronously. Results go through RequestSender.deliver, so a callback hears them
 * on the main thread, followed by after.
 */
package network;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** The SDK's API: URLs under the server setting, and JSON posts of parameter maps. */
public class ApiClient {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static String getUrl(Context context, String key) {
        // Context is not read. A key of "config?module=feed" gives the base plus
        // "/ap/api/config?module=feed", and a built-in default base is used when the property is
        // unset.
        return System.getProperty("ireader.server", "https://placeholder.invalid") + "/ap/api/" + key;
    }

    /** bypassCache asks any cache between here and the server to pass the request on. */
    public static void post(Context context, String url, boolean bypassCache, Map<String, Object> params, final HttpCallback<String> callback) {
        Request.Builder b = new Request.Builder().url(url)
                .post(RequestBody.create(new JSONObject(params).toString(), JSON));
        if (bypassCache) b.header("Cache-Control", "no-cache");
        // before runs synchronously on the calling thread ahead of the enqueue, not through the
        // main handler.
        if (callback != null) callback.before();
        client.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RequestSender.deliver(callback, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    // The body is read even on failure. A non-2xx answer reports only its status
                    // code, such as "500", and an empty body counts as success with "".
                    RequestSender.deliver(callback, r.isSuccessful() ? body : null, r.isSuccessful() ? null : String.valueOf(r.code()));
                } catch (IOException e) {
                    RequestSender.deliver(callback, null, e.toString());
                }
            }
        });
    }
}
