/*
 * Turns splash-ad events into AdReporter.send calls named bid_success, bid_fail, show, click,
 * close and result. The arguments are passed in a different order from these methods' own: page
 * id, then platform and style, then unit, media id and request id. Only the two load events carry
 * a code and a price type; every other event passes null for both. The "WithPrice" variants attach
 * the prices object, and the plain ones attach null.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;

import com.galtedor.adsdk.ext.model.AdReportParams;

import org.json.JSONObject;

/** Splash-ad events, sent like AdReporter's; the page id goes as source, the media id as extra. */
public class ReportUtil {

    /**
     * Builds the prices object sent with an event, or returns null, in which case the event goes
     * out without prices.
     */
    private static JSONObject prices(AdReportParams p) {
        // A null params object gives no prices rather than an object full of zeros.
        if (p == null) {
            return null;
        }
        try {
            // Nine fields are put under short keys; for example, a settlePrice of 120 goes out as
            // "settle":120. The priceType field is not among them, because load events pass it as
            // a separate argument.
            return new JSONObject().put("real", p.realPrice).put("min", p.minPrice).put("settle", p.settlePrice)
                    .put("bid", p.bidPrice).put("discounted", p.discountedPrice).put("filter", p.filterPrice)
                    .put("base", p.basePrice).put("fixed", p.fixedPrice).put("discount", p.discountLevel);
        } catch (Exception e) {
            // If building the JSON fails, no prices are sent; the event itself is still reported.
            return null;
        }
    }

    public static void trackLoadSuccess(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId, int code, int priceType, AdReportParams p) {
        AdReporter.send("bid_success", adType, pageId, platform, style, unit, mediaId, requestId, code, priceType, prices(p));
    }

    public static void trackLoadFail(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId, int code, int priceType, AdReportParams p) {
        AdReporter.send("bid_fail", adType, pageId, platform, style, unit, mediaId, requestId, code, priceType, prices(p));
    }

    public static void trackShowWithPrice(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId, AdReportParams p) {
        AdReporter.send("show", adType, pageId, platform, style, unit, mediaId, requestId, null, null, prices(p));
    }

    public static void trackClickWithPrice(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId, AdReportParams p) {
        AdReporter.send("click", adType, pageId, platform, style, unit, mediaId, requestId, null, null, prices(p));
    }

    public static void trackClick(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId) {
        AdReporter.send("click", adType, pageId, platform, style, unit, mediaId, requestId, null, null, null);
    }

    public static void trackClose(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId) {
        AdReporter.send("close", adType, pageId, platform, style, unit, mediaId, requestId, null, null, null);
    }

    public static void trackResultWithPrice(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId, AdReportParams p) {
        AdReporter.send("result", adType, pageId, platform, style, unit, mediaId, requestId, null, null, prices(p));
    }

    public static void trackResult(Context c, int adType, String unit, int style, int platform, String pageId, String mediaId, String requestId) {
        AdReporter.send("result", adType, pageId, platform, style, unit, mediaId, requestId, null, null, null);
    }
}
