/*
 * Tests for two screens: the install-permission activity and the web dialog activity. Each test
 * calls the screen's static launcher, takes the started intent from the application shadow, and
 * builds the activity from that intent so its extras reach the screen. The install test follows
 * the settings round trip to the install intent. The web test checks which links the WebView keeps
 * and which it hands to another app.
 */
package com.galtedor.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installScreenSendsToSettingsThenInstalls() {
        // Launching with an APK path only starts the activity; the intent built here carries the
        // path into the activity created on the next lines.
        MhInstallActivity.skipMhInstallActivity(app, "/data/x.apk");
        Intent start = shadowOf(app).getNextStartedActivity();
        MhInstallActivity a = Robolectric.buildActivity(MhInstallActivity.class, start).setup().get();

        // The OK button asks for the unknown-sources setting for this app's own package, using
        // startActivityForResult.
        a.findViewById(R.id.mh_ok).performClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Handing RESULT_OK back makes the activity start the ACTION_VIEW install intent for the
        // APK path it was given, then finish.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("x.apk"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void webDialogLoadsPagesAndHandsOtherLinksOn() {
        WebViewDialogActivity.launch(app, "https://127.0.0.1/privacy", "Privacy");
        WebViewDialogActivity a = Robolectric.buildActivity(WebViewDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Privacy", ((TextView) a.findViewById(R.id.mh_dialog_title)).getText().toString());
        // The WebView is not in the layout; it is added as the first child of the container, which
        // is why it is fetched with getChildAt(0).
        WebView web = (WebView) ((RelativeLayout) a.findViewById(R.id.webView_contain)).getChildAt(0);
        assertEquals("https://127.0.0.1/privacy", shadowOf(web).getLastLoadedUrl());

        // http links return false, so the WebView loads them itself. A market: link returns true,
        // so it is intercepted.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        // No app can handle the market link yet, so intercepting it starts nothing and the screen
        // stays open.
        assertFalse(a.isFinishing());

        // Once a resolver is registered for the market intent, the same link starts that activity
        // with the link as its data, and the screen finishes.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.market";
        ri.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")), ri);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }
}
