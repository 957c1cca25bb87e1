/*
 * Receives the result of a Douyin open-platform authorization and forwards it to
 * ThirdAuthResultHandler. onCreate builds a DouYinOpenApi and hands it the launching intent. The
 * API then calls onResp with a response, or onErrorIntent for an intent it cannot read; both pass
 * their result on and finish the activity. The other lifecycle methods only add ActivityAgent
 * trace calls around the superclass call, and getTrackProperties names the screen for analytics.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.thirdAuthor.ThirdAuthResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler, ScreenAutoTracker {

    DouYinOpenApi douYinApi;

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // If building the JSON throws, the exception is swallowed and the method returns null
        // instead of the properties.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", "抖音授权页");
            properties.put("$title", "抖音授权页");
            return properties;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        douYinApi = DouYinOpenApiFactory.create(this);
        // When the factory returns null no callback runs, so this code does not finish the
        // activity.
        if (douYinApi != null) {
            douYinApi.handleIntent(getIntent(), this);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", false);
    }

    /**
     * Requests are ignored and, unlike the other two callbacks, do not finish the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // finish follows straight after the handoff, so the activity lives for one result only.
        ThirdAuthResultHandler.onAuthResult(baseResp);
        finish();
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // Passes null as the result, so ThirdAuthResultHandler gets null for an unreadable intent
        // instead of a BaseResp.
        ThirdAuthResultHandler.onAuthResult(null);
        finish();
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
