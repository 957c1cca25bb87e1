/*
 * Posts one behavior record to the real-time upload URL on whatever thread runs it. The
 * constructor picks the mode: event mode wraps a KafkaBehaviorEvent's JSON in a one-element array
 * and sends it as form parameters, while raw mode sends a caller-built string as a gzip-compressed
 * form body. Both modes add the user name and signing fields. The result goes to the EventConfig's
 * upload listener, and in event mode an unhandled failure hands the event back to
 * BEvent.postUcEvent.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeEventUploader implements Runnable {

    private KafkaBehaviorEvent event;

    private EventConfig config;

    private String rawData;

    /**
     * Public and mutable, but each constructor sets it, and run() reads it to choose both the
     * payload and the way it is reported.
     */
    public int mode = MODE_EVENT;

    public static final int MODE_EVENT = 1;
    public static final int MODE_RAW = 1 << 1;

    /**
     * A server result code that run() treats the same as success.
     */
    public static final int CODE_ALREADY_RECEIVED = 34102;

    public RealTimeEventUploader(KafkaBehaviorEvent event, EventConfig config) {
        super();
        this.config = config;
        this.event = event;
        this.mode = MODE_EVENT;
    }

    /**
     * A null object gives "[]"; anything else gives a one-element array.
     */
    private String toJsonArray(JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order, e.g. {a:"1
     * 2", b:"x"} becomes "a=1+2&b=x", then returns it as bytes in the same encoding.
     */
    private byte[] encodeForm(Map<String, String> familyParams, final String paramsEncoding)
            throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : familyParams.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * A listener whose onFail returns true takes over the failure. Otherwise, only event mode
     * re-posts the event; raw mode does nothing more.
     */
    protected void notifyFailure() {
        if (config != null && config.getUploadListener() != null) {
            if (config.getUploadListener().onFail()) {
                // 用户处理了
                return;
            }
        }
        if (mode == MODE_EVENT) {
            BEvent.postUcEvent(event);
        }
    }

    /**
     * Only raw mode reports success to the listener; in event mode a successful upload is silent.
     */
    protected void notifySuccess() {
        if (config != null && config.getUploadListener() != null) {
            if (mode == MODE_RAW) {
                config.getUploadListener().onSuccess();
            }
        }
    }

    public RealTimeEventUploader(String rawData, EventConfig config) {
        this.config = config;
        this.rawData = rawData;
        this.mode = MODE_RAW;
    }

    @Override
    public void run() {
        try {
            int networkType = Device.getNetType();

            HttpRequest request = null;

            // The value -1 is treated as no network: no request is sent and the failure path runs
            // right away.
            if (networkType != -1) {
                request = new HttpRequest(1);

                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("user_name", Account.getInstance().getUserName());
                params.put("compress_type", "gzip");

                // In event mode the event must be set; otherwise the exception reaches the outer
                // catch and is only logged.
                params.put("data", mode == MODE_RAW ? rawData : toJsonArray(event.buildEventJson()));
                // This is called after every field is in the map, so the signing step sees the
                // final parameter set.
                AccountRequest.addSignParams(params);
                if (mode == MODE_RAW) {
                    request.setCompressed(true);
                    byte[] postData = encodeForm(params, "UTF-8");
                    byte[] compressData = GzipUtil.compress(postData);
                    request.setPostData(compressData);
                } else {
                    request.setFormParams(params);
                }

                HttpResponse response = request.execute(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);

                // A null response or any HTTP status other than 200 counts as a failure.
                if (response != null && response.responseCode == HttpURLConnection.HTTP_OK) {
                    String result = response.body;

                    JSONObject json = new JSONObject(result);
                    // A body with no "code" field yields -1 and falls into the last branch.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        LOG.D("UserCenter", "post realTime event success ");
                        notifySuccess();
                    } else if (code == CODE_ALREADY_RECEIVED) {
                        LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                        notifySuccess();
                    } else {
                        LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                    }
                } else {
                    LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                    notifyFailure();
                }
            } else {
                // 无网打点失败
                LOG.E("UserCenter", "post realTime event fail because of no network");
                notifyFailure();
            }

        } catch (Exception e) {
            LOG.E("UserCenter", "Exception " + e);
        }
    }

}
