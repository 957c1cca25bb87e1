/*
 * Collects tracking records into local storage and uploads them in batches on a repeating timer.
 * saveTrack is the write path: on a background task it drops the record if storage already holds
 * the configured maximum or the code is not in the allow list, and otherwise stores type, code,
 * timestamp and a JSON payload. After config is fetched, stuffAfterConfigFetched starts
 * TrackLauncher and queues the first MSG_REPORT on the static main-looper handler. Each MSG_REPORT
 * runs reportSavedData, which takes and clears every stored record, posts them, and queues the
 * next MSG_REPORT, so the cycle keeps itself going. A failed upload writes the batch back to
 * storage for the next round.
 */
package com.ap.android.trunk.sdk.core.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APFuncModule;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import tracking.TrackConfig;
import tracking.TrackLauncher;
import tracking.TrackRecord;
import tracking.TrackStorage;

import helpers.JsonUtils;
import helpers.MapUtils;
import helpers.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 数据追踪及上报module，功能所属模块
 */
public class APTrack extends APFuncModule {

    public static final String TAG = "APTrack";

    /**
     * Converts the config interval, given in seconds, into the milliseconds
     * sendEmptyMessageDelayed expects; an interval of 60 becomes a 60000 ms delay.
     */
    public static final int MS_PER_SECOND = 1000;// 1 second
    /**
     * The only message id ReportHandler acts on; init removes any pending copy before it replaces
     * the module instance.
     */
    public static final int MSG_REPORT = 101;
    /**
     * Created when the class is loaded, so APCore.o() must already return a context at that point,
     * because the constructor reads its main looper.
     */
    public static ReportHandler handler = new ReportHandler();
    public static APTrack instance;
    /**
     * Wall-clock time in ms of the last init call that was accepted; init compares against it to
     * reject rapid repeats.
     */
    public static long lastInitTime;

    public APTrack(Context ctx) {
        super(ctx, "", "", false);
    }

    @Override
    public void stuffInConstructor() {
    }

    @Override
    public void activityOnResume(Activity ctx) {

    }

    @Override
    public void activityOnPause(Activity ctx) {

    }

    @Override
    public String getModuleConfigType() {
        return "TrackingConfig";
    }

    /**
     * Runs on the main looper, so the report chain starts on the UI thread and reportSavedData
     * moves the storage work to a background task.
     */
    public static class ReportHandler extends Handler {
        public ReportHandler() {
            super(APCore.o().getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REPORT) {
                LogUtils.v(TAG, "receive report msg, start report now.");
                // Exceptions are caught so they do not reach the main looper; the next report is
                // queued only inside reportSavedData's callbacks, so a throw here leaves nothing
                // queued.
                try {
                    triggerReport();
                } catch (Exception e) {
                    LogUtils.w(TAG, "", e);
                }
            }
        }
    }

    public static ReportHandler getHandler() {
        return handler;
    }

    public static void triggerReport() {
        reportSavedData();
    }

    public static void reportSavedData() {
        LogUtils.i(TAG, "reporting...");

        // The URL is read once on the calling thread, so this batch is sent to the URL configured
        // at trigger time.
        final String url = TrackConfig.from(APCore.o()).getReportUrl();
        AsyncTask<Void, Void, List<TrackRecord>> task = new AsyncTask<Void, Void, List<TrackRecord>>() {

            @Override
            public List<TrackRecord> doInBackground(Void... params) {
                // Records are read and then removed from storage, so from here the batch exists
                // only in this list until the upload either succeeds or reportFailure saves it
                // back.
                List<TrackRecord> list = TrackStorage.getRecords(APCore.o());
                TrackStorage.clear(APCore.o());
                return list;
            }

            @Override
            public void onPostExecute(List<TrackRecord> list) {
                super.onPostExecute(list);
                // Config is read again on the main thread only to get the interval for the next
                // report.
                final TrackConfig config = TrackConfig.from(APCore.o());
                // With nothing stored, no request is made; the next report is queued directly
                // because after() would not run.
                if (list == null || list.size() == 0) {
                    LogUtils.i(TAG, "no data need to be reported,finish");
                    getHandler().sendEmptyMessageDelayed(MSG_REPORT, config.getInterval() * MS_PER_SECOND);
                    LogUtils.i(TAG, "track interval：" + config.getInterval());
                    return;
                }

                LogUtils.i(TAG, "waiting to be reported data size: " + list.size());
                List<Map<String, Object>> dataList = new ArrayList<>();
                // Each record becomes a map with type, code and ts, plus a payload map holding
                // empty tag and msg and an info object parsed from the stored payload JSON.
                for (final TrackRecord r : list) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", r.getType());
                    map.put("code", r.getCode());
                    map.put("ts", r.getTimestamp());
                    // If the stored payload is not valid JSON, the record is still sent, but
                    // without a payload key.
                    try {
                        map.put("payload", MapUtils.buildMap(
                                new String[]{
                                        "tag", "msg", "info"
                                },
                                new Object[]{
                                        "", "", new JSONObject(r.getPayload())
                                }
                        ));
                    } catch (JSONException e) {
                        LogUtils.w(TAG, "", e);
                    }
                    dataList.add(map);
                }

                // The request body has the form {"trackings": [record maps...]}.
                Map<String, Object> params = new HashMap<>();
                params.put("trackings", dataList);

                CoreUtils.postRequest(APCore.o(), url, true, params, new HttpCallback() {
                    @Override
                    public void error(String code) {
                        reportFailure(code);
                    }

                    @Override
                    public void success(Object resp) {
                        handleResponse((String) resp);
                    }

                    // Only a JSON body whose "code" is 200 counts as success; any other code or a
                    // body that is not JSON sends the batch to reportFailure.
                    public void handleResponse(String resp) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            int respCode = JsonUtils.getInt(jsonObject, "code");
                            if (respCode == 200) {
                                LogUtils.i(TAG, "report success.");
                                return;
                            }

                            reportFailure("server response code not equal 200");
                        } catch (JSONException e) {
                            reportFailure("server response msg not json format");
                        }
                    }

                    @Override
                    public void before() {

                    }

                    // Queues the next report whatever the outcome, using the interval read before
                    // the request.
                    @Override
                    public void after() {
                        getHandler().sendEmptyMessageDelayed(MSG_REPORT, config.getInterval() * MS_PER_SECOND);
                    }

                    @Override
                    public void cancel() {

                    }

                    // Writes the whole batch back on a background task so it is retried in the
                    // next cycle; saveRecords does not apply the maxSize check that saveTrack
                    // uses.
                    private void reportFailure(String msg) {
                        LogUtils.i(TAG, "track report failed:" + msg);
                        ThreadUtils.execute(new AsyncTask<Void, Void, Integer>() {
                            @SuppressLint("WrongThread")
                            @Override
                            public Integer doInBackground(Void... voids) {
                                LogUtils.i(TAG, "resave report failed track data: " + list.size());
                                TrackStorage.saveRecords(APCore.o(), list);
                                LogUtils.i(TAG, "data need to " +
                                        "be reported after resave: " + TrackStorage.getRecords(APCore.o()).size());
                                return 1;
                            }

                            @Override
                            public void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                            }
                        }, new Void[0]);
                    }
                });
            }
        };

        ThreadUtils.execute(task, new Void[0]);
    }

    /**
     * Calls within 1000 ms of the last accepted init are ignored. For example, with lastInitTime
     * 10000, a call at 10600 returns early and a call at 11001 proceeds. A clock that moved
     * backwards (now < lastInitTime) is always accepted.
     */
    public static void init(Context ctx) {
        long now = System.currentTimeMillis();
        if ((now >= lastInitTime) && (now - lastInitTime <= 1000)) {
            LogUtils.v(TAG, "APTrack module init frequently in a very short period, ignore ...");
            return;
        }

        // Removing the pending report stops the old instance's timer from running alongside the
        // one the new instance starts once its config arrives.
        if (instance != null) {
            getHandler().removeMessages(MSG_REPORT);
            instance = null;
        }
        lastInitTime = now;
        instance = new APTrack(ctx);
    }

    @Override
    public void stuffAfterConfigFetched() {
        LogUtils.v(TAG, "stuffAfterConfigFetched() : " + APCore.o());

        final TrackConfig config = TrackConfig.from(APCore.o());
        // Tracking starts only when the fetched config has content and is enabled; the first
        // upload runs one interval later.
        if (config.isNotEmpty() && config.isEnabled()) {
            TrackLauncher.start((Application) APCore.o(), config);
            getHandler().sendEmptyMessageDelayed(MSG_REPORT, config.getInterval() * MS_PER_SECOND);
        }
    }

    /**
     * Stores one event for a later upload. It returns at once for a null context or for type
     * "try/catch", so the calls made by CoreUtils.handleExceptions store nothing. All storage work
     * happens on a background task.
     */
    public static void saveTrack(final Context context, final String type, final int code, final Map<String, Object> params, long timestamp) {
        if (context == null) {
            return;
        }

        if (type.equals("try/catch")) {
            return;
        }

        LogUtils.i(TAG, "track data:" + type + "," + code + "," + timestamp);
        final TrackConfig config = TrackConfig.from(context);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Evaluated when the task is created on the caller's thread; with an empty config the
            // cap is 50 records.
            final int maxSize = config.isNotEmpty() ? config.getMaxSize() : 50;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                List<TrackRecord> savedTrackData = null;
                // If storage cannot be read, the stored count is taken as 0, so the record is
                // still considered.
                try {
                    savedTrackData = TrackStorage.getRecords(context);
                } catch (Exception e) {
                    LogUtils.w(TAG, "", e);
                }
                // With maxSize 50 and 50 records already stored, the new record is dropped, not
                // swapped for an older one.
                if ((savedTrackData != null ? savedTrackData.size() : 0) >= maxSize) {
                    LogUtils.i(TAG, "saved track data size exceeds the limited size, ignore it.");
                    return null;
                }

                List<Integer> allowedCodes = config.getAllowedCodes();
                // A null or empty allow list accepts every code; otherwise code is boxed and must
                // appear in the list.
                boolean codeMatched = allowedCodes == null || allowedCodes.size() == 0 || allowedCodes.contains(code);
                if (codeMatched) {
                    TrackRecord record = new TrackRecord();
                    record.setTimestamp(String.valueOf(timestamp));
                    record.setType(type);
                    record.setCode(String.valueOf(code));
                    // The payload starts with appid, channel and token from APCore; caller params
                    // are merged in afterwards, so a caller key with the same name overwrites
                    // these.
                    Map<String, Object> thisParams = CoreUtils.buildParamMap(
                            new String[]{
                                    "appid", "channel", "token"
                            },
                            new Object[]{
                                    APCore.m(), APCore.n(), APCore.p()
                            }
                    );
                    if (params != null && !params.isEmpty()) {
                        thisParams.putAll(params);
                    }
                    // The merged map is stored as a JSON string, which reportSavedData parses back
                    // into the info object at upload time.
                    JSONObject paramsInJson = new JSONObject(thisParams);
                    record.setPayload(paramsInJson.toString());
                    TrackStorage.saveRecord(context, record);
                    LogUtils.i(TAG, "track data save complete.");
                } else {
                    LogUtils.i(TAG, "this track data was rejected to be reported, ignore it.");
                }
                return null;
            }
        };

        ThreadUtils.execute(task, new Void[0]);
    }
}
