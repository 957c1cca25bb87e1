/*
 * Runs the update flow from the version check to the installer against a MockWebServer. The server
 * returns the APK body for paths that start with /apk and the update JSON for every other path.
 * setUp points the app at the server and makes the activity current. It also registers a
 * FileProvider so the downloaded file can be handed to the installer, and it clears updateClicked.
 * Each test calls check to serve a body and wait for the ZYDialog, clicks through the dialog, then
 * reads the started install Intent from the shadow application.
 */
package com.torbedor.iReader.core.softUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateManagerTest {
    private MockWebServer server;
    private Activity activity;
    /**
     * Both fields are volatile because the dispatcher reads them on the server's thread while
     * tests write them on the test thread.
     */
    private volatile String info;
    private volatile MockResponse apk = new MockResponse().setBody("APK");

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return r.getPath().startsWith("/apk") ? apk : new MockResponse().setBody(info);
            }
        });
        server.start();
        // The app builds its request URLs from this property.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        ProviderInfo p = new ProviderInfo();
        p.authority = activity.getPackageName() + ".fileprovider";
        p.name = FileProvider.class.getName();
        p.packageName = activity.getPackageName();
        p.metaData = new Bundle();
        // FileProvider reads its path config from this meta-data key, and building a content URI
        // for the APK depends on it.
        p.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.mh_file_paths);
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(p);
        // A static flag, so it is reset to keep a click from an earlier test from carrying over.
        SoftUpdateManager.updateClicked = false;
        // FileProvider keeps each authority's roots; each test has its own data folder
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 600 times at 25 ms, about 15 s, idling the main looper each round so results
     * posted from background threads get run. The final assert makes a timeout fail.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private ZYDialog check(String body) throws Exception {
        // Wraps the body in the response envelope with code 0.
        info = "{\"code\":0,\"body\":" + body + "}";
        SoftUpdateManager.checkUpdateOnLaunch();
        await(() -> ShadowDialog.getLatestDialog() instanceof ZYDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ZYDialog) ShadowDialog.getLatestDialog();
    }

    private Intent installIntent() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateShowsChangesThenDownloadsAndInstalls() throws Exception {
        // The content has three entries, one of them empty; the list shows 2, so the empty line is
        // dropped and "更快" lands at index 1.
        ZYDialog d = check("{\"version\":25166257,\"title\":\"新版本\",\"content\":[\"修复问题\",\"\",\"更快\"],\"url\":\"/apk\"}");
        ListView list = d.getRootView().findViewById(R.id.soft_update_listViewId);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("更快", list.getAdapter().getItem(1));
        d.getRootView().findViewById(R.id.soft_update_submit).performClick();
        assertFalse(d.isShowing());
        // The download runs off the main thread, so the test waits for STATE_DONE before reading
        // the install intent.
        await(() -> SoftUpdateManager.getDownloadState(activity) == SoftUpdateManager.STATE_DONE);
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateShowsProgressRetryAndExitsOnClose() throws Exception {
        // The APK path answers 500, so every download attempt fails.
        apk = new MockResponse().setResponseCode(500);
        ZYDialog d = check("{\"version\":25166257,\"title\":\"t\",\"content\":[\"a\"],\"url\":\"/apk\",\"force\":true}");
        View close = d.getRootView().findViewById(R.id.dialog_public_top_bar_title_close);
        TextView submit = d.getRootView().findViewById(R.id.soft_update_submit);
        // With force set, the download starts without a click, and its failure shows as retry text
        // on the submit button.
        await(() -> "文件下载失败，点击重试".contentEquals(submit.getText()));
        submit.performClick();
        // Retrying keeps a forced dialog open and hides close while the download runs; close
        // reappears once the retry fails.
        assertTrue(d.isShowing());
        assertEquals(View.GONE, close.getVisibility());
        await(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // Closing a forced update finishes the activity and kills the process.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void silentUpdateOffersInstallOncePerDay() throws Exception {
        ZYDialog d = check("{\"version\":25166257,\"title\":\"静默\",\"content\":[\"x\",\"y\"],\"url\":\"/apk\",\"silent\":true}");
        // In silent mode the same id is a TextView that holds the content joined by newlines, not
        // a list.
        assertEquals("x\ny", ((TextView) d.getRootView().findViewById(R.id.soft_update_listViewId)).getText().toString());
        assertFalse(SoftUpdateTracker.needUpdate());
        d.getRootView().findViewById(R.id.Id_update_agree).performClick();
        assertFalse(d.isShowing());
        // There is no wait for a download here: the install intent exists as soon as agree is
        // clicked, so the silent path showed its dialog with the APK already fetched.
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
        assertFalse(SoftUpdateTracker.isUpdating());
    }
}
