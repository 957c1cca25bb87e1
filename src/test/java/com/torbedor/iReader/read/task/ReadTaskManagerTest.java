/*
 * Tests how ReadTaskManager parses the task config and the popups, reminders and reports it builds
 * from it. A MockWebServer stands in for the backend. fetch queues one response (a 500 for null),
 * calls fetchOpenBookTasks for book 7 with the inner View, and waits for the gift callback, which
 * fires on both success and failure and so marks the end of the fetch. The View records gift
 * callbacks in gifts and today's coin in goldNum; it ignores every other callback.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadTaskManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final ReadTaskManager manager = ReadTaskManager.getInstance();
    /**
     * gifts stores each gift callback, with null recorded as "none"; goldNum stays -1 until
     * updateGoldNum runs.
     */
    private final List<Object> gifts = new ArrayList<>();
    private int goldNum = -1;

    /** The reader's task view as the task config reaches it. */
    private class View implements ReadTaskView, NewUserGiftView {
        @Override public void onNewUsrGift(NewUsrGiftData data) { gifts.add(data == null ? "none" : data); }
        @Override public void updateTotalCoin(int totalCoin) { }
        @Override public void updateBookReadTotalTime(long totalTime) { }
        @Override public void updateFloatConfig(FloatConfig floatConfig) { }
        @Override public void updateNewUserGoldDialogConfig(ReadQuitInfo quitInfo) { }
        @Override public void updateRiskBookIds(Set<String> riskBookIds) { }
        @Override public void updateHalfWelfareUrl(String url) { }
        @Override public void onNewUserTaskParsed() { }
        @Override public void updateGoldNum(int todayCoin) { goldNum = todayCoin; }
        @Override public void showTaskPopup(ReadGoldTask task) { }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // Every request the manager makes goes to this server.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        Account.getInstance().updateUserNameAndType("u1", "1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round, then asserts
     * so a timeout fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void fetch(String body) throws Exception {
        // A null body becomes a 500 to drive the failure path.
        server.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
        manager.fetchOpenBookTasks(new View(), false, "open_book", 7);
        waitFor(() -> !gifts.isEmpty());
    }

    @Test
    public void openBookTasksBecomeTasksGiftAndGold() throws Exception {
        fetch("{\"code\":0,\"body\":{\"todayCoin\":35,"
                + "\"new_user_gift\":{\"is_show\":true,\"max_cash\":4.5,\"all_cash\":120,\"redirect_url\":\"/h5/gift\"},"
                + "\"withdraw_warn\":{\"withdraw_url\":\"/h5/cash\",\"today_read_conf_min\":20,\"total_cash\":3},"
                + "\"config\":[{\"task_type\":1006,\"id\":\"t1\",\"reward_list\":[{\"read_time\":600,\"reward_amount\":50}]},"
                + "{\"task_type\":14,\"id\":\"t2\",\"reward_amount\":30,\"prestigeNum\":5}]}}");
        // The request asks for task types 1006, 1007 and 14 for bookId 7.
        assertTrue(server.takeRequest().getPath().startsWith("/api/task/config?task_type=1006,1007,14&bookId=7"));

        NewUsrGiftData gift = (NewUsrGiftData) gifts.get(0);
        // max_cash becomes the amount and all_cash the month amount.
        assertEquals(4.5f, gift.getAmount(), 0.001f);
        assertEquals(120f, gift.getMonthAmount(), 0.001f);
        assertEquals("/h5/gift", gift.getUrl());
        assertTrue(manager.getNewUsrGiftData().isShow());
        // The gold count can arrive after the gift callback, so it gets its own wait.
        waitFor(() -> goldNum == 35);

        // Type 1006 becomes "reading_task", keeping its id and its reward list.
        assertEquals("t1", manager.getTask("reading_task").getInCrId());
        assertEquals(600, manager.getTask("reading_task").getConfigs().get(0).getTime());

        // The exit popup: the shelf task first, then no other popup the same day.
        TaskPopupInfo popup = manager.buildReadTaskPopup(0, 0, false, false);
        assertEquals("加入书架可获得30金币5声望", popup.content);
        assertNull(manager.buildReadTaskPopup(0, 0, false, false));
    }

    @Test
    public void withdrawReminderShowsMinutesReadOnceOverTheLimit() throws Exception {
        fetch("{\"code\":0,\"body\":{\"withdraw_warn\":{\"withdraw_url\":\"/h5/cash\",\"today_read_conf_min\":20,\"total_cash\":3}}}");
        // 19 minutes is below today_read_conf_min of 20, so there is no reminder.
        assertNull(manager.getWithdrawReminder(19 * 60000L, ReadTaskManager.TYPE_WITHDRAW_CHAPTER_END));
        // 45 * 60000 + 5 ms is 45 minutes; the extra milliseconds are dropped.
        ReplacePopInfo reminder = manager.getWithdrawReminder(45 * 60000L + 5, ReadTaskManager.TYPE_WITHDRAW_CHAPTER_END);
        assertEquals(45, reminder.readMinutes());
        assertEquals(3f, reminder.withdrawAmount(), 0.001f);
        // Over 24 days of reading does not overflow the minutes.
        assertEquals(40000, manager.getWithdrawReminder(40000 * 60000L, ReadTaskManager.TYPE_WITHDRAW_RIGHT_TOP).readMinutes());
    }

    @Test
    public void readingTaskPopupCountsMinutesLeftAndFailureTellsGiftOnce() throws Exception {
        fetch("{\"code\":0,\"body\":{\"config\":[{\"task_type\":1006,\"id\":\"t1\",\"reward_list\":[{\"read_time\":600,\"reward_amount\":50}]}]}}");
        // read_time 600 is 10 minutes; after 6 minutes read, 4 are left.
        assertEquals("再阅读4分钟，可获得50金币", manager.buildReadTaskPopup(0, 6 * 60000L, false, false).content);

        gifts.clear();
        // A failed fetch still calls the gift callback once, with null, and clears the reading
        // task.
        fetch(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gifts.size());
        assertEquals("none", gifts.get(0));
        assertNull(manager.getTask("reading_task"));
    }

    @Test
    public void nullNewUserGiftStillTakesTheRestOfTheConfig() throws Exception {
        // A null gift reports "none", but gold and tasks are still parsed from the rest of the
        // body.
        fetch("{\"code\":0,\"body\":{\"todayCoin\":35,\"new_user_gift\":null,"
                + "\"config\":[{\"task_type\":1006,\"id\":\"t1\",\"reward_list\":[{\"read_time\":600,\"reward_amount\":50}]}]}}");
        waitFor(() -> goldNum == 35);
        assertEquals(1, gifts.size());
        assertEquals("none", gifts.get(0));
        assertEquals("t1", manager.getTask("reading_task").getInCrId());
    }

    @Test
    public void repeatedReadTimeUpdatesReportTheNewBookRewardOnce() throws Exception {
        // Sets a current activity before the new-book task runs.
        APP.setCurrActivity(Robolectric.buildActivity(ActivityBase.class).setup().get());
        // Type 40 is the new-book task, with needTime 1 and doStatus 1.
        fetch("{\"code\":0,\"body\":{\"config\":[{\"task_type\":40,\"id\":\"nb\",\"oneBookCoin\":20,"
                + "\"currentBook\":{\"needTime\":1,\"doStatus\":1}}]}}");
        // Queues four OK answers so any report request gets a response.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        }
        // Two updates about a second apart, both past the needed time, must lead to only one
        // report.
        manager.onReadTimeUpdate(0, 7, 2 * 60000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.onReadTimeUpdate(0, 7, 2 * 60000L + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The task is removed once its reward is reported.
        waitFor(() -> manager.getTask("new_book_read_task") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        int reports = 0;
        // Drains every recorded request with a 500 ms timeout each, the config request included,
        // and counts only those to /api/gold/report.
        for (RecordedRequest r; (r = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null; ) {
            reports += r.getPath().startsWith("/api/gold/report?") ? 1 : 0;
        }
        assertEquals(1, reports);
    }
}
