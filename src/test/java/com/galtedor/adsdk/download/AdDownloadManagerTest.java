/*
 * End-to-end Robolectric tests of AdDownloadManager against a local MockWebServer that returns 256
 * KiB for any path, throttled for paths starting with /slow. Each test registers the Events
 * listener on its URL through DownloadManager and starts a download, or sets up an installed or
 * on-disk app. It then polls with waitFor until the expected event names appear, and checks
 * started intents, notifications, the task registry and files on disk. setUp clears the manager's
 * and OkDownloadProvider's stored context through reflection before SDK init runs again, and
 * reports Wi-Fi unless a test switches the network.
 */
package com.galtedor.adsdk.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.galtedor.adsdk.AdDialogActivity;
import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.MhInstallActivity;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * One listener per test; the order in seen mirrors the order of callbacks, which some
     * assertions compare as strings.
     */
    private final Events events = new Events();

    /** Records every event it is handed, by name. */
    static class Events implements MhIDownloadListener {
        final List<String> seen = new ArrayList<>();

        public void onDownloadStart(String url, String m) { seen.add("start"); }
        public void onProgressUpdate(String url, String m, int p) { seen.add("progress " + p); }
        public void onDownloadFinished(String url, String m) { seen.add("finished"); }
        public void onCancel(String url, String r) { seen.add("cancel"); }
        public void onStop(String url, String m) { seen.add("stop"); }
        public void onInstalled(String url, String pkg) { seen.add("installed " + pkg); }
        public void onClickDownload(String url, int id) { seen.add("click " + id); }
        public void onHasBeenDownloadFinish(String url, String m, int id, AdDownloadInfo i) { seen.add("on disk"); }
        public void onDownloadTrace(String url, String m, int id, AdDownloadInfo i) { seen.add("trace"); }
    }

    /**
     * Shared helper, also used by the cache and image tests. It runs up to 500 rounds, and each
     * round advances the main looper by 20 ms so posted and delayed callbacks run, then sleeps 20
     * ms for background threads. After a final idle it asserts, failing with "timed out" if the
     * condition still does not hold.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    /**
     * Replaces the active network with a connected one of the given type, such as Wi-Fi or mobile.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Registers the listener before building the info, so no early event is missed; pkg may be
     * null, as in the mobile test.
     */
    private DownloadInfo2 info(String url, String pkg) {
        DownloadManager.getInstance().addListener(url, events);
        return new DownloadInfo2.Builder().setDownloadLink(url).setTitle("Game").setPkgName(pkg).build();
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Before
    public void setUp() throws Exception {
        // Gives the APK directory 100000 total, free and available blocks in the StatFs shadow, so
        // the directory reports free space.
        org.robolectric.shadows.ShadowStatFs.registerStats(ApkFileUtils.getApkDir(app), 100000, 100000, 100000);
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) {
                // Every reply is 256 KiB of zero bytes with Connection: close.
                MockResponse m = new MockResponse().addHeader("Connection", "close").setBody(new Buffer().write(new byte[256 * 1024]));
                // At 16 KiB per 100 ms, a /slow body takes about 1.6 seconds, which leaves time to
                // press the notification buttons mid-download.
                return r.getPath().startsWith("/slow") ? m.throttleBody(16 * 1024, 100, java.util.concurrent.TimeUnit.MILLISECONDS) : m;
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The singleton keeps its context between tests. Clearing it here and in
        // OkDownloadProvider lets the init below set it again for this test's application.
        Field f = AdDownloadManager.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(AdDownloadManager.getInstance(), null);
        com.liulishuo.okdownload.OkDownloadProvider.context = null;
        GaltedorSDK.getInstance().init(app, "1001", false);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void newTaskDownloadsThenOffersInstall() throws Exception {
        String url = server.url("/game.apk").toString();

        DownloadManager.getInstance().addListener(url, events);
        AdDownloadInfo ad = new AdDownloadInfo(new com.galtedor.adsdk.base.BaseAdData(app) {
            {
                downloadUrl = url;
                appName = "Game";
                packageName = "com.example.game";
                tacking_type = 1;
            }
        });
        ad.setTaskId("t1");
        // A URL with no task and no file on disk gives NEW_TASK.
        assertEquals(AdDownloadManager.DownloadResult.NEW_TASK, AdDownloadManager.getInstance().startDownload(ad.toDownloadConfig()));
        waitFor(() -> events.seen.contains("finished"));

        // The trace event comes before start.
        assertEquals("[trace, start]", events.seen.subList(0, 2).toString());
        assertTrue(events.seen.contains("progress 100"));
        // The file at the expected APK path holds the whole body, 262144 bytes.
        assertEquals(256 * 1024, ApkFileUtils.getApkFile(app, url, "com.example.game").length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The completion notice is posted under the id derived from the URL and names the app in
        // its title.
        Notification done = shadowOf(nm()).getNotification(CacheKeyUtil.idOf(url));
        assertEquals(app.getString(R.string.mh_download_complete_content, "Game"), done.extras.getString(Notification.EXTRA_TITLE));
        // A finished download is no longer listed as a task.
        assertNull(DownloadTaskManager.getInstance().getTask(url));
    }

    @Test
    public void mobileNetworkAsksFirstAndConfirmStarts() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        String url = server.url("/m.apk").toString();

        // On mobile data the download does not start: the result is NO_ELIGIBLE, a confirm
        // activity is launched, and no task exists yet.
        assertEquals(AdDownloadManager.DownloadResult.NO_ELIGIBLE, AdDownloadManager.getInstance().startDownload(info(url, null)));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AdDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertNull(DownloadTaskManager.getInstance().getTask(url));

        ActivityController<AdDialogActivity> c = Robolectric.buildActivity(AdDialogActivity.class, ask).setup();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mh_dialog_4g_content), ((android.widget.TextView) dialog.findViewById(R.id.mh_message_tv)).getText().toString());
        // Confirming in the dialog closes the activity and creates the task, which then downloads
        // to completion.
        dialog.findViewById(R.id.mh_ok).performClick();
        assertTrue(c.get().isFinishing());
        assertNotNull(DownloadTaskManager.getInstance().getTask(url));
        waitFor(() -> events.seen.contains("finished"));
    }

    @Test
    public void installedAppOpensInsteadOfDownloading() {
        // Registers a launcher activity and an installed package, so the package counts as
        // installed and has an entry point.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.have");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.have";
        ri.activityInfo.name = "com.example.have.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.have";
        shadowOf(app.getPackageManager()).installPackage(pi);

        // An installed package gives INSTALLED and starts its launcher activity instead of a
        // download.
        assertEquals(AdDownloadManager.DownloadResult.INSTALLED, AdDownloadManager.getInstance().startDownload(info("http://127.0.0.1:1/h.apk", "com.example.have")));
        assertEquals("com.example.have.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apkOnDiskInstallsOrAsksForThePermission() throws Exception {
        Properties p = new Properties();
        // The Robolectric test config names a real resource APK. Its bytes are copied to the
        // expected APK path, so the file on disk is a real package.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        String url = "http://127.0.0.1:1/disk.apk";
        File apk = ApkFileUtils.getApkFile(app, url, "com.example.disk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(java.nio.file.Files.readAllBytes(new File(p.getProperty("android_resource_apk")).toPath()));
        }

        // Without install permission, a finished APK opens MhInstallActivity with the file path in
        // "extra_path".
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(AdDownloadManager.DownloadResult.DOWNLOAD_FINISH, AdDownloadManager.getInstance().startDownload(info(url, "com.example.disk")));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MhInstallActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(apk.getAbsolutePath(), ask.getStringExtra("extra_path"));

        // With the permission granted, the same call starts the ACTION_VIEW install intent
        // directly.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(AdDownloadManager.DownloadResult.DOWNLOAD_FINISH, AdDownloadManager.getInstance().startDownload(info(url, "com.example.disk")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationButtonsPauseResumeAndCancel() throws Exception {
        String url = server.url("/slow.apk").toString();
        AdDownloadManager.getInstance().startDownload(info(url, "com.example.slow"));
        // The id read from the new task is used both to look up the notification and in the button
        // intents below.
        int id = DownloadTaskManager.getInstance().getTask(url).b();
        waitFor(() -> events.seen.stream().anyMatch(e -> e.startsWith("progress")));
        Notification progress = shadowOf(nm()).getNotification(id);
        // The progress notification carries three action buttons.
        assertEquals(3, progress.actions.length);

        // The button receivers read the URL and id from these two extras.
        Intent button = new Intent().putExtra("download_url", url).putExtra("download_notify_id", id);
        // Pause raises stop. The seen list is cleared so the wait for "start" after resume cannot
        // match the earlier start.
        new NotificationPauseReceiver().onReceive(app, button);
        waitFor(() -> events.seen.contains("stop"));
        events.seen.clear();
        new NotificationReceiver().onReceive(app, button);
        waitFor(() -> events.seen.contains("start"));
        // Cancel raises cancel, removes the task, and removes its notification.
        new NotificationCancelReceiver().onReceive(app, button);
        waitFor(() -> events.seen.contains("cancel"));
        assertNull(DownloadTaskManager.getInstance().getTask(url));
        assertNull(shadowOf(nm()).getNotification(id));
    }

    @Test
    public void installWatcherClearsNoticesAndApk() throws Exception {
        // The singleton keeps registerCount between tests. It is set back to 0 before the receiver
        // is registered for this test's application.
        Field count = DownloadInstallManager.class.getDeclaredField("registerCount");
        count.setAccessible(true);
        count.set(DownloadInstallManager.getInstance(), 0);
        DownloadInstallManager.getInstance().registerInstallReceiver();
        String url = "http://127.0.0.1:1/w.apk";
        File apk = ApkFileUtils.getApkFile(app, url, "com.example.w");
        // An empty file stands in for the downloaded APK; the watcher deletes it on install.
        assertTrue(apk.createNewFile());
        DownloadManager.getInstance().addListener(url, events);
        Notification n = new Notification();
        // Two notices are posted: id 7, passed to addDownloadFinish, and the URL-derived id. Both
        // must be gone after the install.
        nm().notify(7, n);
        nm().notify(CacheKeyUtil.idOf(url), n);
        DownloadInstallManager.getInstance().addDownloadFinish(url, "com.example.w", 7);

        // The package-added broadcast for the recorded package deletes the APK, clears every
        // notice, and sends a single installed event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.w")));
        waitFor(() -> !apk.exists());
        assertEquals("[installed com.example.w]", events.seen.toString());
        assertEquals(0, shadowOf(nm()).size());
    }
}
