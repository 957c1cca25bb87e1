/*
 * Each test seeds shared preferences, starts WelcomeActivity from the launcher intent and reads
 * where it goes and what it stores. freshProcess runs before each test, and once in the middle of
 * a test, to reset the static launch flags and clear the analytics events recorded so far.
 * nextStarted runs the main looper in short steps until the activity starts another one, and event
 * scans the recorded analytics newest first until an event of the given name shows up.
 * returningUser stores a version and a saved consent, so the launch skips the consent dialogs.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ReadConfig;
import com.torbedor.iReader.tools.ABTestUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The launch screen's routing, the two-stage privacy consent, upgrade migration and
 * first-install defaults, launch analytics and the shortcut toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    private Application app;

    @Before
    public void freshProcess() {
        // Static fields outlive a test in one JVM, so each one the launch reads is set back to its
        // cold-start value here.
        app = RuntimeEnvironment.getApplication();
        IreaderApplication.isColdStart = true;
        ActivityBookShelf.isStarted = false;
        WelcomeActivity.isActivityPaused = false;
        // Clears the cached delayed ad-init work so it cannot leak into the next launch.
        WelcomeActivity.delayedInitAdSdkCache = null;
        // Consent is pending exactly when no agreement is stored.
        PrivacyHelper.setPrivacyPending(!PrivacyHelper.isPrivacyAccepted());
        APP.hasTFLaunch = false;
        // Removes events recorded earlier, so event cannot find an older test's event.
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    private ActivityController<WelcomeActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so the launch logic in those callbacks has already
        // run when this returns.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** Runs the main looper (and lets the init thread work) until the launch opens an activity. */
    private Intent nextStarted(WelcomeActivity a) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time; null means nothing was started in about 10 s of
        // simulated time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep gives the background init thread time to work between looper runs.
            Thread.sleep(10);
        }
        return null;
    }

    /** The properties of the latest event of that name the analytics stand-in got (waits up to 2 s). */
    private static JSONObject event(String name) throws Exception {
        SensorsDataAPI api = SensorsDataAPI.sharedInstance();
        for (int i = 0; i < 100; i++) {
            // Events may be added from another thread, so the list is scanned while holding the
            // analytics instance's lock.
            synchronized (api) {
                List<JSONObject> events = api.events;
                // Scanning from the end returns the latest event of that name when there are
                // several.
                for (int j = events.size() - 1; j >= 0; j--) {
                    if (name.equals(events.get(j).getString("event"))) {
                        return events.get(j).getJSONObject("properties");
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After 100 rounds of 20 ms of real sleep, about 2 s, the missing event fails the test.
        throw new AssertionError("no event " + name);
    }

    private static void returningUser() {
        // A non-empty stored version marks the user as not new.
        SPHelper.getInstance().setString("iReader_version", "25166256");
        // Saving the agreement and clearing the pending flag keeps the consent dialog from
        // showing.
        PrivacyHelper.saveAgreement();
        PrivacyHelper.setPrivacyPending(false);
    }

    @Test
    public void returningUserPassesTheAdLessSplashToTheMainScreen() throws Exception {
        returningUser();
        WelcomeActivity a = launch().get();
        // The ad stand-in has no splash view: the plain launch page shows instead.
        assertTrue(a.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof WelcomeAdEmpty);
        // Once the splash is over, the activity starts the main screen.
        Intent next = nextStarted(a);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        // The main screen is opened with CLEAR_TOP, and the launch activity finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusingTwiceIsRecordedAndTheLaunchGoesOn() throws Exception {
        // An empty stored version makes this a first launch, which shows the consent dialog.
        SPHelper.getInstance().setString("iReader_version", "");
        // Set false first, so the check at the end can tell whether refusing turned it on.
        AppConfig.needInitAdSdk = false;
        WelcomeActivity a = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first-stage consent dialog; refusing it opens a second, different dialog.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SPHelper sp = SPHelper.getInstance();
        // Each refusal stores 2 in that stage's click key, while agreeing in the first stage
        // stores 1.
        assertEquals(2, sp.getInt("privacy_dialog_one_click", 0));
        assertEquals(2, sp.getInt("privacy_dialog_two_click", 0));
        assertTrue(sp.getBoolean("privacy_dialog_one_expose", false));
        assertTrue(sp.getBoolean("privacy_dialog_two_expose", false));
        // Refusing twice does not store consent.
        assertFalse(PrivacyHelper.isPrivacyAccepted());
        // The launch still goes on to the main screen after two refusals.
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(a).getComponent().getClassName());
        // no ad SDKs wait for the tab click of a user who refused
        assertFalse(AppConfig.needInitAdSdk);
    }

    @Test
    public void agreeingIsStoredAndOpensTheMainScreen() throws Exception {
        WelcomeActivity a = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing stores the consent and records 1 as the first-stage click.
        assertTrue(PrivacyHelper.isPrivacyAccepted());
        assertEquals(1, SPHelper.getInstance().getInt("privacy_dialog_one_click", 0));
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void freshInstallSetsDefaultsAndTheNextLaunchFindsItsVersion() throws Exception {
        SPHelper sp = SPHelper.getInstance();
        // An empty version and a zero first-start time make the launch treat this as a fresh
        // install.
        sp.setString("iReader_version", "");
        sp.setLong("dejian_version_first_start_time", 0L);
        sp.setBoolean("sp_key_collect_user_info", true);
        PrivacyHelper.saveAgreement();
        PrivacyHelper.setPrivacyPending(false);
        ReadConfig rc = ConfigMgr.getInstance().getReadConfig();
        // The night theme is set first so the reset to the white theme on a fresh install can be
        // seen.
        rc.changeThemeTo("theme_night", rc.buildRenderConfig());
        WelcomeActivity a = launch().get();
        assertEquals("theme_white", rc.mRead_Theme.themeName);
        assertTrue(sp.getLong("dejian_version_first_start_time", 0L) > 0L);
        // HAS_STARTED_APP is false on the first launch and true on the next one.
        assertFalse(sp.getBoolean("HAS_STARTED_APP", true));
        // A fresh install has no old version, so the upgrade event has no old_app_version.
        assertFalse(event("task_betaupgrade").has("old_app_version"));

        // The main screen stores this version; the next launch reads it back as a returning user's.
        Robolectric.buildActivity(ActivityBookShelf.class, nextStarted(a)).setup();
        // Resets the static flags to act as a new process while the stored preferences stay.
        freshProcess();
        WelcomeActivity b = launch().get();
        assertTrue(sp.getBoolean("HAS_STARTED_APP", false));
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(b).getComponent().getClassName());
    }

    @Test
    public void updateFromAnOldVersionRunsEachMigrationAboveIt() throws Exception {
        returningUser();
        SPHelper sp = SPHelper.getInstance();
        // An old stored version makes the launch run every migration above it.
        sp.setString("iReader_version", "17100000");
        sp.setString("dj_channel_id", "old");
        sp.setString("dj_version_name", "5.0");
        // Values the migrations change: the recycler flag becomes false, the message flag true,
        // TTS mode 1 becomes 0, and sort mode 0 becomes 3.
        sp.setBoolean("bookshelf_show_type_is_recycler", true);
        sp.setBoolean("msg_channel_finished_8", false);
        ReadConfig rc = ConfigMgr.getInstance().getReadConfig();
        rc.changeTTSModeTo(1);
        rc.setBookShelfSortMode(0);
        // The migrations run inside setup, so their results are checked right away without idling.
        launch();
        assertFalse(sp.getBoolean("bookshelf_show_type_is_recycler", true));
        assertTrue(sp.getBoolean("msg_channel_finished_8", false));
        assertEquals(0, rc.mTTSMode);
        assertEquals(3, sp.getInt("read_config_shelf_sort_mode", 0));
        // The upgrade event carries the old channel id and version name that were stored before
        // the launch.
        JSONObject upgrade = event("task_betaupgrade");
        assertEquals("old", upgrade.getString("old_channel_id"));
        assertEquals("5.0", upgrade.getString("old_app_version"));
    }

    @Test
    public void pushLaunchReportsStartScreenAndColdStart() throws Exception {
        returningUser();
        // A push launch: an action with an explicit class and extras for channel, id and a JSON
        // data payload.
        Intent push = new Intent("com.torbedor.iReader.dj.push.huawei").setClass(app, WelcomeActivity.class)
                .putExtra("pushChannel", "huawei").putExtra("pushId", "7").putExtra("data", "{\"pushType\":\"2\"}");
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, push).setup();
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(c.get()).getComponent().getClassName());
        JSONObject start = event("app_start");
        // The start source expected for a launch from a push.
        assertEquals("push进行启动", start.getString("start_source"));
        assertEquals("huawei", start.getString("push_channel"));
        // The type missing from the extras comes from the push's data.
        assertEquals("2", start.getString("push_type"));
        assertEquals("7", start.getString("push_id"));
        JSONObject screen = event("app_screen");
        assertEquals("1", screen.getString("user_type"));
        assertEquals("0", screen.getString("container_type"));
        assertEquals("push", event("ad_track_launch").getString("launch_source"));
        // The cold-start event is only looked for after the activity has been paused and stopped.
        c.pause().stop();
        assertTrue(event("task_toufang_cold_start").has("launch_time"));
    }

    @Test
    public void pushLaunchWithANonNumericPushIdStillFinishesTheBackgroundInit() throws Exception {
        returningUser();
        // A leftover partial download under cache/apk that the background init is expected to
        // delete.
        File staleDownload = new File(app.getCacheDir(), "apk/update.apk.tmp");
        staleDownload.getParentFile().mkdirs();
        assertTrue(staleDownload.createNewFile());
        Intent push = new Intent("com.torbedor.iReader.dj.push.huawei").setClass(app, WelcomeActivity.class)
                .putExtra("pushChannel", "huawei").putExtra("pushId", "msg-7");
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(a).getComponent().getClassName());
        // A push id that is not a number is still reported as the same string.
        assertEquals("msg-7", event("app_start").getString("push_id"));
        for (int i = 0; i < 100 && staleDownload.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(staleDownload.exists());
    }

    @Test
    public void abResult210005AddsOrRemovesTheUninstallShortcut() {
        returningUser();
        // The stored A/B reply the launch replays asks for the shortcut.
        SPHelper.getInstance().setString("sp_key_user_group", "{\"code\":0,\"body\":{\"shortcut_uninstall\":\"1\"}}");
        WelcomeActivity a = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        SPHelper.getInstance().setString("sp_key_user_group", "");
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        // The stored reply asks for the shortcut, so shortcut_id_5 is the first dynamic shortcut.
        assertEquals("shortcut_id_5", sm.getDynamicShortcuts().get(0).getId());
        // With the group now "0", message 210005 makes the activity apply the group again and
        // remove the shortcut.
        ABTestUtil.putGroup("shortcut_uninstall", "0");
        a.getHandler().sendEmptyMessage(210005);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sm.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void returningUserOfAChannelWhoseLaunchTypeIsTheShelfStartsOnTheShelf() throws Exception {
        returningUser();
        SPHelper sp = SPHelper.getInstance();
        // Guide already shown, channel template 1 and launch type 3: this channel launches on the
        // shelf.
        sp.setBoolean("has_show_select_guide", true);
        sp.setInt("channel_template", 1);
        sp.setInt("channel_launch_type", 3);
        WelcomeActivity a = launch().get();
        Robolectric.buildActivity(ActivityBookShelf.class, nextStarted(a)).setup();
        // The shelf is tab index 0 once the main screen is built.
        assertEquals(0, MainTabConfig.currentTab);
    }

    @Test
    public void anOfficeFileOpenWhenTheProcessDiedReopensInAViewerThroughTheFileProvider() throws Exception {
        returningUser();
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        // FileProvider keeps each authority's roots; each test has its own data folder
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // A document from shared storage: Robolectric keeps the app's external files dir outside it.
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/plan.doc");
        // The document is made in shared storage so the reopen goes through the FileProvider.
        doc.getParentFile().mkdirs();
        assertTrue(doc.createNewFile());
        // An old saved state: the main screen reopens the book instead of staying on the shelf.
        SPHelperTemp.getInstance().setInt("state_recover_type", 2);
        // The saved book has type 14 and points at the document's path, so the main screen reopens
        // it.
        SPHelperTemp.getInstance().setString("state_recover_book", new JSONObject().put("bookName", "plan")
                .put("filePath", doc.getPath()).put("type", 14).toString());
        WelcomeActivity a = launch().get();
        // Building the main screen from the started intent lets it run the reopen.
        Robolectric.buildActivity(ActivityBookShelf.class, nextStarted(a)).setup();
        // The viewer is started through the application context, with a VIEW action on a content
        // URI.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The authority is the package name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", view.getData().getAuthority());
    }
}
