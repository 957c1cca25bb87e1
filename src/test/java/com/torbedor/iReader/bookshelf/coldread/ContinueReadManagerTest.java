/*
 * Checks the cold-start reading flow: on a cold launch the server's recommended book opens in the
 * reader, and when the server refuses, ContinueReadManager opens the last book read instead, at
 * most once a day. The mock server answers only /api/book/coldStartRec with position
 * power_up_read, and only while body is set; every other request gets 404. A test chooses the
 * reply by setting body. setUp clears the last cold-rec open time and puts the first launch three
 * days back.
 */
package com.torbedor.iReader.bookshelf.coldread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import history.db.ReadHistoryDBAdapter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContinueReadManagerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on the mock server's thread while the test thread
     * writes it.
     */
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return body != null && request.getPath().startsWith("/api/book/coldStartRec?position=power_up_read")
                        ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        // A zero last-open time means the once-a-day open has not been used yet.
        com.torbedor.iReader.DB.SPHelperTemp.getInstance().setLong("last_open_cold_rec_book_time", 0);
        // 86400000 ms is one day, so the first launch lands 72 hours before now.
        com.torbedor.iReader.DB.SPHelper.getInstance().setLong(ContinueReadManager.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis() - 3 * 86400000L);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Closes the history database so the next test opens it afresh.
        ReadHistoryDBAdapter.getInstance().close();
    }

    private static Intent nextReader(Activity a) throws InterruptedException {
        // Up to 100 rounds of draining the main looper with 30 ms sleeps, about three seconds,
        // since the network reply arrives on another thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent queued, so the first started activity must itself be the
            // reader; otherwise this returns null.
            Intent next = shadowOf(a).peekNextStartedActivity();
            if (next != null && Activity_BookBrowser_TXT.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            Thread.sleep(30);
        }
        return null;
    }

    @Test
    public void coldLaunchOpensTheServerRecommendationOnTheMainScreen() throws Exception {
        ABTestUtil.putGroup(ABTestUtil.abKeyLowerR, "");
        // Sets the static flags as a fresh process would have them.
        IreaderApplication.isColdStart = true;
        ActivityBookShelf.isStarted = false;
        com.vellelor.iReader.ui.activity.PrivacyHelper.saveAgreement();
        com.vellelor.iReader.ui.activity.PrivacyHelper.setPrivacyPending(false);
        com.torbedor.iReader.DB.SPHelper.getInstance().setString("iReader_version", "25166256");
        body = "{\"code\":0,\"body\":{\"books\":[{\"id\":77,\"bookName\":\"Rec\"}]}}";
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Launches the welcome screen with the app's launcher intent, as a tap on the home screen
        // would.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent main = null;
        // Advances the main looper in 100 ms steps until the welcome screen starts its next
        // activity, which the test then builds as the shelf.
        for (int i = 0; i < 100 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            main = shadowOf(welcome).getNextStartedActivity();
            Thread.sleep(10);
        }
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, main).setup().get();
        Intent open = nextReader(shelf);
        assertNotNull(open);
        // The reader gets the recommended id 77 from the reply, along with the cold-open flag.
        assertEquals(77, open.getIntExtra("BookId", 0));
        assertTrue(open.getBooleanExtra(Activity_BookBrowser_TXT.KEY_COLD_OPEN, false));
    }

    @Test
    public void failedReplyFallsBackToLastReadOnceADay() throws Exception {
        ABTestUtil.putGroup(ABTestUtil.abKeyLowerR, "test");
        ReadHistoryModel last = new ReadHistoryModel();
        // Saved under the current user name so it counts as that user's last read.
        last.userId = com.torbedor.iReader.plugin.PluginRely.getUserName();
        last.bookId = "5";
        last.type = 1;
        last.updateTime = System.currentTimeMillis();
        last.bookPath = "/sdcard/books/last.txt";
        ReadHistoryDBAdapter.getInstance().insertOrReplace(last);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setCurrActivity(a);
        // A non-zero code means the server gave no recommendation.
        body = "{\"code\":1,\"msg\":\"no\"}";
        ContinueReadManager.requestColdRecBook();
        Intent open = nextReader(a);
        assertNotNull(open);
        // The fallback opens the history row's path, and its bookId "5" arrives as the int 5.
        assertEquals("/sdcard/books/last.txt", open.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
        assertEquals(5, open.getIntExtra("BookId", 0));
        // Removes the first reader start so the second request is judged on its own.
        shadowOf(a).getNextStartedActivity();
        ContinueReadManager.requestColdRecBook();
        // A second request the same day opens nothing and reaches no server: one request in all.
        assertNull(nextReader(a));
        assertEquals(1, server.getRequestCount());
    }
}
