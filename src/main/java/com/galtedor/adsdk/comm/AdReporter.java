/*
 * Sends ad lifecycle events to one report endpoint: each public method picks an event name and
 * whether prices are attached, then calls send, which builds a JSON body and posts it with a
 * shared OkHttp client on the work executor. prices flattens an AdReportParams into short keys for
 * that body. Calls return at once; the HTTP result is only logged.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;

import com.galtedor.adsdk.base.ApiConfig;
import com.galtedor.adsdk.comm.executor.AppExecutors;
import com.galtedor.adsdk.ext.model.AdReportParams;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Reward-ad events (bid, show, click, expose, win) posted as JSON to the report URL. */
public class AdReporter {
    /**
     * One client for every report, so all posts share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts {event, ad_type, source, platform, style, unit, extra, req_id, code?, price_type?, prices?} on the work pool. */
    static void send(String event, int adType, String source, int platform, int style, String unit, String extra,
                     String requestId, Integer code, Integer priceType, JSONObject prices) {
        // Errors while building the body or request, such as a JSONException from put, are logged
        // as not sent and nothing is queued.
        try {
            // Android's JSONObject.put with a null value removes the key, so code, price_type and
            // prices are left out of the body whenever they are null, as for show or click events.
            JSONObject body = new JSONObject().put("event", event).put("ad_type", adType).put("source", source)
                    .put("platform", platform).put("style", style).put("unit", unit).put("extra", extra)
                    .put("req_id", requestId).put("code", code).put("price_type", priceType).put("prices", prices);
            // The report URL is read from ApiConfig on each call, so a change there applies to the
            // next event.
            final Request request = new Request.Builder().url(ApiConfig.getInstance().getReportUrl())
                    .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
            // Only the network call runs on the worker; the request is complete before it is
            // queued.
            AppExecutors.getWorkExecutor().execute(() -> {
                // Try-with-resources closes the response and its body whatever the outcome; any
                // status code, error codes included, is only logged at debug level.
                try (Response r = client.newCall(request).execute()) {
                    Logger.debug("MhReport", event + " " + r.code());
                } catch (Exception e) {
                    Logger.warn("MhReport", event + " failed " + e);
                }
            });
        } catch (Exception e) {
            Logger.warn("MhReport", event + " not sent " + e);
        }
    }

    /**
     * Returns null when there are no params or a price cannot be put, so the event is then sent
     * without a prices key.
     */
    private static JSONObject prices(AdReportParams p) {
        if (p == null) {
            return null;
        }
        try {
            return new JSONObject().put("ecpm", p.ecpm).put("report", p.reportPrice).put("settle", p.settlePrice)
                    .put("sdk_ecpm", p.sdkEcpm).put("discounted", p.discountedEcpm).put("floor", p.floorPrice)
                    .put("fallback", p.fallbackPrice).put("fixed", p.fixedPrice).put("discount", p.discount);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The two bid events are the only ones that send code and price_type.
     */
    public static void reportBidSuccess(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId, int code, int priceType, AdReportParams p) {
        send("bid_success", adType, source, platform, style, unit, extra, requestId, code, priceType, prices(p));
    }

    public static void reportBidFail(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId, int code, int priceType, AdReportParams p) {
        send("bid_fail", adType, source, platform, style, unit, extra, requestId, code, priceType, prices(p));
    }

    public static void reportShowWithPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId, AdReportParams p) {
        send("show", adType, source, platform, style, unit, extra, requestId, null, null, prices(p));
    }

    public static void reportShowNoPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId) {
        send("show", adType, source, platform, style, unit, extra, requestId, null, null, null);
    }

    public static void reportClickWithPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId, AdReportParams p) {
        send("click", adType, source, platform, style, unit, extra, requestId, null, null, prices(p));
    }

    public static void reportClickNoPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId) {
        send("click", adType, source, platform, style, unit, extra, requestId, null, null, null);
    }

    public static void reportClick(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId) {
        send("click", adType, source, platform, style, unit, extra, requestId, null, null, null);
    }

    public static void reportExpose(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId) {
        send("expose", adType, source, platform, style, unit, extra, requestId, null, null, null);
    }

    public static void reportWinWithPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId, AdReportParams p) {
        send("win", adType, source, platform, style, unit, extra, requestId, null, null, prices(p));
    }

    public static void reportWinNoPrice(Context c, int adType, String source, int platform, int style, String unit, String extra, String requestId) {
        send("win", adType, source, platform, style, unit, extra, requestId, null, null, null);
    }
}
