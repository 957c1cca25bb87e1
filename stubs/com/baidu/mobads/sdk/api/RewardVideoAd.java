/* Stand-in for the Baidu ad SDK's reward video ad (com.baidu.mobads.sdk.api.RewardVideoAd): bid results are only logged. */
package com.baidu.mobads.sdk.api;

import android.util.Log;

import java.util.LinkedHashMap;

public class RewardVideoAd {

    public void biddingSuccess(LinkedHashMap<String, Object> info, Object listener) {
        Log.i("BaiduStandIn", "bidding success " + info);
    }

    public void biddingFail(LinkedHashMap<String, Object> info, Object listener) {
        Log.i("BaiduStandIn", "bidding fail " + info);
    }
}
