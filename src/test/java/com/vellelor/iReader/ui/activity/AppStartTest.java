/*
 * Drives the launch intent through up to 200 steps of main-looper time. In each step a newly shown
 * dialog is recorded and, if it is an AlertDialog, its confirm button is pressed; otherwise the
 * next intent started by the current activity or by the Application is built and becomes current.
 * start builds an activity through setup and records it, and record prints the texts that collect
 * finds and writes a PNG numbered by the shot counter. The test expects the bookshelf activity to
 * be current when the steps run out.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command: the manifest's launcher activity under the real Application. The
 * launch runs on into every activity it starts; each screen's visible texts are printed and a
 * PNG of it is saved under target/app-start/. A dialog on the way (the privacy consent) is
 * shown the same way, then answered with its confirm button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * A relative path, so the images land under the working directory of the test run.
     */
    private final File outDir = new File("target/app-start");
    /**
     * Counts recorded screens; the number starts each printed line and file name, so files sort in
     * the order shown.
     */
    private int shot;

    @Test
    public void launchReachesMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh process: no launch has run yet.
        com.torbedor.iReader.app.IreaderApplication.isColdStart = true;
        com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.isStarted = false;
        WelcomeActivity.isActivityPaused = false;
        // Consent is pending exactly when it was not accepted before, so the launch shows the
        // consent dialog only in that case.
        PrivacyHelper.setPrivacyPending(!PrivacyHelper.isPrivacyAccepted());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        outDir.mkdirs();
        Activity current = start(intent);
        Dialog answered = null;
        // 200 steps of at least 100 ms of looper time each give the launch about 20 s of simulated
        // time to settle.
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep lets background threads move forward between looper runs.
            Thread.sleep(10);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the same dialog, so comparing it with the answered
            // one records each dialog only once.
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                record(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                answered = dialog;
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                // The step ends after a dialog so the looper can run what the confirm click queued
                // before new activities are looked for.
                continue;
            }
            // Starts can come from the activity itself or through the application context, so both
            // queues are read.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf((android.app.Application) app).getNextStartedActivity();
            }
            if (next != null) {
                // The loop runs on after the last start, so current ends as the last activity
                // started.
                current = start(next);
            }
        }
        assertEquals("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", current.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; an intent without a component
        // would fail here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before
        // recording.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        record(cls.getSimpleName(), a.getWindow().getDecorView());
        return a;
    }

    private void record(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen " + (++shot) + "] " + name + ": " + texts);
        // A view that was never laid out reports a size of zero; 1080×1920 is used then so a
        // bitmap can still be made.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The %02d pattern gives names such as "03-WelcomeActivity.png".
        try (FileOutputStream out = new FileOutputStream(new File(outDir, String.format("%02d-%s.png", shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, List<String> texts) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are listed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
