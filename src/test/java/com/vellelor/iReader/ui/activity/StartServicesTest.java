/*
 * Tests what a cold launch starts on the way to the main screen: the update check and when its
 * dialog appears, and when the ad SDKs are initialised. Each test stores the app version and
 * update state in SPHelper, sets the version the mock server will report, and then calls launch().
 * launch() runs WelcomeActivity until it starts ActivityBookShelf and waits until the update reply
 * has been handled. Most tests then build the shelf activity from the returned intent and check
 * for a dialog. The last test instead clicks a tab and checks the ad flags.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.net.HttpChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** What the launch starts for the main screen: the update check (the app's own version), the ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    /**
     * Only used for its package manager, to get the launcher intent, and for its cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started for each test and shut down after it, so every test gets its own
     * port.
     */
    private MockWebServer server;
    /**
     * Volatile because the test thread writes it and the MockWebServer dispatcher thread reads it
     * when building the update reply.
     */
    private volatile int updateVersion;

    @Before
    public void setUp() throws Exception {
        // Puts the launch-related static flags into a cold-start state, so each test's launch sees
        // the same starting point.
        IreaderApplication.isColdStart = true;
        ActivityBookShelf.isStarted = false;
        WelcomeActivity.isActivityPaused = false;
        WelcomeActivity.delayedInitAdSdkCache = null;
        // Records privacy agreement with nothing pending, so the launch is not held on the privacy
        // step.
        PrivacyHelper.saveAgreement();
        PrivacyHelper.setPrivacyPending(false);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Only paths starting with /api/soft/update get a JSON reply, carrying the version
                // this test chose; every other request gets a 404. For example, with updateVersion
                // 25166257 the body contains "version":25166257.
                return r.getPath().startsWith("/api/soft/update") ? new MockResponse().setBody("{\"code\":0,\"body\":{\"version\":"
                        + updateVersion + ",\"title\":\"新版本\",\"content\":[\"更快\"],\"url\":\"/apk\"}}") : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Sends the app's requests to this mock server on the loopback address.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The launch up to the main screen's intent, after the app has taken in the update check's answer. */
    private Intent launch() throws Exception {
        // Starts WelcomeActivity with the real launcher intent, as a tap on the app icon would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent next = null;
        // Runs up to 100 rounds, each moving the main looper 100 ms and then sleeping 10 ms of
        // real time. That gives up to 10 s of looper time for the activity to start its successor.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(a).getNextStartedActivity();
            Thread.sleep(10);
        }
        RecordedRequest r;
        // Skips every non-update request. Each wait lasts up to 10 s, and a null result ends the
        // loop without an update request.
        do {
            r = server.takeRequest(10, TimeUnit.SECONDS);
        } while (r != null && !r.getPath().startsWith("/api/soft/update"));
        // Reads the private static OkHttp client by reflection, so the test can wait until it has
        // no running calls. Without this wait, the update reply could be handled after the
        // assertions.
        Field f = HttpChannel.class.getDeclaredField("sClient");
        f.setAccessible(true);
        okhttp3.Dispatcher calls = ((OkHttpClient) f.get(null)).dispatcher();
        // Polls at most 500 times 10 ms, which is about 5 s.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        // Runs the main-thread work that the finished HTTP calls posted, such as storing the
        // update answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns the latest dialog only if it is showing and holds the update submit button. Any
     * other dialog, or a dismissed one, counts as no update dialog.
     */
    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.soft_update_submit) != null ? d : null;
    }

    @Test
    public void updateReplyNamingThisVersionShowsNoDialog() throws Exception {
        // The stored version and the reported version are equal, so the reply offers nothing newer
        // and no dialog should appear.
        SPHelper.getInstance().setString("iReader_version", "25166256");
        updateVersion = 25166256;
        Robolectric.buildActivity(ActivityBookShelf.class, launch()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void newerVersionsDialogWaitsForTheMainScreen() throws Exception {
        SPHelper.getInstance().setString("iReader_version", "25166256");
        // The reply is one higher than the stored version, so an update is on offer.
        updateVersion = 25166257;
        Intent next = launch();
        // Before the main screen exists the dialog must not show, even though the reply has
        // already been handled.
        assertNull(updateDialog());
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's context wraps the shelf activity, which shows that it was opened on the
        // main screen and not on the welcome screen.
        assertSame(shelf, ((ContextWrapper) updateDialog().getContext()).getBaseContext());
    }

    @Test
    public void aSilentUpdateKeptFromAnEarlierLaunchIsOfferedOnTheMainScreen() throws Exception {
        SPHelper.getInstance().setString("iReader_version", "25166256");
        updateVersion = 25166256;
        // Stores a pending silent update one version above the current one, together with its
        // text. Together with the one-byte update.apk in the cache directory, this stands for an
        // update downloaded on an earlier launch.
        SPHelper.getInstance().setInt("soft_update_version", 25166257);
        SPHelper.getInstance().setString("soft_update_content", "更快");
        SPHelper.getInstance().setLong("soft_update_silent_shown", 0);
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "update.apk").toPath(), new byte[]{1});
        // The server reports the current version here, so any dialog can only come from the stored
        // silent update.
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertSame(shelf, ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals("更快", ((TextView) d.findViewById(R.id.soft_update_listViewId)).getText().toString());
        // Clicking the close button in the dialog's title bar must dismiss it.
        d.findViewById(R.id.dialog_public_top_bar_title_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void newUsersAdSdksStartOnTheFirstTabClick() throws Exception {
        // An empty stored version together with the user-info collection flag makes this launch
        // count as a new user's, with ad SDK setup deferred.
        SPHelper.getInstance().setString("iReader_version", "");
        SPHelper.getInstance().setBoolean("sp_key_collect_user_info", true);
        APP.isInitADSDK = false;
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, launch()).setup().get();
        assertTrue(AppConfig.needInitAdSdk);
        assertFalse(APP.isInitADSDK);
        ArrayList<View> tabs = new ArrayList<>();
        // Collects both main-tab views by their content descriptions.
        for (String tab : new String[]{"bookstore_button", "mine_button"}) {
            shelf.getWindow().getDecorView().findViewsWithText(tabs, tab, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        // Clicks whichever of the two tabs is not the current one, by comparing its tag with
        // MainTabConfig.currentTab. A click on the current tab might not count as a switch.
        tabs.get((Integer) tabs.get(0).getTag() == MainTabConfig.currentTab ? 1 : 0).performClick();
        // After the first tab switch the ad SDKs are initialised and the deferred flag is cleared.
        assertTrue(APP.isInitADSDK);
        assertFalse(AppConfig.needInitAdSdk);
    }
}
