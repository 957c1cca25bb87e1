/*
 * Turns an APRequest's URL, headers, method and body into an OkHttp call and runs it
 * asynchronously. Every outcome goes through deliver, which posts to one main-looper Handler. get
 * and ApiClient.post share this path, so a listener sees success or error, then after, on the main
 * thread.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;
import com.ap.android.trunk.sdk.core.utils.http.request.SimpleGetRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Runs an APRequest on OkHttp and hands its parsed result to the request's listener. */
public class RequestSender {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void get(String url, HttpCallback<String> callback) {
        send(new SimpleGetRequest(url, callback));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(final APRequest request) {
        final HttpCallback listener = request.getVolleyListener();
        Request http;
        try {
            Request.Builder b = new Request.Builder().url(request.getUrl());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
            byte[] body = request.getBody();
            // OkHttp needs a body for POST, so a null body becomes empty bytes; other methods get
            // null, which OkHttp requires for GET.
            b.method(request.getMethod().getVerb(), request.getMethod() == APRequest.Method.POST
                    ? RequestBody.create(body == null ? new byte[0] : body, request.getContentType()) : null);
            http = b.build();
        } catch (Exception e) {
            // A request that cannot be built reports its error without before being called.
            deliver(listener, null, e.toString());
            return;
        }
        // before goes through the same main handler as deliver, so it runs ahead of the result.
        if (listener != null) main.post(listener::before);
        // The derived client shares the base client's pool and dispatcher but limits the whole
        // call. A getTimeout of 15000 caps it at 15 s, and 0 means no limit.
        OkHttpClient c = client.newBuilder().callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS).build();
        c.newCall(http).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        deliver(listener, null, String.valueOf(r.code()));
                        return;
                    }
                    APRequest.ParsedResponse parsed = request.parseResponse(r);
                    // String.valueOf keeps the error non-null even when getError is null, so
                    // deliver still takes the error branch.
                    deliver(listener, parsed.isSuccess() ? parsed.getResponse() : null,
                            parsed.isSuccess() ? null : String.valueOf(parsed.getError()));
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(final HttpCallback listener, final Object response, final String error) {
        if (listener == null) return;
        main.post(() -> {
            // A null error selects success even when response is null, and after follows whichever
            // one ran.
            if (error == null) listener.success(response); else listener.error(error);
            listener.after();
        });
    }
}
