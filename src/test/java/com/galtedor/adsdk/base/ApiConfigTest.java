/*
 * Tests how ApiConfig builds ad requests and picks server URLs, plus how platform names are chosen
 * and the clipboard trigger. The request test parses the JSON body and checks the pos, media and
 * device sections. The URL test sets the "ireader.server" system property, and tearDown clears it
 * so later tests see no override. The last test covers AdPlatformUtils naming and ClipTrigger
 * firing only once.
 */
package com.galtedor.adsdk.base;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.oaid.OaidManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("ireader.server");
    }

    @Test
    public void adRequestCarriesPosMediaDeviceAndEncryptedIds() throws Exception {
        // An OAID is saved before the request is built, so the device section reports oaid_source
        // 1.
        OaidManager.getInstance().saveOaid(app, "oaid-1");
        JSONObject body = new JSONObject(ApiConfig.getInstance().buildFullRequest(app, "1001", "42", "pa", "pp", 5, 3, "book"));

        assertEquals(GaltedorSDK.getVersion(), body.getString("sdk_version"));
        // Compared as a serialized string, so field order matters as well as values. Pos id "42"
        // becomes the number 42, the size is 1280x720, and ad_count 3 and query "book" come from
        // the last two arguments.
        assertEquals("{\"id\":42,\"width\":1280,\"height\":720,\"ad_count\":3,\"query\":\"book\"}", body.getJSONObject("pos").toString());
        assertEquals(app.getPackageName(), body.getJSONObject("media").getString("app_bundle_id"));
        assertEquals("android", body.getJSONObject("device").getString("os"));
        assertEquals(1, body.getJSONObject("device").getInt("oaid_source"));
        // The did field does not carry the raw OAID, yet the stored OAID can still be read back
        // unchanged.
        assertFalse(body.getString("did").contains("oaid-1"));
        assertEquals("oaid-1", OaidManager.getInstance().getOaid(app));
        assertEquals("pp", body.getString("platform_pos_id"));
        // With buildRequest and the non-numeric pos id "x", the pos object has no id key at all.
        assertFalse(new JSONObject(ApiConfig.getInstance().buildRequest(app, "1001", "x", "pa", "pp", 5, 3)).getJSONObject("pos").has("id"));
    }

    @Test
    public void urlsFollowTheServerSettingAndTheSandboxSwitch() {
        System.setProperty("ireader.server", "http://127.0.0.1:9");
        // A new ApiConfig is built after the property is set, rather than using the shared
        // instance, and both its URL and the static appinfo URL use the property's host.
        ApiConfig api = new ApiConfig();
        assertEquals("http://127.0.0.1:9/sdk/v3.4", api.getSdkUrl());
        assertEquals("http://127.0.0.1:9/sdk/appinfo?app_id=7", ApiConfig.buildAppInfoUrl("7"));
        // Environment 1 selects the sandbox host, and isProduction turns false. Environment 0 goes
        // back to the configured server.
        api.switchEnvironment(1);
        assertFalse(api.isProduction());
        assertTrue(api.getSdkUrl().startsWith("https://sandbox."));
        api.switchEnvironment(0);
        assertEquals("http://127.0.0.1:9/sdk/v3.4", api.getSdkUrl());
    }

    @Test
    public void platformComesFromThePlatformIdAndClipsOnlyOnce() {
        SdkAdData ad = new SdkAdData(app);
        ad.setTemplateType(1);
        // With app id "14", template type 1 names the platform "ks", while type 0 names it "fl".
        ad.setAppId("14");
        ad.setAppName("Some App");
        assertEquals("ks", AdPlatformUtils.getAdPlatformName(ad));
        ad.setTemplateType(0);
        assertEquals("fl", AdPlatformUtils.getAdPlatformName(ad));

        ClipTrigger clip = new ClipTrigger();
        clip.requestEnabled = true;
        // With requestEnabled set, the first request puts a clip on the clipboard.
        clip.onRequest(app);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.hasPrimaryClip());
        cm.clearPrimaryClip();
        // After the clip is cleared, a second request on the same ClipTrigger leaves the clipboard
        // empty, so it fires only once per instance.
        clip.onRequest(app);
        assertFalse(cm.hasPrimaryClip());
    }
}
