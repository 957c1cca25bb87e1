/*
 * Drives a DownloadNotifier through a progress report before any breakpoint info exists, then one
 * after a 3 GiB block is attached. It checks both the percentages sent to the listener registered
 * for the URL and the progress bar on the posted notification. Progress stays 0 while no info is
 * known and must reach exactly 50 for byte counts that do not fit in an int.
 */
package com.galtedor.adsdk.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.SpeedCalculator;
import com.galtedor.okdownload.core.breakpoint.BreakpointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadNotifierTest {

    @Test
    public void percentIsZeroBeforeInfoAndRightPastTwoGigabytes() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:1/big.apk";
        AdDownloadManagerTest.Events events = new AdDownloadManagerTest.Events();
        // Progress is read from this listener, so what the notifier reports has to reach the
        // DownloadManager singleton's listener set for this URL.
        DownloadManager.getInstance().addListener(url, events);
        DownloadTask task = new DownloadTask.Builder(url, app.getFilesDir()).a("big.apk").a();
        DownloadNotifier notifier = new DownloadNotifier(app);
        // The notification is created under the task's id; the same id is used later to look it up
        // in the shadow NotificationManager.
        notifier.initNotification(task.b(), url, "Big", null, "big.apk");
        SpeedCalculator speed = new SpeedCalculator(null);

        // These calls come before any breakpoint info exists, and the first expected event is
        // progress 0 even though 5000 bytes are passed.
        notifier.a(task, 5000L, speed);
        // The info is built with the com.liulishuo classes and then wrapped by the local
        // BreakpointInfo constructor in the next call.
        com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = new com.liulishuo.okdownload.core.breakpoint.BreakpointInfo(task.b(), url, app.getFilesDir(), "big.apk");
        // A single block of 3L << 30 = 3,221,225,472 bytes, more than Integer.MAX_VALUE
        // (2,147,483,647).
        info.addBlock(new com.liulishuo.okdownload.core.breakpoint.BlockInfo(0, 3L << 30));
        notifier.a(task, new BreakpointInfo(info), false, new com.galtedor.okdownload.core.listener.assist.Listener4WithSpeedAssistExtend.Listener4SpeedModel(null));
        // 3L << 29 = 1,610,612,736 bytes is exactly half the block, so the expected percent is 50;
        // multiplying this offset by 100 in int arithmetic would overflow.
        notifier.a(task, 3L << 29, speed);

        assertEquals("[progress 0, progress 50]", events.seen.toString());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(task.b());
        // The bar is on a 0 to 100 scale rather than in bytes, so large files still fit in the int
        // extras.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(50, n.extras.getInt(Notification.EXTRA_PROGRESS));
    }
}
