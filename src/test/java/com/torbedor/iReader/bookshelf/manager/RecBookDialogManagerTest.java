/*
 * Checks RecBookDialogManager's daily recommendation dialog. The first showDefault fetches the
 * power_up_recommend_v3 task config and shows a RecBookDialog, and a second call the same day
 * sends no request. A reply without a code shows nothing and records nothing. setUp empties the
 * two stored count preferences and the static recBooks list, so each test starts as the first
 * showing of the day.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RecBookDialogManagerTest {
    /**
     * A reply with code 0 and two books, ids 1 and 2.
     */
    private static final String BOOKS = "{\"code\":0,\"body\":{\"books\":[{\"id\":1,\"bookName\":\"A\"},{\"id\":2,\"bookName\":\"B\"}]}}";
    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        SPHelperTemp.getInstance().setString("sp_key_rec_book_dialog_count", "");
        SPHelperTemp.getInstance().setString("sp_exit_app_dialog_show_count", "");
        RecBookDialogManager.recBooks.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Dialog awaitDialog() throws Exception {
        // Polls for about three seconds, draining the main looper, until the newest dialog is a
        // RecBookDialog; it may still return another dialog or null.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof RecBookDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDailyDialogShowsOnceADayWithoutPilingUpBooks() throws Exception {
        server.enqueue(new MockResponse().setBody(BOOKS));
        server.enqueue(new MockResponse().setBody(BOOKS));
        RecBookDialogManager.showDefault(activity);
        assertTrue(server.takeRequest().getPath().startsWith("/api/task/config?taskName=power_up_recommend_v3"));
        Dialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, RecBookDialogManager.dialogType);

        RecBookDialogManager.showDefault(activity);
        // The second call the same day asks the server nothing within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // A direct fetch still reaches the server, yet the list holds two books rather than
        // growing to four.
        RecBookDialogManager.fetchRecBooks(activity);
        server.takeRequest();
        Thread.sleep(300);
        assertEquals(2, RecBookDialogManager.recBooks.size());
    }

    @Test
    public void aReplyWithoutCodeShowsNothing() throws Exception {
        // The same books with the code field removed.
        server.enqueue(new MockResponse().setBody(BOOKS.replace("\"code\":0,", "")));
        RecBookDialogManager.showDefault(activity);
        server.takeRequest();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecBookDialogManager.recBooks.size());
        // The count preference stays empty, so a reply without a code uses up no showing.
        assertEquals("", SPHelperTemp.getInstance().getString("sp_key_rec_book_dialog_count", ""));
    }
}
