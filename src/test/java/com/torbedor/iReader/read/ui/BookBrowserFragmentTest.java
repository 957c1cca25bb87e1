/*
 * Drives the local reader, `Activity_BookBrowser_TXT`, through `ReaderTestSupport`'s helpers.
 * `openBook` opens a book in a temporary folder, a tap on the right edge turns forward and a tap
 * near the left turns back. `tapMiddle` opens the read menu, and `click` presses a control by its
 * label or by a number. Each test uses its own book id, so shelf and bookmark checks on one book
 * do not see another test's.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.SeekBar;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.WindowControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookBrowserFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookFromUriShowsPagesAndTheMenuOpensTheDirectory() throws Exception {
        Activity_BookBrowser_TXT activity = openBook(tmp.getRoot(), 501);
        BookBrowserFragment fragment = activity.getFragment();
        assertTrue(fragment.getPageText().startsWith("第一章 出发"));

        // The rightmost pixel turns forward and x = 1 turns back, each by one page.
        fragment.onPageTap(fragment.getView().getWidth() - 1);
        assertTrue(isSecondPage(fragment.getPageText()));
        fragment.onPageTap(1);
        assertTrue(fragment.getPageText().startsWith("第一章 出发"));
        // the directory is opened from the book end, past the last page
        for (int i = 0; i < 10 && fragment.getBookEnd() == null; i++) {
            fragment.onPageTap(fragment.getView().getWidth() - 1);
        }

        tapMiddle(activity);
        WindowControl control = activity.getWindowControl();
        assertTrue(control.isShowing(WindowControl.ID_READ_MENU));

        click(activity, "目录");
        idle(200);
        AlertDialog directory = ShadowAlertDialog.getLatestAlertDialog();
        // The directory lists 2 chapters. Choosing index 1 jumps to the second chapter, drops the
        // book end and closes the menu.
        assertEquals(2, directory.getListView().getAdapter().getCount());
        shadowOf(directory).clickOnItem(1);
        idle(0);
        assertTrue(fragment.getPageText().startsWith(CHAPTER_2));
        assertNull(fragment.getBookEnd());
        assertFalse(control.isShowing(WindowControl.ID_READ_MENU));
    }

    @Test
    public void nightModeAndBrightnessAreKeptInTheReadConfig() throws Exception {
        Activity_BookBrowser_TXT activity = openBook(tmp.getRoot(), 502);
        tapMiddle(activity);
        boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        // Presses whichever of 日间 or 夜间 is offered, then expects the mode flipped and the opposite
        // label shown.
        click(activity, night ? "日间" : "夜间");
        assertEquals(!night, ConfigMgr.getInstance().getReadConfig().isNightMode());
        assertNotNull(find(activity.getWindow().getDecorView(), night ? "夜间" : "日间"));

        SeekBar bright = findByClass(activity.getWindow().getDecorView(), SeekBar.class);
        // Progress 70 is expected to become 0.7.
        bright.setProgress(70);
        // `setProgress` does not call `onStopTrackingTouch`, so the test calls it by hand to apply
        // the value.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        float expected = 0.7f;
        boolean nowNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        // The value goes to the night or day field depending on the current mode, and also to the
        // window's screen brightness.
        assertEquals(expected, nowNight ? ConfigMgr.getInstance().getReadConfig().mBrightnessForNight
                : ConfigMgr.getInstance().getReadConfig().mBrightness, 0.001f);
        assertEquals(expected, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void morePopupAddsAndDeletesTheBookmarkOfThePage() throws Exception {
        Activity_BookBrowser_TXT activity = openBook(tmp.getRoot(), 503);
        BookBrowserFragment fragment = activity.getFragment();
        tapMiddle(activity);
        // Control 4 of the open menu opens `TopMenuPopup`, which offers 添加书签 or 删除书签 for the
        // current page.
        click(activity, 4);
        assertTrue(activity.getWindowControl().isShowing(TopMenuPopup.WINDOW_ID));
        click(activity, "添加书签");
        assertEquals(1, fragment.book.getBookMarks().size());
        assertTrue(fragment.highLighter.currPageIsHasBookMark());

        click(activity, 4);
        click(activity, "删除书签");
        assertEquals(0, fragment.book.getBookMarks().size());
    }

    @Test
    public void addToShelfFromTheMenuAndRetentionOnBack() throws Exception {
        Activity_BookBrowser_TXT activity = openBook(tmp.getRoot(), 504);
        // Back shows `RetentionAddBookSelfDialog`; its add button puts book 504 on the shelf and
        // finishes the reader.
        activity.onBackPressed();
        android.app.Dialog retention = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(retention instanceof RetentionAddBookSelfDialog && retention.isShowing());
        idle(0);
        retention.findViewById(com.dj.sevenRead.R.id.tv_add_book_self).performClick();
        assertTrue(PluginRely.isExistInBookshelf(504));
        assertTrue(activity.isFinishing());

        // A second book in a new folder, added through menu control 18; back then finishes the
        // reader directly.
        Activity_BookBrowser_TXT again = openBook(tmp.newFolder(), 505);
        tapMiddle(again);
        click(again, 18);
        assertTrue(PluginRely.isExistInBookshelf(505));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
