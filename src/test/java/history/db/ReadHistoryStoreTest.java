/*
 * Robolectric tests of the read-history store, covering the ReadHistoryDBAdapter singleton and
 * ReadHistoryFetcher. They check that inserts and updates send the change broadcast, that category
 * loads come out with day headers, and that deletes go through the fetcher callback. They also
 * cover search by name, author and pinyin, the latest-record queries by type, and the trigger that
 * caps the table at MAX_RECORD_COUNT rows. The last test covers requestBookInfo's toasts when
 * offline and against a MockWebServer. Async results are awaited by polling while the main looper
 * is idled, and the shared adapter is closed after every test.
 */
package history.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import android.net.ConnectivityManager;

import com.dj.sevenRead.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryStoreTest {
    /**
     * Milliseconds in one day; "Old" is placed five days back so it falls under a day header of
     * its own.
     */
    private static final long DAY = 86400000L;

    /**
     * Fields are derived from bookId so later asserts can check each one comes back from the
     * database; bookId "1" gives author "author1" and chapter "chapter 1".
     */
    public static ReadHistoryModel model(String bookId, String name, int type, long time) {
        ReadHistoryModel m = new ReadHistoryModel();
        m.userId = PluginRely.getUserName();
        m.bookId = bookId;
        m.bookName = name;
        m.bookAuthor = "author" + bookId;
        m.type = type;
        m.updateTime = time;
        m.chapterName = "chapter " + bookId;
        m.readposition = "3,40";
        m.chapIndex = 3;
        m.percent = 0.5f;
        m.isLastReadStatusTTS = "true";
        m.mTotalChapterCount = 120;
        return m;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
     * callbacks posted there can run; on timeout it just returns and the next asserts fail.
     */
    static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        ReadHistoryDBAdapter.getInstance().close();
    }

    @Test
    public void storeLoadsByCategoryWithDayHeadersUpdatesAndDeletes() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        // Counts change broadcasts; each insert and update is expected to send one, seen once the
        // looper is idled.
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("dj.action.read.history.change"));
        ReadHistoryDBAdapter db = ReadHistoryDBAdapter.getInstance();
        long now = System.currentTimeMillis();
        assertTrue(db.insertOrReplace(model("1", "Today", 1, now)));
        assertSame(db, ReadHistoryDBAdapter.getInstance());
        assertTrue(db.insertOrReplace(model("2", "Old", 24, now - 5 * DAY)));
        assertTrue(db.insertOrReplace(model("3", "Comic", 28, now)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, changes.get());

        AtomicReference<List<ReadHistoryModel>> loaded = new AtomicReference<>();
        AtomicReference<Set<ReadHistoryModel>> deleted = new AtomicReference<>();
        ReadHistoryFetcher fetcher = new ReadHistoryFetcher(new ReadHistoryFetcher.FetchCallback() {
            @Override
            public void onDeleted(Set<ReadHistoryModel> records) {
                deleted.set(records);
            }

            @Override
            public void onLoaded(String category, List<ReadHistoryModel> records) {
                loaded.set(records);
            }
        });
        // A fresh String instance rather than the literal, so the fetcher must compare the
        // category by value. The load gives 4 rows: a header (uiType 4), Today, a header, Old;
        // Comic (type 28) is not in this category.
        fetcher.loadHistory(new StringBuilder("阅读").toString());
        waitFor(loaded);
        List<ReadHistoryModel> list = loaded.get();
        assertEquals(4, list.size());
        assertEquals(4, list.get(0).uiType);
        ReadHistoryModel today = list.get(1);
        assertEquals("Today", today.bookName);
        assertEquals("chapter 1", today.chapterName);
        assertEquals("3,40", today.readposition);
        assertEquals(3, today.chapIndex);
        assertEquals(0.5f, today.percent, 0f);
        // Expected to follow from isLastReadStatusTTS being stored as "true".
        assertTrue(today.isListenAndRead());
        assertEquals(120, today.mTotalChapterCount);
        assertEquals(4, list.get(2).uiType);
        assertEquals("Old", list.get(3).bookName);

        today.chapterName = "chapter 9";
        // The update is visible to findByBookId right away and sends a fourth broadcast.
        db.updateModel(today);
        assertEquals("chapter 9", db.findByBookId("1").chapterName);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, changes.get());

        Set<ReadHistoryModel> selection = new HashSet<>();
        // Two separate lookups of one book must count once in the HashSet and equal today, so
        // ReadHistoryModel's equals and hashCode go by the record, not by identity; delete then
        // reports one record.
        selection.add(db.findByBookId("1"));
        selection.add(db.findByBookId("1"));
        assertEquals(1, selection.size());
        assertTrue(selection.contains(today));
        fetcher.delete(selection);
        waitFor(deleted);
        assertEquals(1, deleted.get().size());
        assertNull(db.findByBookId("1"));
        fetcher.release();
    }

    @Test
    public void searchMatchesNameAuthorAndPinyinFromItsFirstLetter() {
        ReadHistoryDBAdapter db = ReadHistoryDBAdapter.getInstance();
        ReadHistoryModel m = model("7", "斗破苍穹", 1, System.currentTimeMillis());
        // Builds bookPinYin from the first letter of each character: 斗破苍穹 gives "dpcq"; the full
        // pinyin is set by hand below.
        m.makePinYin();
        assertEquals("dpcq", m.bookPinYin);
        m.bookPinYinAll = "doupocangqiong";
        db.insertOrReplace(m);
        String user = PluginRely.getUserName();
        // Name and author match anywhere, and so do the initials ("pc" sits inside "dpcq"). The
        // full pinyin matches only from its start: "doupo" finds the book, but "pocang" does not.
        assertEquals(1, db.searchHistory(user, "破苍").size());
        assertEquals(1, db.searchHistory(user, "author7").size());
        assertEquals(1, db.searchHistory(user, "pc").size());
        assertEquals(1, db.searchHistory(user, "doupo").size());
        assertEquals(0, db.searchHistory(user, "pocang").size());
    }

    @Test
    public void latestTopTwoAndTheRowLimitTrigger() {
        ReadHistoryDBAdapter db = ReadHistoryDBAdapter.getInstance();
        String user = PluginRely.getUserName();
        long now = System.currentTimeMillis();
        // Types 24, 26, 31 and 1 at rising times. 14 is the newest of all, but the reading query
        // picks 12 over the newer 13 (type 31) and 14 (type 1). The media query gives 13 then 12,
        // newest first, and leaves out 14.
        db.insertOrReplace(model("11", "a", 24, now - 3000));
        db.insertOrReplace(model("12", "b", 26, now - 2000));
        db.insertOrReplace(model("13", "c", 31, now - 1000));
        db.insertOrReplace(model("14", "d", 1, now));
        assertEquals("14", db.getLatestHistory(user).bookId);
        assertEquals("12", db.getLatestReadingHistory(user).bookId);
        List<String> two = new ArrayList<>();
        for (ReadHistoryModel m : db.getTopTwoMediaHistory(user)) two.add(m.bookId);
        assertEquals("[13, 12]", two.toString());
        assertEquals(2, db.getTopTwoReadingHistory(user).size());

        // A second helper on the same database, used to read and change the schema directly.
        SQLiteDatabase raw = new ReadHistoryDBHelper(APP.getAppContext()).getWritableDatabase();
        String trigger;
        // Saves the SQL text of the first trigger row so it can be recreated after the bulk fill.
        try (Cursor c = raw.rawQuery("select sql from sqlite_master where type = 'trigger'", null)) {
            c.moveToFirst();
            trigger = c.getString(0);
        }
        // With the trigger gone, the fill adds MAX_RECORD_COUNT rows (i from 0 to MAX_RECORD_COUNT
        // - 1, updateTime equal to i) to the four rows above, and none are trimmed.
        raw.execSQL("drop trigger " + ReadHistoryDBAdapter.TRIGGER_NAME);
        raw.execSQL("with recursive n(i) as (select 0 union all select i + 1 from n where i < ?)"
                + " insert into read_history (_uniqueId, userId, bookId, type, updateTime)"
                + " select 'u_' || i, 'u', i, 1, i from n", new Object[]{ReadHistoryDBAdapter.MAX_RECORD_COUNT - 1});
        raw.execSQL(trigger);
        // With the trigger back, this insert makes MAX_RECORD_COUNT + 5 rows. The trigger cuts the
        // 5 oldest (updateTime 0 to 4), leaving MAX_RECORD_COUNT rows with minimum updateTime 5.
        db.insertOrReplace(model("15", "e", 1, now));
        try (Cursor c = raw.rawQuery("select count(*), min(updateTime) from read_history", null)) {
            c.moveToFirst();
            assertEquals(ReadHistoryDBAdapter.MAX_RECORD_COUNT, c.getInt(0));
            assertEquals(5, c.getLong(1));
        }
        raw.close();
    }

    /**
     * Clears earlier toasts, runs the action, then polls up to 300 times at 10 ms while idling the
     * main looper; it returns the latest toast text, or null if none appeared.
     */
    private static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bookInfoOpenReportsOfflineAndFailedAnswers() throws Exception {
        // With a null callback, the outcome of requestBookInfo is seen only through its toasts.
        ReadHistoryFetcher fetcher = new ReadHistoryFetcher(null);
        ReadHistoryModel record = model("5", "Five", 1, 0);
        String netError = APP.getString(R.string.online_net_error_tip);
        String openError = APP.getString(R.string.book_open_error);
        ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Makes the device look offline, which must give the network-error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(netError, toastAfter(() -> fetcher.requestBookInfo(record)));
        shadowOf(cm).setActiveNetworkInfo(online);
        try (MockWebServer server = new MockWebServer()) {
            // Three answers, served in order: code 3 gives the open error, code 0 with an empty
            // buttonInfo also gives the open error, and HTTP 500 gives the network error.
            server.enqueue(new MockResponse().setBody("{\"code\":3}"));
            server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"buttonInfo\":[]}}"));
            server.enqueue(new MockResponse().setResponseCode(500));
            String url = server.url("").toString();
            // The fetcher takes its server base from this property; the trailing slash is cut so
            // "/api/book/info" joins cleanly. The finally block clears the property again.
            System.setProperty("ireader.server", url.substring(0, url.length() - 1));
            assertEquals(openError, toastAfter(() -> fetcher.requestBookInfo(record)));
            // The first request carries the record's bookId "5" as bid.
            assertTrue(server.takeRequest().getPath().startsWith("/api/book/info?bid=5"));
            assertEquals(openError, toastAfter(() -> fetcher.requestBookInfo(record)));
            assertEquals(netError, toastAfter(() -> fetcher.requestBookInfo(record)));
        } finally {
            System.clearProperty("ireader.server");
            fetcher.release();
        }
    }
}
