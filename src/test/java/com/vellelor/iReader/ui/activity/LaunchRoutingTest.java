package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.ABTestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launch screen's routing (job 1), the two-stage privacy consent (job 2) and the shortcut toggle (job 5). */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    private Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        IreaderApplication.isColdStart = true;
        ActivityBookShelf.isStarted = false;
        WelcomeActivity.isActivityPaused = false;
        WelcomeActivity.delayedInitAdSdkCache = null;
        PrivacyHelper.setPrivacyPending(!PrivacyHelper.isPrivacyAccepted());
    }

    private ActivityController<WelcomeActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** Runs the main looper (and lets the init thread work) until the launch opens an activity. */
    private Intent nextStarted(WelcomeActivity a) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void returningUser() {
        SPHelper.getInstance().setString("iReader_version", "25166256");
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
        Intent next = nextStarted(a);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusingTwiceIsRecordedAndTheLaunchGoesOn() throws Exception {
        WelcomeActivity a = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SPHelper sp = SPHelper.getInstance();
        assertEquals(2, sp.getInt("privacy_dialog_one_click", 0));
        assertEquals(2, sp.getInt("privacy_dialog_two_click", 0));
        assertTrue(sp.getBoolean("privacy_dialog_one_expose", false));
        assertTrue(sp.getBoolean("privacy_dialog_two_expose", false));
        assertFalse(PrivacyHelper.isPrivacyAccepted());
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void agreeingIsStoredAndOpensTheMainScreen() throws Exception {
        WelcomeActivity a = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyHelper.isPrivacyAccepted());
        assertEquals(1, SPHelper.getInstance().getInt("privacy_dialog_one_click", 0));
        assertEquals(ActivityBookShelf.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void abResult210005AddsOrRemovesTheUninstallShortcut() {
        returningUser();
        WelcomeActivity a = launch().get();
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        ABTestUtil.putGroup("shortcut_uninstall", "1");
        a.getHandler().sendEmptyMessage(210005);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shortcut_id_5", sm.getDynamicShortcuts().get(0).getId());
        ABTestUtil.putGroup("shortcut_uninstall", "0");
        a.getHandler().sendEmptyMessage(210005);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sm.getDynamicShortcuts().isEmpty());
    }
}
