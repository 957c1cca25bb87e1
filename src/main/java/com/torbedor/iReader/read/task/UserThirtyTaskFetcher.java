/*
 * Fetches the current user's thirty-day sign-in task from the server and hands a parsed
 * ThirtyTaskData to a ThirtyTaskCallback. fetch builds a signed query from the user name, appends
 * the source value, and sends it through PluginRely.getUrlString. While a request is in flight,
 * the requesting flag makes further fetch calls return silently. A reply with code 0 and a body is
 * copied field by field into ThirtyTaskData; when signType is 1 and the task is not finished, a
 * future deadline is saved to SPHelperTemp and, on day one or earlier, the welfare tab tip is
 * cleared. A network error, a non-zero code, a missing body or a JSON error all yield
 * onResult(false, null).
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.EventReporter;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import signer.ParamSignerHelper;

/**
 * 用户三十天签到任务
 */
public class UserThirtyTaskFetcher {

    public static final String TAG = "UserThirtyTask_Fetcher";

    /**
     * Receives the outcome of fetch: result is true only together with a non-null data, and false
     * only with null data.
     */
    public interface ThirtyTaskCallback {
        void onResult(boolean result, ThirtyTaskData data);
    }

    /**
     * Set at the start of fetch and cleared only when the listener sees event 0 or 5. While it is
     * set, fetch returns without sending a request or calling the callback.
     */
    private boolean requesting;

    /**
     * Posts the callback through IreaderApplication.post rather than calling it directly, so
     * onResult runs later, not inside the HTTP listener. A null callback means nothing is posted.
     */
    private void notifyResult(final boolean result, final ThirtyTaskData data, final ThirtyTaskCallback callback) {
        if (callback != null) {
            IreaderApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result, data);
                    }
                }
            });
        }
    }

    /**
     * statusParam is appended as the source query value exactly as given, with no encoding.
     */
    public void fetch(String statusParam, final ThirtyTaskCallback callback) {
        if (requesting) {
            return;
        }
        requesting = true;

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);

        // The signed query covers only usr and the sign params. source is appended afterwards as
        // is, so it is not part of what buildSignParams signs.
        String url = URL.URL_THIRTY_GIFT_INFO + ParamSignerHelper.buildSignParams(params, "usr") + "&source=" + statusParam;

        // The same final URL is used for the request and for the error report in case 0.
        final String finalUrl = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, finalUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... params) {
                // Only events 0 (failure) and 5 (success) are handled; any other event value
                // leaves requesting unchanged.
                switch (event) {
                    // 请求失败
                    case 0: {
                        requesting = false;
                        notifyResult(false, null, callback);
                        // The error report carries the request URL and String.valueOf(obj), so a
                        // null obj is logged as "null".
                        EventReporter.reportEvent("EVENT_ON_ERROR", "task_new_usr_thirtydays", finalUrl, null, String.valueOf(obj));
                        break;
                    }
                    // 请求成功
                    case 5: {
                        requesting = false;
                        String jsonRes = String.valueOf(obj);
                        try {
                            JSONObject json = new JSONObject(jsonRes);
                            // A reply without "code" defaults to -1, which fails the check below
                            // and leads to the failure callback.
                            int code = json.optInt("code", -1);
                            String msg = json.optString("msg");
                            if (code == 0) {
                                JSONObject bodyJson = json.optJSONObject("body");
                                if (bodyJson != null) {
                                    ThirtyTaskData data = new ThirtyTaskData();
                                    // optDouble returns NaN for a missing key, so a reply without
                                    // amount or monthAmount yields NaN here; missing int fields
                                    // become 0 and missing strings become empty.
                                    data.amount = (float) bodyJson.optDouble("amount");
                                    data.monthAmount = (float) bodyJson.optDouble("monthAmount");
                                    data.url = bodyJson.optString("url");
                                    data.status = bodyJson.optInt("status");
                                    data.chapterEndShowLimit = bodyJson.optInt("chapterEndShowLimit");
                                    data.days = bodyJson.optInt("days");
                                    data.showType = bodyJson.optInt("showType");
                                    data.withdrawType = bodyJson.optInt("withdrawType");
                                    data.chapterEndDayReadTime = bodyJson.optInt("chapterEndDayReadTime");
                                    // The server's "signType" field is stored as taskType; a value
                                    // of 1 selects the deadline handling below.
                                    data.taskType = bodyJson.optInt("signType");
                                    data.formatAmount = bodyJson.optString("formatAmount");

                                    boolean isLt = data.taskType == 1;

                                    if (isLt && !data.isFinished()) {
                                        // A missing deadline_time reads as 0, which never passes
                                        // the newEndTime > serverTime check, so nothing is stored.
                                        long newEndTime = bodyJson.optLong("deadline_time");

                                        long serverTime = PluginRely.getServerTimeOrPhoneTime();
                                        LOG.D(TAG, "服务端返回拉活任务有效期时间戳:" + newEndTime + ": " + DATE.getDateYMDHMS(newEndTime)
                                                + "\n" + " 当前时间是：" + DATE.getDateYMDHMS(serverTime));
                                        // Only a deadline strictly later than the server (or
                                        // phone) time is saved; an equal or past value leaves the
                                        // stored deadline untouched.
                                        if (newEndTime > serverTime) {
                                            //刷新拉活任务的结束时间
                                            SPHelperTemp sp = SPHelperTemp.getInstance();
                                            sp.setLong("sp_key_improveactiveusr_task_deadline_time", newEndTime);
                                            // days of 0, which is also what a missing field gives,
                                            // counts as the first day here as well as 1.
                                            if (data.days <= 1) {
                                                // 拉活任务首日---清空本地的福利tab提示
                                                LOG.D(TAG, "拉活任务首日，清空本地的福利tab提示");
                                                MainTabConfig.clearWelfareTabTip();
                                            }
                                        }
                                    }

                                    notifyResult(true, data, callback);
                                    // Returning here skips the failure notification below, so the
                                    // callback fires exactly once per reply.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            // ignore
                        }
                        // Reached when code is not 0, when body is missing, or when the reply is
                        // not valid JSON.
                        notifyResult(false, null, callback);
                        break;
                    }
                }
            }
        }, null);
    }
}
