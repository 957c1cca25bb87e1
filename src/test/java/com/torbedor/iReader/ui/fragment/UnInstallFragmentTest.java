/*
 * Tests the uninstall screen. The screen lists fix items. Its cancel button opens the bookshelf
 * and finishes the activity, and its continue button starts the system uninstall for this package.
 * Its clear-cache item asks for confirmation and then empties the cache directory and shows a
 * toast. Each fragment is added to a new FragmentActivity, and the click-time field in Util is
 * moved back first so that each test's first click counts.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UnInstallFragmentTest {

    /**
     * commitNow runs the transaction at once, so f.getView() is ready when this returns.
     */
    private FragmentActivity open(UnInstallFragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    @Test
    public void offersThreeFixesAndKeepsOrUninstalls() throws Exception {
        noQuickClickYet();
        UnInstallFragment f = new UnInstallFragment();
        FragmentActivity a = open(f);
        // Rows share the ids item_title and item_btn, so each is read inside its own row: the
        // title of the cash row and the button of the cache row.
        View cash = f.getView().findViewById(R.id.item_cash);
        assertEquals("你还有大额现金可提现", ((TextView) cash.findViewById(R.id.item_title)).getText().toString());
        assertEquals("去清理", ((TextView) f.getView().findViewById(R.id.item_cache).findViewById(R.id.item_btn)).getText().toString());
        f.getView().findViewById(R.id.tv_cancel).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        // Cancel starts the bookshelf activity and finishes this one.
        assertEquals("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", main.getComponent().getClassName());
        assertTrue(a.isFinishing());

        UnInstallFragment g = new UnInstallFragment();
        FragmentActivity b = open(g);
        // Advances the main looper clock by one second before the click on the second screen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        g.getView().findViewById(R.id.tv_continue).performClick();
        Intent delete = shadowOf(b.getApplication()).getNextStartedActivity();
        // ACTION_DELETE with a package: URI naming this app's own package is the system request to
        // uninstall it.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + b.getPackageName(), delete.getDataString());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        noQuickClickYet();
        UnInstallFragment f = new UnInstallFragment();
        FragmentActivity a = open(f);
        // The file sits in a subfolder of the cache directory, so removal of the whole subfolder
        // can be checked.
        File junk = new File(a.getCacheDir(), "junk/page.bin");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        // The cache button opens a bottom sheet first, and nothing is deleted until its submit
        // button is clicked.
        f.getView().findViewById(R.id.item_cache).findViewById(R.id.item_btn).performClick();
        assertTrue(BottomSheetDialogUtils.instance().isBottomDialogShowing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        // The submit click closes the sheet.
        assertFalse(BottomSheetDialogUtils.instance().isBottomDialogShowing());
        // Deletion may finish after the click returns, so this polls for up to about two seconds
        // for the folder to go, then up to about one second for the completion toast.
        for (int i = 0; i < 100 && junk.getParentFile().exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(junk.getParentFile().exists());
        for (int i = 0; i < 50 && !"清理完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    /** Util keeps the last click time across tests; start each test as if no click came before. */
    private static void noQuickClickYet() throws Exception {
        java.lang.reflect.Field f = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        f.setAccessible(true);
        // setLong with a null target works because the field is static. It is set to one second
        // before now on the elapsedRealtime clock.
        f.setLong(null, android.os.SystemClock.elapsedRealtime() - 1000);
    }
}
