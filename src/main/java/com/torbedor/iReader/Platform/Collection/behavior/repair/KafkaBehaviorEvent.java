/*
 * Builds the JSON body of one behavior event from four parts: a topic, a local timestamp, a block
 * of account and device fields, and the caller's own key/value map. buildEventJson puts these
 * together, and toJsonString serializes that result. Each builder catches its own JSONException
 * and returns whatever it had filled in by then, so callers always receive an object and never an
 * exception.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KafkaBehaviorEvent extends BehaviorEvent {

    private String topic;

    private Map<String, String> params;

    /**
     * Keeps the caller's map reference as given, so changes made to that map before the JSON is
     * built show up in the event.
     */
    public KafkaBehaviorEvent(String eventCode, String topic, Map<String, String> params) {
        super(eventCode);
        this.topic = topic;
        this.params = params;
    }

    /**
     * Defaults the event code to "kafka" for callers that only supply a topic and parameters.
     */
    public KafkaBehaviorEvent(String topic, Map<String, String> params) {
        this("kafka", topic, params);
    }

    @Override
    public String toJsonString() {
        return buildEventJson().toString();
    }

    /**
     * A null or empty map yields {}. Entries with an empty key or a null value are dropped, so
     * {"a":"1","":"x","b":null} becomes {"a":"1"}.
     */
    private JSONObject buildParams() {
        JSONObject json = new JSONObject();
        try {
            if (params != null && !params.isEmpty()) {

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                        continue;
                    }

                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return json;
    }


    /**
     * If any put fails, the later keys are skipped and the partly filled object is still returned.
     */
    private JSONObject buildPublicParams() {
        JSONObject json = new JSONObject();
        try {
            // 公共参数
            json.put("user_id", Account.getInstance().getUserName());
            json.put("device_id", AdSwitchManager.getDeviceId(BEvent.getAppContext()));
            json.put("inner_version", AdSwitchManager.getInnerVersion(BEvent.getAppContext()));
            json.put("version_code", String.valueOf(25166256));
            json.put("channel_id", Device.CHANNEL_ID);
            json.put("app_platform", "501656");
            json.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            json.put("app_package", DeviceInfor.getApkPackageName());
            json.put("sim_num", AdSwitchManager.getSimNum(BEvent.getAppContext()));
            json.put("sim_type", AdSwitchManager.getSimType(BEvent.getAppContext()));
            json.put("screen_size", AdSwitchManager.getScreenSize(BEvent.getAppContext()));
            json.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            json.put("oper_sys_rom", DeviceInfor.getRomId());
            // String concatenation stores the network type as text rather than in its original
            // type.
            json.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }

        return json;

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    JSONObject buildEventJson() {
        // A new formatter is made on each call, using the default time zone and locale, so the
        // time has seconds precision in device-local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            // With Android's JSONObject, putting a null topic removes the key, so a null topic
            // leaves "topic" out of the output.
            json.put("topic", topic);
            json.put("time", time);
            json.put("public_params", buildPublicParams());
            json.put("params", buildParams());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return json;
    }
}
