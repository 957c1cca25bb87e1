/*
 * Drives Share.onShare for the QQ targets under Robolectric, with the QQ open id and the presence
 * of the QQ package as the two conditions. Without an open id the share stops at a toast and never
 * reaches the callback. With one, a missing package gives status 2, and an installed one receives
 * a text intent.
 */
package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QqShareTest {

    private final MessageReqLink link = new MessageReqLink("书", "内容", "摘要", "pos", "link", "https://example.invalid/b", null);

    @Test
    public void withoutQqLoginFailsAndShareReportsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> got = new AtomicReference<>();
        Share.getInstance().onShare(activity, ShareEnum.QQ, link, (req, status, msg) -> got.set(status + ":" + msg));
        // The toast is posted to the main looper, so it is only visible after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, got.get());
        // Same activity, now with a QQ open id, so the failure moves on to the package check.
        ThirdAuthorHelper.setOpenId("qq", "openid1");
        Share.getInstance().onShare(activity, ShareEnum.QQ_ZONE, link, (req, status, msg) -> got.set(status + ":" + msg));
        assertEquals("2:QQ未安装", got.get());
    }

    @Test
    public void installedQqGetsTheLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the package with the shadow package manager so the share sees QQ as installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        ThirdAuthorHelper.setOpenId("qq", "openid1");
        AtomicReference<String> got = new AtomicReference<>();
        Share.getInstance().onShare(activity, ShareEnum.QQ, link, (req, status, msg) -> got.set(status + ":" + msg));
        assertEquals("0:", got.get());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text is the title, a space and the link URL.
        assertEquals("书 https://example.invalid/b", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
