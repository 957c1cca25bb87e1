/*
 * Checks the thirty-day task against a local MockWebServer: `fetch` queues one canned reply, asks
 * the manager to fetch, and waits until either callback fires, after which each test reads what
 * the manager hands to the popup or the chapter end. `setUp` must run first because the manager is
 * shared by every test. It points the "ireader.server" property at this test's server, sets an
 * account, and clears the manager's `thirtyTaskFetcher` by reflection. It also cancels calls still
 * pending on `HttpChannel`'s shared client. The dialog tests build `ThirtyTaskDialog` with
 * `bindData` before `show`, and one pauses the choreographer so its pulse only moves as
 * `runFrames` advances the clock.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserThirtyTaskFetcherTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The same instance for every test, so state left by one test reaches the next unless `setUp`
     * clears it.
     */
    private final ReadTaskManager manager = ReadTaskManager.getInstance();
    /**
     * Count `fetch` callbacks across the test; `fetch` waits on their sum, so success and failure
     * both end the wait.
     */
    private final AtomicInteger ok = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Requests reach this server, as the first test's `takeRequest` path check confirms.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        Account.getInstance().updateUserNameAndType("u1", "1");
        // the manager is a process-wide singleton: start each test with a fresh fetcher
        java.lang.reflect.Field f = ReadTaskManager.class.getDeclaredField("thirtyTaskFetcher");
        f.setAccessible(true);
        f.set(manager, null);
        // calls other tests left hanging on 127.0.0.1 would hold the client's per-host slots
        java.lang.reflect.Field c = com.torbedor.net.HttpChannel.class.getDeclaredField("sClient");
        c.setAccessible(true);
        ((okhttp3.OkHttpClient) c.get(null)).dispatcher().cancelAll();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), then asserts, so a reply that never comes
     * fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs whatever was posted to the paused main looper; callbacks delivered on the main
            // thread run only here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A null body makes the server answer 500, which drives the failure callback. Example: with 0
     * callbacks so far, `before` is 0 and the wait ends once either counter reaches 1.
     */
    private void fetch(String body) throws Exception {
        int before = ok.get() + failed.get();
        server.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
        manager.fetchReadTasksWithCallbacks(true, ok::incrementAndGet, failed::incrementAndGet);
        waitFor(() -> ok.get() + failed.get() > before);
    }

    @Test
    public void thirtyDayTaskIsFetchedAndItsDialogShowsTheAmount() throws Exception {
        fetch("{\"code\":0,\"body\":{\"amount\":12.5,\"monthAmount\":300,\"status\":0,\"signType\":2,"
                + "\"chapterEndDayReadTime\":30,\"chapterEndShowLimit\":1}}");
        // `takeRequest` returns the request the fetch made, so the path can be checked after the
        // fact.
        assertTrue(server.takeRequest().getPath().startsWith("/api/task/thirtyGift?"));
        ThirtyTaskData data = manager.getThirtyTaskForPopup();
        // 12.5 is the reply's "amount", carried unchanged into the popup data.
        assertEquals(12.5f, data.amount, 0.001f);

        // The close-book dialog as MainTabFragment opens it: bindData, then show.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setCurrActivity(activity);
        // Set before `bindData` so the dialog binds with it.
        data.newUser = true;
        ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
        dialog.bindData(data);
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("12.5", ((TextView) dialog.findViewById(R.id.Id_withdraw_coin_count)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.Id_withdraw_coin_count).getVisibility());
        // Showing the dialog records the shown flag and uses up the popup data, so the next call
        // returns null.
        assertTrue(PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false));
        assertNull(manager.getThirtyTaskForPopup());
    }

    /** Moves the clock in 20 ms steps, one animation frame each (the choreographer is paused). */
    private static void runFrames(int millis) {
        // Each pass is one 20 ms frame. For example, 600 ms is 30 frames and 2000 ms is 100
        // frames.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void thirtyDayDialogStopsPulsingOnceDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // frames only as the clock moves: a pulse that never ends would keep idle() busy forever
        ShadowChoreographer.setPaused(true);
        // as MainTabFragment shows it: bindData starts the 400 ms shrink half, then show
        ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
        dialog.bindData(new ThirtyTaskData());
        dialog.show();
        // 600 ms is past the 400 ms shrink half, so the grow half should already be running.
        runFrames(600);
        assertTrue("the shrink half hands over to the grow half", dialog.getAnimatorOut().isRunning());

        dialog.dismiss();
        // 2000 ms covers several more pulses, so any half still started after this means dismissal
        // did not stop the loop.
        runFrames(2000);
        assertFalse("the pulse still runs after dismiss",
                dialog.getAnimatorIn().isStarted() || dialog.getAnimatorOut().isStarted());
    }

    @Test
    public void chapterEndEntryNeedsReadTimeAndStopsAtItsLimit() throws Exception {
        // The reply requires 30 minutes of reading a day and allows one chapter-end showing.
        fetch("{\"code\":0,\"body\":{\"amount\":1,\"status\":0,\"signType\":2,\"chapterEndDayReadTime\":30,\"chapterEndShowLimit\":1}}");
        // 29 minutes is 1,740,000 ms, below the 30-minute threshold, so nothing is offered. 30
        // minutes (1,800,000 ms) meets it.
        assertNull(manager.getThirtyTaskForChapterEnd(29 * 60000L));
        assertEquals(1f, manager.getThirtyTaskForChapterEnd(30 * 60000L).amount, 0.001f);
        // One exposure reaches the limit of 1, so the same read time is now refused.
        manager.increaseChapterEndExposeCount();
        assertNull(manager.getThirtyTaskForChapterEnd(30 * 60000L));
    }
}
