/*
 * Checks the game SDK configuration classes with no app configuration and no ad module present.
 * Starting the ad component reports failure code -1, and the getters return defaults. An app id
 * that cannot be decoded leaves every id empty and writes nothing to SharedPreferences. Server
 * options replace the sections they carry, keep the sections they omit, and reset omitted fields
 * inside a section they carry.
 */
package com.ss.union.game.sdk.core.base.config;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ss.union.game.sdk.core.base.component.TTAdComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnionGameConfigTest {

    @Test
    public void adComponentInitWithoutAdModuleReportsFailure() {
        // ConfigManager, then AppIdManager, are started with no app configuration present, so the
        // values asserted below are the fallbacks.
        ConfigManager.init();
        AppIdManager.init();
        List<String> result = new ArrayList<>();
        // The callback keeps only the code, so the result list shows how many callbacks came and
        // with which code.
        TTAdComponent.init((code, message) -> result.add(code + ""));
        // Exactly one callback, with code -1.
        assertEquals("[-1]", result.toString());
        assertEquals("", TTAdComponent.getSDKVersion());
        assertEquals("LG_LOGGER", ConfigManager.AppConfig.loggerPrefix());
        assertTrue(ConfigManager.AppConfig.isOpenNoNetworkWindow());
        assertFalse(ConfigManager.AppConfig.isDebug());
        assertEquals("", AppIdManager.adAppID());
    }

    @Test
    public void undecodableAppIdIsNeitherUsedNorCached() {
        // The value cannot be decoded, so every id getter must return an empty string.
        AppIdManager.syncAppId("not-a-real-secret");
        assertEquals("", AppIdManager.lgAppID());
        assertEquals("", AppIdManager.secretAppId());
        assertTrue(AppIdManager.notDyLogin());
        Context c = RuntimeEnvironment.getApplication();
        // Nothing may be stored under the app-id key, so a bad value is never cached for later
        // runs.
        assertFalse(c.getSharedPreferences(AppIdManager.SP_NAME_FOR_APP_ID, 0).contains(AppIdManager.KEY_APP_ID_IN_SP));
    }

    @Test
    public void serverOptionsOverwriteSectionsTheyCarry() throws Exception {
        ConfigManager.AdConfig.parse(new JSONObject("{\"ad_config\":{\"adn_apps\":[{\"a\":1}],\"bidding_conf\":{\"b\":2}}}"));
        // The second parse carries only bidding_conf, so adn_apps from the first is kept and
        // bidding_conf is replaced.
        ConfigManager.AdConfig.parse(new JSONObject("{\"ad_config\":{\"bidding_conf\":{\"b\":3}}}"));
        assertEquals("[{\"a\":1}]", ConfigManager.AdConfig.getAdnAppsConfig());
        assertEquals("{\"b\":3}", ConfigManager.AdConfig.getClientBiddingConfig());

        GameOptionConfig.GameOption.updateGameOption(new JSONObject(
                "{\"OtherConfig\":{\"enable_catch\":true,\"enable_adn_detect\":false},"
                        + "\"identify_config\":{\"identify_validate_info_h5_url\":\"https://x.invalid/i\"}}"));
        // Only is_distribution is sent, so enable_catch goes back to false and enable_adn_detect
        // back to true, while identify_config is kept because the section is missing.
        GameOptionConfig.GameOption.updateGameOption(new JSONObject("{\"OtherConfig\":{\"is_distribution\":true}}"));
        assertFalse("a missing field goes back to its default", GameOptionConfig.GameOption.OtherConfig.isEnableCatch());
        assertTrue(GameOptionConfig.GameOption.OtherConfig.enableAdnDetect());
        assertTrue(GameOptionConfig.GameOption.OtherConfig.isDistribution());
        assertEquals("a missing section is kept", "https://x.invalid/i", GameOptionConfig.GameOption.IdentifyConfig.infoUrl());
        // A field never sent stays an empty string rather than null.
        assertEquals("", GameOptionConfig.GameOption.IdentifyConfig.protocolUrl());
    }
}
