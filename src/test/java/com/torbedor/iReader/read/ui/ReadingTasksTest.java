/*
 * Drives the shelf screen and the text reader against a local MockWebServer to check the
 * reading-task flow: the new-user gift, the thirty-day task dialog, the open-book and exit tips,
 * the reading reward, the chapter-end entries and the gold report. The dispatcher set up in setUp
 * records every request path in the shared paths list, which asked() searches, and answers five
 * path families with canned JSON; every other path, and every path while failAll is set, gets a
 * 500. setUp also clears state that earlier tests in the same process can leave behind: preference
 * flags, the global dialog flag and every LocalBroadcastManager registration. While dialogs that
 * pulse endlessly are showing, the tests pause Choreographer frames and call dismissAndStopPulses
 * before they wait on anything that needs frames again.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.dialog.NewUserGiftDialog;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;
import com.torbedor.iReader.task.read.NewUserReadUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import history.db.ReadHistoryDBAdapter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTasksTest {

    /**
     * Canned config reply that the assertions below trace: max_cash 4.5 is the gift dialog's
     * amount; time_config 5 and read_num 0.3 make the exit tip "阅读已满5分钟 可领取0.3元"; totalCoin 900 is
     * the gold value the readReward pattern matches; and task 1006 with id t1 and reward_amount 50
     * is what the gold report must echo.
     */
    private static final String CONFIG = "{\"code\":0,\"body\":{\"todayCoin\":35,\"totalCoin\":900,"
            + "\"withdraw_warn\":{\"today_read_conf_min\":5,\"total_cash\":3},\"new_user_gift\":{\"is_show\":true,\"bookstore_is_show\":true,\"max_cash\":4.5,\"all_cash\":120},"
            + "\"user_new_seven_reading_task\":{\"task_id\":\"n1\",\"time_config\":5,\"reward_type\":1,\"open_book_num\":0.2,\"read_num\":0.3},"
            + "\"config\":[{\"task_type\":1006,\"id\":\"t1\",\"reward_list\":[{\"read_time\":600,\"reward_amount\":50}]}]}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher appends from MockWebServer's own threads while the test thread iterates in
     * asked(), so a copy-on-write list keeps iteration free of concurrent-modification errors.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written on the test thread and read on the server's dispatch thread, hence volatile.
     */
    private volatile boolean failAll;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // A null body means "fail": with failAll set every path gets null, and any path
                // not listed falls through to null as well. The readReward pattern accepts
                // readTime 360 to 369 seconds with gold=900, so only a read of about six minutes
                // (6 × 60 = 360) is rewarded, with gold 30 and duration 6.
                String body = failAll ? null : path.startsWith("/api/task/config?") ? CONFIG
                        : path.startsWith("/api/task/thirtyGift?") ? "{\"code\":0,\"body\":{\"amount\":8,\"formatAmount\":\"8\",\"status\":0,\"signType\":2,\"showType\":1,\"chapterEndDayReadTime\":5,\"chapterEndShowLimit\":1}}"
                        : path.startsWith("/api/task/openBook?") ? "{\"code\":0,\"body\":{\"is_open_book\":true}}"
                        : path.startsWith("/api/gold/report?") ? "{\"code\":0}"
                        : path.matches("/api/gold/readReward\\?readTime=36\\d&gold=900.*") ? "{\"code\":0,\"body\":{\"gold\":30,\"duration\":6}}" : null;
                // A null body turns into a 500 response rather than an empty 200.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The port is only known after start(), so the property has to be set after it.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        Account.getInstance().updateUserNameAndType("reader20", "1");
        // Resets a static flag so that a new-user task completed in another test does not count
        // here.
        NewUserReadUtil.isCompleteNewUserReadTask = false;
        // a dialog another test left open would keep the main screen's dialogs back, and main
        // screens other tests left behind (finished, yet never paused here) would take the gift
        com.torbedor.iReader.plugin.GlobalFieldRely.isShowingGlobalDialog = false;
        // Both internal maps of the LocalBroadcastManager singleton are cleared; clearing only one
        // would leave receivers and actions out of step.
        for (String name : new String[]{"mReceivers", "mActions"}) {
            java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField(name);
            receivers.setAccessible(true);
            ((java.util.Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(APP.getAppContext()))).clear();
        }
        // Puts these preference values back to zero or false, so the timers and counters that the
        // thirty-day task and the chapter-end reminder keep start fresh in each test.
        SPHelper.getInstance().setLong("sp_key_time_new_user_task", 0);
        SPHelper.getInstance().setBoolean("thirty_task_dialog_pending", false);
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", false);
        SPHelper.getInstance().setLong("sp_key_chapterend_withdraw_reminder_time", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
    }

    /**
     * ShadowDialog keeps every dialog shown in the process, so the loop keeps the last match
     * rather than the first. The assertion fails with the type's simple name when no dialog of
     * that type was shown.
     */
    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) ? dialog : found;
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    /** Closes the dialogs of this kind shown while frames were held back (main screens of other tests too); their endless pulses stop. */
    private static void dismissAndStopPulses(Class<? extends Dialog> type) throws Exception {
        // Every match is dismissed, not just the latest, since main screens left by other tests
        // may have shown their own copies.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                dialog.dismiss();
            }
        }
        // Runs the work that the dismissals posted before the animation callbacks are dropped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        stopPulses();
        // the frame held back runs now, with no pulse left to ask for another
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Frames restart only after the callbacks are gone and the held frame has run, so nothing
        // is left to request another frame.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Reflects into the platform AnimationHandler singleton and empties its callback list, so
     * running animations get no more frames; the fields are reached by name and must exist in the
     * Robolectric Android version in use.
     */
    private static void stopPulses() throws Exception {
        Object handler = Class.forName("android.animation.AnimationHandler").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field callbacks = handler.getClass().getDeclaredField("mAnimationCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(handler)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        stopPulses();
        // no later test's book exit pops this test's thirty-day task
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
        server.shutdown();
    }

    /**
     * Matches by prefix against every path received so far, so it is true even when the reply was
     * a 500.
     */
    private boolean asked(String prefix) {
        for (String path : paths) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Reads for the given minutes with the reader in front, then leaves with 退出阅读. */
    private static void readAndLeave(Activity_BookBrowser_TXT reader, int minutes) throws Exception {
        // idle advances the main-looper clock by the full span, so reader timers see that many
        // minutes pass.
        idle(minutes * 60_000L);
        leave(reader);
    }

    /**
     * Back press opens the exit dialog, and its tv_exit button is what finishes the reader.
     */
    private static void leave(Activity_BookBrowser_TXT reader) {
        reader.onBackPressed();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(reader.isFinishing());
    }

    /**
     * One long flow: the shelf shows the gift dialog, the first book reads for six minutes and
     * leaves, the shelf shows the thirty-day dialog and the reward tip, and the second book hits
     * chapter end and sends the gold report; finally the reading history is checked.
     */
    @Test
    public void newUserReadsTwoBooksAndTheMainScreenShowsGiftAndThirtyDayTask() throws Exception {
        // Collects the actions of the gift broadcasts, using the receiver registered after setUp
        // cleared the manager.
        List<String> sent = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("dj.action.shownewusrgift.dialog"));
        ActivityController<ActivityBookShelf> main = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        APP.setCurrActivity(main.get());
        // waitFor polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each
        // time.
        waitFor(() -> !sent.isEmpty());
        // the gift and thirty-day dialogs pulse endlessly: no frames while they show
        ShadowChoreographer.setPaused(true);
        // The shelf asks for config with bookId=0, before any book is open.
        assertTrue(asked("/api/task/config?task_type=1006,1007,14&bookId=0"));
        idle(1000);
        Dialog gift = latest(NewUserGiftDialog.class);
        assertEquals("4.5", ((TextView) gift.findViewById(R.id.Id_withdraw_coin_count)).getText().toString());
        dismissAndStopPulses(NewUserGiftDialog.class);

        // Pausing the shelf before the reader opens mirrors the way the shelf is left when a book
        // is opened.
        main.pause();
        ActivityController<Activity_BookBrowser_TXT> reader = bookController(tmp.getRoot(), 601);
        Activity_BookBrowser_TXT first = reader.get();
        // the book's task reply is in (it carries the gold count the exit tip asks with)
        waitFor(() -> asked("/api/task/openBook?") && asked("/api/task/thirtyGift?") && ReadTaskManager.getInstance().getTask("reading_task") != null);
        // Waits for a toast with a custom view; its tv_gold text 0.2 matches open_book_num in
        // CONFIG.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertEquals("0.2", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_gold)).getText().toString());
        // 6 × 60 000 ms is 360 s, inside the 360 to 369 s that the readReward pattern accepts.
        idle(6 * 60_000L);
        // Frames are held again before leaving, because the exit leads to the thirty-day dialog
        // that dismissAndStopPulses closes later.
        ShadowChoreographer.setPaused(true);
        leave(first);
        assertEquals("阅读已满5分钟\n可领取0.3元", ShadowToast.getTextOfLatestToast());
        idle(0);
        // back on the main screen: the reader pauses, the main screen resumes, the reader ends
        reader.pause();
        main.resume();
        reader.stop().destroy();
        idle(0);
        latest(ThirtyTaskDialog.class);
        // the dialog's held-back frame would keep the reply's posted tip back: it closes first
        dismissAndStopPulses(ThirtyTaskDialog.class);
        // The reward tip is built from the readReward reply: duration 6 and gold 30.
        waitFor(() -> find(main.get().getWindow().getDecorView(), "已读6分钟，获得30金币") != null);

        // A new folder gives the second book its own book.txt path.
        Activity_BookBrowser_TXT second = openBook(tmp.newFolder(), 602);
        // the book's task and its own thirty-day reply are in
        waitFor(() -> asked("/api/task/config?task_type=1006,1007,14&bookId=602") && ReadTaskManager.getInstance().getTask("reading_task") != null
                && ReadTaskManager.getInstance().getThirtyTaskForChapterEnd(Long.MAX_VALUE) != null);
        idle(6 * 60_000L);
        // chapter one's last page: the withdraw reminder and the thirty-day task's entry
        second.getFragment().onPageTap(Float.MAX_VALUE);
        assertNotNull(find(second.getFragment().getView(), "已读6分钟"));
        // 8 is the amount in the thirtyGift reply.
        assertNotNull(find(second.getFragment().getView(), "共8金币"));
        leave(second);
        waitFor(() -> asked("/api/gold/report?"));
        String report = paths.stream().filter(p -> p.startsWith("/api/gold/report?")).findFirst().get();
        // Only the first report path is checked, and it must carry the 1006 task's type, id t1 and
        // reward_amount 50 from CONFIG.
        assertTrue(report, report.contains("task_type=1006") && report.contains("id=t1") && report.contains("reward_amount=50"));

        assertEquals("602", ContinueReadManager.queryLatestHistory().bookId);
        assertTrue(isSecondPage(second.getFragment().getPageText()));
        // The latest history row holds the exact layout position of the page left on, the second
        // page.
        assertEquals(second.getFragment().layoutCore.getPosition(), ContinueReadManager.queryLatestHistory().readposition);
        // The first book's row survives the second book's read.
        assertNotNull(ReadHistoryDBAdapter.getInstance().findByBookId("601"));
    }

    /**
     * With every reply a 500, the reader still opens, turns pages, records history and exits.
     */
    @Test
    public void errorRepliesLeaveReadingUndisturbed() throws Exception {
        failAll = true;
        Account.getInstance().updateUserNameAndType("reader20e", "1");
        // a book not read before (a rerun would find the first run's row)
        ReadHistoryDBAdapter.getInstance().deleteByUniqueId(ReadHistoryModel.makeUniqueIdByBookId("603"));
        Activity_BookBrowser_TXT reader = openBook(tmp.getRoot(), 603);
        waitFor(() -> asked("/api/task/config?task_type=1006,1007,14&bookId=603"));
        // the local book has no author: its new history row keeps it empty, not the text "null"
        assertEquals("", ReadHistoryDBAdapter.getInstance().findByBookId("603").bookAuthor);
        BookBrowserFragment fragment = reader.getFragment();
        // A tap at the right edge turns to the next page.
        fragment.onPageTap(fragment.getView().getWidth() - 1);
        assertTrue(isSecondPage(fragment.getPageText()));
        readAndLeave(reader, 1);
        // With no task config, no gold report is sent.
        assertFalse(asked("/api/gold/report?"));
        assertEquals("603", ContinueReadManager.queryLatestHistory().bookId);
    }

    @Test
    public void aLinkOnTheMinePageOpensReadHistoryWithTheBookRead() throws Exception {
        failAll = true;
        Account.getInstance().updateUserNameAndType("reader20h", "1");
        // Reads book 604 for a minute, so the history has a row to show.
        readAndLeave(openBook(tmp.getRoot(), 604), 1);

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        APP.setCurrActivity(shelf);
        idle(0);
        // Empties the started-activity queue, so getNextStartedActivity below returns only what
        // the link starts.
        shadowOf(shelf).clearNextStartedActivities();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The mine tab is found by its content description.
        shelf.getWindow().getDecorView().findViewsWithText(found, "mine_button", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle(0);
        com.torbedor.iReader.online.ui.ProgressWebView page = findByClass(shelf.getWindow().getDecorView(), com.torbedor.iReader.online.ui.ProgressWebView.class);
        android.webkit.WebView web = page.getChildWebView();
        // True means the WebView client takes the plugin link itself and starts an activity
        // instead of loading the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "plugin://pluginwebdiff_djcommon/ReadHistoryFragment"));

        android.content.Intent intent = shadowOf(shelf).getNextStartedActivity();
        // Resolves the started intent through the package manager to confirm which activity it
        // names.
        android.content.pm.ResolveInfo page2 = shelf.getPackageManager().resolveActivity(intent, 0);
        assertEquals(com.torbedor.iReader.read.history.ui.ReadHistoryActivity.class.getName(), page2.activityInfo.name);
        intent.setClassName(shelf, page2.activityInfo.name);
        android.app.Activity history = Robolectric.buildActivity(com.torbedor.iReader.read.history.ui.ReadHistoryActivity.class, intent).setup().get();
        // Each poll also advances the clock by at least 600 ms, letting the history page's loading
        // run until a view with text exactly "book" appears.
        waitFor(() -> {
            idle(100);
            return find(history.getWindow().getDecorView(), "book") != null;
        });
    }
}
