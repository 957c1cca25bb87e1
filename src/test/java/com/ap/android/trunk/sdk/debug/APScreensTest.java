/*
 * Tests three SDK screens under Robolectric. They are the debug broadcast receiver that overrides
 * per-slot ad platform lists along with the ongoing debug notification, the permission activity
 * that requests two permissions and then finishes, and the proxy activity that opens a URL and
 * then finishes. Broadcasts are delivered by idling the main looper, and started activities are
 * read back from Robolectric shadows.
 */
package com.ap.android.trunk.sdk.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.PermissionAct;
import com.ap.android.trunk.sdk.extra.APExtraProxyActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreUtils.initContext(app);
        // Cleared before each test because the receiver test expects it to start empty and checks
        // it after each broadcast.
        APBaseAD.i.clear();
    }

    private void broadcast(String uri) {
        // The action is the package name and the data URI carries the command; idling the main
        // looper lets the registered receiver run.
        app.sendBroadcast(new Intent(app.getPackageName(), Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugReceiverOverridesAdPlatformsAndNotificationOpensDebugPage() {
        DebugUtils.registerAdDebugReceiver();
        // A modify URI sets the list for one slot: "splash/ks,gdt" becomes ["ks", "gdt"] under
        // "splash".
        broadcast("modify://splash/ks,gdt");
        broadcast("modify://banner/csj");
        assertEquals(Arrays.asList("ks", "gdt"), APBaseAD.i.get("splash"));
        broadcast("modify://clear/splash");
        // A clear with a slot removes only that slot, so "banner" stays.
        assertNull(APBaseAD.i.get("splash"));
        assertNotNull(APBaseAD.i.get("banner"));
        broadcast("modify://clear");
        // A clear with no slot empties everything.
        assertTrue(APBaseAD.i.isEmpty());

        DebugUtils.showDebugNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(DebugUtils.DEBUG_NOTIFICATION_ID);
        assertEquals("测试模式", n.extras.getString(Notification.EXTRA_TITLE));
        // The debug notification is ongoing, so the user can't swipe it away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification opens the core debug activity.
        assertEquals("com.ap.android.trunk.sdk.debug.activity.APCoreDebugActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void permissionActAsksThenFinishes() {
        PermissionAct.start(app);
        // start launches PermissionAct, and its intent is captured so Robolectric can build that
        // activity from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionAct act = Robolectric.buildActivity(PermissionAct.class, started).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(req.requestedPermissions));
        assertFalse(act.isFinishing());
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The activity finishes once any result arrives, here one permission granted and one
        // denied.
        assertTrue(act.isFinishing());
    }

    @Test
    public void extraProxyOpensUriAndFinishes() {
        // The proxy reads the target URL and a clear-task choice from these extras.
        Intent in = new Intent(app, APExtraProxyActivity.class).putExtra(APExtraProxyActivity.EXTRA_URL, "https://x.invalid/a")
                .putExtra(APExtraProxyActivity.EXTRA_CLEAR_TASK, false);
        APExtraProxyActivity act = Robolectric.buildActivity(APExtraProxyActivity.class, in).setup().get();
        Intent out = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://x.invalid/a", out.getDataString());
        // The outgoing ACTION_VIEW intent is not excluded from recents.
        assertEquals(0, out.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(act.isFinishing());

        // Without a URL extra nothing is started, yet the activity still finishes.
        APExtraProxyActivity empty = Robolectric.buildActivity(APExtraProxyActivity.class,
                new Intent(app, APExtraProxyActivity.class)).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }
}
