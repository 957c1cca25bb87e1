package com.torbedor.iReader.adThird;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/** What the ad-SDK start-up holders share: each start-up result goes to analytics as "ad_sdk_init". */
public class AdPlatformHolderBase {

    protected static void reportInitSuc(String platform) {
        report(platform, true, "");
    }

    /** code: "0" when the app did not let the SDK start (no consent, platform held back), else the SDK's own code. */
    protected static void reportInitFail(String code, String platform) {
        report(platform, false, code);
    }

    private static void report(String platform, boolean success, String code) {
        LOG.I("ad_sdk_init", platform + (success ? " success" : " fail " + code));
        try {
            MineRely.sensorsTrack("ad_sdk_init", new JSONObject().put("ad_platform", platform).put("is_success", success).put("error_code", code));
        } catch (JSONException e) {
        }
    }
}
