/*
 * Reports a reward video ad's bidding result to the Baidu ad object. Each method packs the price,
 * the current time in Unix seconds and a fixed bid_t of 3 into an insertion-ordered map, then
 * passes it to biddingSuccess or biddingFail. Any Throwable is swallowed, so a reporting failure
 * never reaches the caller.
 */
package com.galtedor.adsdk.ext.bidding;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.galtedor.adsdk.ext.util.AdLog;

import java.util.LinkedHashMap;

public class BiddingReporter {
    public static void reportWin(RewardVideoAd ad,int ecpm){
        if(ad==null){
            return;
        }
        LinkedHashMap<String, Object> extra = null;
        try {
            extra = new LinkedHashMap<String, Object>();
            extra.put("ecpm", ecpm);
            extra.put("ad_time", System.currentTimeMillis()/1000);
            extra.put("bid_t", 3);
            // The second argument is always null here, and any exception from this call ends the
            // method silently.
            ad.biddingSuccess(extra, null);
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * 上报对百度竞败信息
     *
     * @param ad               百度广告对象
     * @param winLossNoticeVal 竞败类型，为1时上报原因203，否则上报202
     * @param price            上报的ecpm
     */
    public  static void reportLoss(RewardVideoAd ad, int winLossNoticeVal, int price) {
        String reason = "202";
        if (winLossNoticeVal == 1) {
            reason = "203";
        }
        LinkedHashMap<String, Object> extra = null;
        try {
            extra = new LinkedHashMap<String, Object>();
            extra.put("ecpm", price);
            extra.put("ad_time", System.currentTimeMillis() / 1000);
            extra.put("bid_t", 3);
            extra.put("reason", reason);
            // There is no null check above, so a null ad throws here and the empty catch swallows
            // it; the log line below runs only after a successful call.
            ad.biddingFail(extra, null);
            AdLog.log("galtedor_NAI", "bd native sendLossNotification");
        } catch (Throwable e) {
        }
    }
}
