/*
 * Sends requests through one shared OkHttpClient with a 15 s connect timeout and a 20 s read
 * timeout. getUrlString and postUrlBytes build a request and hand it to send. send enqueues it and
 * keeps the Call so cancel can stop it. The callbacks pass the response's Date header to
 * Util.setServerTime and report through deliver, which drops every event after cancel.
 */
package com.torbedor.net;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request at a time to the app server. A path URL goes to the server the setting
 * "ireader.server" names. The listener hears event 5 with the body of a 2xx answer, or event 0 with
 * the reason of a failure, on the network thread; a cancelled request sends nothing.
 */
public class HttpChannel implements HttpEvent {

    public static final int EVENT_ERROR = 0;
    public static final int EVENT_RESPONSE = 5;

    /**
     * The client is static and shared by all channels, so they share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");

    private HttpEventListener mListener;
    private Call mCall;
    private volatile boolean mCancelled;

    public void setOnHttpEventListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void getUrlString(String url) {
        // A GET is never retried.
        send(new Request.Builder().url(resolve(url)).build(), 0);
    }

    /** POSTs the form bytes; retry is how many more times a failed send is tried. */
    public void postUrlBytes(String url, byte[] data, int type, int retry) {
        // A null payload is sent as an empty form body.
        RequestBody body = RequestBody.create(data == null ? new byte[0] : data, FORM);
        send(new Request.Builder().url(resolve(url)).post(body).build(), retry);
    }

    @Override
    public void cancel() {
        // The flag is set before the Call is cancelled, so a callback already running drops its
        // result in deliver.
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private static String resolve(String url) {
        // "/book/list" becomes URL.getServer() + "/book/list"; a full URL is kept as it is.
        return url.startsWith("/") ? URL.getServer() + url : url;
    }

    private void send(Request request, int retry) {
        // Each send clears the flag, so a cancel affects only requests started before the next
        // send. A retry after cancel is stopped before it reaches this point.
        mCancelled = false;
        Call call;
        try {
            // If creating the call fails, the error event is delivered right away on the calling
            // thread rather than the network thread.
            call = sClient.newCall(request);
        } catch (Exception e) {
            deliver(EVENT_ERROR, String.valueOf(e));
            return;
        }
        // Only the latest Call is kept, and a retry replaces it, so cancel always reaches the
        // attempt in flight.
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A Call stopped by cancel reports nothing at all.
                if (c.isCanceled()) {
                    return;
                }
                // The same Request is resent, so retry 2 means up to three attempts. Only
                // transport failures are retried, not HTTP error codes.
                if (retry > 0 && !mCancelled) {
                    send(request, retry - 1);
                } else {
                    deliver(EVENT_ERROR, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // try-with-resources closes the response and its body on every path.
                try (Response r = response) {
                    // The server time is taken from every answer, including error statuses.
                    Date date = r.headers().getDate("Date");
                    if (date != null) {
                        Util.setServerTime(date.getTime());
                    }
                    if (r.isSuccessful()) {
                        // string() reads the whole body into memory. An IOException while reading
                        // becomes an error event below.
                        deliver(EVENT_RESPONSE, r.body().string());
                    } else {
                        deliver(EVENT_ERROR, "HTTP " + r.code());
                    }
                } catch (IOException e) {
                    deliver(EVENT_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void deliver(int what, Object message) {
        // The listener is read once, so the check and the call use the same one even if another
        // thread swaps it.
        HttpEventListener l = mListener;
        if (l != null && !mCancelled) {
            l.onHttpEvent(this, what, message);
        }
    }
}
