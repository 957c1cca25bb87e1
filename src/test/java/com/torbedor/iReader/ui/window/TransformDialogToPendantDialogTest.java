/*
 * Checks the two ways a picture dialog with a jump target can close. Tapping the image starts an
 * activity for the target and reports false to the self-dismiss listener. After a target location
 * is set, tapping close reports true and leaves the dialog showing until main-looper work has run.
 * Both listeners append to one StringBuilder, so the last assertion checks each outcome and their
 * order. The quick-click guard in Util is reset first and the clock moves a second between the two
 * taps, so neither click is dropped.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fetcher.PendantJumpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransformDialogToPendantDialogTest {

    @Test
    public void imageOpensThePageAndCloseShrinksIntoThePendant() throws Exception {
        noQuickClickYet();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        StringBuilder calls = new StringBuilder();
        Bitmap pic = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

        TransformDialogToPendantDialog open = new TransformDialogToPendantDialog(activity, pic, new PendantJumpInfo("c1", "https://example.invalid/gift"));
        open.setSelfDismissListener(toPendant -> calls.append("open:").append(toPendant).append(';'));
        open.show();
        // This click passes the quick-click guard only because the last click time was set a
        // second back before the test began.
        open.findViewById(R.id.dialog_image).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.invalid/gift", page.getDataString());
        assertTrue(page.getBooleanExtra("newActivity", false));
        assertFalse(open.isShowing());

        // A second of clock time separates the close tap from the image tap, so the close tap is
        // not taken as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TransformDialogToPendantDialog close = new TransformDialogToPendantDialog(activity, pic, new PendantJumpInfo("c2", "/x"));
        close.setSelfDismissListener(toPendant -> calls.append("close:").append(toPendant).append(';'));
        close.setTargetLocation(new int[]{10, 10});
        close.show();
        // Runs the tasks queued while the dialog was shown before close is tapped.
        ShadowLooper.idleMainLooper();
        close.findViewById(R.id.Id_dialog_close_iv).performClick();
        // The dismiss is already flagged at the click; isShowing is read only after a second of
        // main-looper time has run the queued work.
        assertTrue(close.isHasDoDismiss());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(close.isShowing());
        // "open:false" comes from the image path and "close:true" from the close path that had a
        // target location.
        assertEquals("open:false;close:true;", calls.toString());
    }

    /** Util keeps the last click time across tests; start each test as if no click came before. */
    private static void noQuickClickYet() throws Exception {
        java.lang.reflect.Field f = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        f.setAccessible(true);
        // With the last click one second before now, a click made right away is a full second
        // after it.
        f.setLong(null, android.os.SystemClock.elapsedRealtime() - 1000);
    }
}
