/*
 * Turns the HTTP events of a chapter-unlock request into calls on a
 * VideoUnlockManager.RewardCallback, posted to the UI thread. VideoUnlockManager.requestUnlock
 * creates one listener per request and attaches it to the channel. The channel then reports either
 * a connection error (type 0) or a response body (type 5). A body with code 0 goes to
 * UnlockSuccessRunnable, which is handed this listener, and every failure path becomes onFail.
 */
package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

class UnlockHttpListener implements HttpEventListener {

    /**
     * Package-visible, as is rewardNum, so UnlockSuccessRunnable, which receives this listener,
     * can reach them. May be null, and every failure branch here checks it before calling.
     */
    final VideoUnlockManager.RewardCallback callback;
    final int rewardNum;

    UnlockHttpListener(VideoUnlockManager.RewardCallback callback, int rewardNum) {
        this.callback = callback;
        this.rewardNum = rewardNum;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int eventType, Object Param) {
        switch (eventType) {
            // connection error
            case 0:
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, "");
                        }
                    }
                });
                break;
            // response data received
            case 5:
                String returnStr = (String) Param;
                // An empty body is logged as the word null, and it is logged before any parsing is
                // tried.
                VideoUnlockManager.logUnlockInfo("解锁章节返回数据:" + (MathUtil.isEmpty(returnStr) ? null : returnStr));
                if (!MathUtil.isEmpty(returnStr)) {
                    try {
                        JSONObject jo = new JSONObject(returnStr);
                        // optInt yields 0 when the key is absent, so a body such as {"msg":"x"}
                        // takes the success branch, while {"code":3,"msg":"x"} ends in onFail(3,
                        // "x").
                        final int code = jo.optInt("code");
                        final String msg = jo.optString("msg");
                        if (code == 0) {
                            PluginRely.runOnUiThread(new UnlockSuccessRunnable(this));
                        } else {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFail(code, msg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, such as an HTML error page, lands here and is
                        // reported as onFail(-1, "").
                        LOG.e(e);
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(-1, "");
                                }
                            }
                        });
                    }
                } else {
                    // An empty or null body is also reported as onFail(-1, ""), the same values
                    // used for connection errors.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, "");
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
