/*
 * Reads install attribution for this app from the Huawei app market's content provider and reports
 * it as a statistics event. reportTrack is the entry point and only proceeds for channels listed
 * in the hw_shangdian_channel string. It calls queryAttribution, which fills the static fields
 * once per process from the cursor row and the trackId JSON. Those fields are then packed into one
 * event, together with a track_from label chosen by which fields are present.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 通过华为应用市场的 ContentProvider 查询归因数据。
 */

public class HuaweiTrackHelper {

    private static final String APP_MARKET_URI = "content://com.huawei.appmarket.commondata/item/5";
    /**
     * Column indices into the returned cursor row: 1 is click time, 2 install finish time, 3
     * download start time and 4 the attribution JSON string.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;
    private static final String TAG = "HwTrack";

    /**
     * Guards queryAttribution so the provider is hit at most once per process; later reportTrack
     * calls reuse the static fields below.
     */
    private static boolean queried = false;
    private static String clickTime;
    private static String installFinishTime;
    private static String startDownloadTime;
    private static String trackId;
    private static String trackChannel;
    private static String callback;
    private static String taskId;
    private static String subTaskId;
    private static String rtaId;

    private static void queryAttribution() {
        if (queried) {
            return;
        }

        // Set before querying, so a query that throws or returns nothing is not retried, and later
        // calls reuse whatever fields were filled.
        queried = true;

        Context context = APP.getAppContext();

        Uri uri = Uri.parse(APP_MARKET_URI);

        String packageName = context.getPackageName();
        LOG.I(TAG, "通过华为应用市场查询归因信息，当前App包名为：" + packageName
                +"，渠道号：" + Device.channelId);

        Cursor c = null;
        try {
            // The package name is the only selection argument; projection, selection and sort
            // order are left null.
            c = context.getContentResolver().query(uri, null, null, new String[]{packageName}, null);
            if (c != null) {

                c.moveToFirst();

                // More than four columns means index 4 exists; when fewer columns come back, all
                // four time and track fields stay null.
                if(c.getColumnCount() > TYPE_FOUR){
                    clickTime = c.getString(TYPE_ONE);
                    LOG.I(TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);
                    installFinishTime = c.getString(TYPE_TWO);
                    LOG.I(TAG, "当前APP安装完成的时间（秒）" + installFinishTime);
                    startDownloadTime = c.getString(TYPE_THREE);
                    LOG.I(TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);
                    trackId = c.getString(TYPE_FOUR);
                    LOG.I(TAG, "当前APP付费推广的归因信息：" + trackId);
                }else {
                    LOG.D(TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            }else {
                LOG.D(TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        }catch (Exception e){
            LOG.E(TAG, "华为应用市场归因查询异常", e);
        }finally {
            if (c != null) {
                c.close();
            }
        }

        // Only trackId is parsed. optString gives "" for a missing key, so a trackId without
        // callback leaves callback as "" rather than null.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                //归因解析
                JSONObject json = new JSONObject(trackId);
                // 渠道
                trackChannel = json.optString("channel");
                LOG.I(TAG, "归因信息解析，渠道：" + trackChannel);
                // 回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）
                callback = json.optString("callback");
                LOG.I(TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）：" + callback);
                // 任务ID
                taskId = json.optString("taskid");
                LOG.I(TAG, "归因信息解析，任务ID：" + taskId);
                // 子任务ID
                subTaskId = json.optString("subTaskId");
                LOG.I(TAG, "归因信息解析，子任务ID：" + subTaskId);
                // RTAID
                rtaId = json.optString("RTAID");
                LOG.I(TAG, "归因信息解析，RTAID：" + rtaId);
            }catch (Exception e){
                LOG.E(TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(TAG, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

    public static void reportTrack() {
        // Substring check, so the current channelId only has to appear somewhere in the configured
        // string; a non-matching channel skips both the query and the report.
        if (! APP.getString(R.string.hw_shangdian_channel).contains(Device.channelId)) {
            LOG.I(TAG, "非华为渠道，不通过华为应用市场查询归因信息，华为渠道：" + APP.getString(R.string.hw_shangdian_channel)
                    +"，当前渠道：" + Device.channelId);
            return;
        }

        queryAttribution();

        //上报归因信息
        try {
            JSONObject j = new JSONObject();
            // JSONObject.put with a null value removes the key, so fields the query never filled
            // are absent from the event.
            j.put("click_time", clickTime);
            j.put("install_finish_time", installFinishTime);
            j.put("start_download_time", startDownloadTime);
            j.put("track_id", trackId);
            j.put("track_channel", trackChannel);
            // Example: empty trackId and empty startDownloadTime give threeJump; empty trackId
            // with startDownloadTime "120" gives nature; any non-empty trackId gives toufang
            // whatever the times are.
            if (TextUtils.isEmpty(trackId)) {
                if (TextUtils.isEmpty(startDownloadTime)) {
                    j.put("track_from", "threeJump");//第三方跳转
                }else {
                    j.put("track_from", "nature");//华为自然量
                }
            }else {
                j.put("track_from", "toufang");//付费推广量
            }
            AdStatistics.track("HwMarketTrack", j);
        }catch (Exception e){
        }
    }
}
