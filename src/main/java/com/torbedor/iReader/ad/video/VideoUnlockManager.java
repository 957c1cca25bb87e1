/*
 * Builds and sends the two rewarded-video requests: the chapter unlock, whose outcome
 * UnlockHttpListener returns through RewardCallback, and the reward-click report, whose outcome is
 * only shown as a toast. Both put the user name, the signing parameters from AccountRequest and
 * the reward fields into a map. Each turns that map into a query string appended to a fixed
 * endpoint, adds the common parameters with PluginRely.appendURLParam, and issues a GET over a new
 * HttpChannel. Neither request is sent without a usable network.
 */
package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUnlockManager {

    public static void requestUnlock(String id, int rewardNum, String playPosition, RewardCallback callback) {
        // Returns without calling the callback, so a caller waiting on onSuccess or onFail gets
        // neither while offline.
        if (NetworkUtil.isNetworkInvalid()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(map);
        // rewardType is fixed at 1 for unlocks, whereas reportRewardClick takes it from its
        // caller.
        map.put("rewardType", String.valueOf(1));
        map.put("id", id);
        map.put("rewardNum", String.valueOf(rewardNum));
        map.put("rewardPosition", playPosition);

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new UnlockHttpListener(callback, rewardNum));
        String url = URL.URL_VIDEO_UNLOCK + Util.getSortedParamStr(map);
        url = PluginRely.appendURLParam(url);
        logUnlock("解锁章节url:" + url);
        ch.getUrlString(url);
    }

    /**
     * Package-visible bridge so UnlockHttpListener logs under the same unlock_more tag as the
     * request URL.
     */
    static void logUnlockInfo(String msg){
        logUnlock(msg);
    }

    private static void logUnlock(String msg){
        LOG.I("unlock_more", msg);
    }

    /**
     * An instance method, unlike requestUnlock. rewardNum arrives as a string and is spliced
     * unchanged into the success toast between its two fixed parts, so "2" appears there as 2.
     */
    public void reportRewardClick(int rewardType, String rewardNum, String rewardPosition) {
        if (NetworkUtil.isNetworkInvalid()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(map);
        map.put("rewardType", rewardType + "");
        map.put("rewardNum", rewardNum);
        map.put("rewardPosition", rewardPosition);

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object Param) {
                // 5: response data received
                if (eventType == 5) {
                    String returnStr = (String) Param;
                    LOG.I("GZGZ_VIDEO", "激励视频点击奖励上报返回数据:" + (MathUtil.isEmpty(returnStr) ? null : returnStr));
                    if (!MathUtil.isEmpty(returnStr)) {
                        try {
                            JSONObject jo = new JSONObject(returnStr);
                            int code = jo.optInt("code");
                            String msg = jo.optString("msg");
                            if (code == 0) {
                                PluginRely.zyShowToast("奖励成功,多解锁" + rewardNum + "章");
                            } else {
                                // A non-zero code shows the server's msg, which optString turns
                                // into an empty string when missing; parse failures are only
                                // logged and show no toast.
                                PluginRely.zyShowToast(msg);
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        });
        String url = URL.URL_VIDEO_CLICK + Util.getSortedParamStr(map);
        url = PluginRely.appendURLParam(url);
        LOG.I("GZGZ_VIDEO", "激励视频点击奖励上报url=" + url);
        ch.getUrlString(url);
    }

    /**
     * UnlockHttpListener reports connection errors, empty bodies and unparsable bodies as
     * onFail(-1, ""), and server rejections with the server's own code and msg.
     */
    public interface RewardCallback {
        /**
         * 奖励成功
         */
        void onSuccess(int rewardNum);

        /**
         * 奖励失败
         *
         * @param code 失败响应码
         * @param msg  失败提示信息
         */
        void onFail(int code, String msg);
    }
}
