/*
 * Exercises ShelfRecordManager's shelf sync against a MockWebServer whose dispatcher answers from
 * per-path queues of canned bodies. setUp drops the DBAdapter and Account singletons so each test
 * builds them afresh. The helpers log in, insert books and shelf rows, read tables back as flat
 * strings and poll for background work. The tests cover a two-page download merged into booklist,
 * shelfitem and recordlist. They also cover the account callback that fetches book ids after a
 * user update, and uploads that keep pending deletes until the server reports success.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfRecordManagerTest {
    private MockWebServer server;
    /**
     * Keyed by the path up to and including '?'; the collections are concurrent because the
     * dispatcher runs on the server's own threads.
     */
    private final Map<String, Queue<String>> replies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Nulls the static instance fields by reflection so a cached DBAdapter or Account cannot
        // carry over into the next test.
        for (Class<?> c : new Class<?>[]{DBAdapter.class, Account.class}) {
            Field f = c.getDeclaredField(c == Account.class ? "instance" : "sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // For "/api/shelf/download?usr=a&page=1" indexOf returns 19, so the key is
                // "/api/shelf/download?"; a path with no '?' gives -1 + 1 = 0 and the key "".
                String path = request.getPath().substring(0, request.getPath().indexOf('?') + 1);
                // Each queued body is served once, in order; an unknown path or an emptied queue
                // yields {"code":1}, which the upload test uses as its failing reply.
                String body = replies.containsKey(path) ? replies.get(path).poll() : null;
                return new MockResponse().setBody(body == null ? "{\"code\":1}" : body);
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String path, String body) {
        replies.computeIfAbsent(path, k -> new ConcurrentLinkedQueue<>()).add(body);
    }

    /**
     * Skips requests to other paths, waits at most 5 seconds for each request, and returns null
     * when none arrives.
     */
    private RecordedRequest take(String path) throws Exception {
        RecordedRequest r;
        do {
            r = server.takeRequest(5, TimeUnit.SECONDS);
        } while (r != null && !r.getPath().startsWith(path));
        return r;
    }

    private static void login(String name, String key) {
        SPHelper.getInstance().setString("UserName", name);
        SPHelper.getInstance().setString("UserKEN", key);
        // Called only after both preference values are written, so the login runs with this user
        // name and key.
        Account.getInstance().login(APP.getAppContext(), null);
    }

    /**
     * Inserts a booklist row, then a shelfitem row whose shelfItemId is that new row's id, with
     * type 1 and order equal to the id. Values are concatenated into the SQL, so a name must not
     * contain a quote.
     */
    private static void addBook(int bookId, String name, long readTime) {
        DBAdapter db = DBAdapter.getInstance();
        db.compileStatement("insert into booklist (bookid, name, readlasttime, curChapIndex, bookstatus, class)"
                + " values (" + bookId + ", '" + name + "', " + readTime + ", 1, 0, '书架')").executeInsert();
        db.compileStatement("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemClass)"
                + " select id, 1, id, '书架' from booklist where bookid = " + bookId).executeInsert();
    }

    private static String query(String sql) {
        Cursor c = DBAdapter.getInstance().execRawQuery(sql);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by a space and rows by "|", so rows (11,7) and (13,1) give
                // "11 7|13 1"; a SQL NULL reads back as "null" through getString and append.
                sb.append(i > 0 ? " " : sb.length() > 0 ? "|" : "").append(c.getString(i));
            }
        }
        c.close();
        return sb.toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * One server record; the tests use type 1 for books that stay and type 2 for books to remove.
     */
    private static String record(int bookId, int updateTime, int type, String name) {
        return "{\"bookId\":" + bookId + ",\"bookName\":\"" + name + "\",\"readChapter\":7,\"readPosition\":\"p7\","
                + "\"readPercent\":0.5,\"updateTime\":" + updateTime + ",\"bookFileType\":1,\"bookType\":2,"
                + "\"type\":" + type + ",\"chapterCnt\":9,\"completeState\":\"Y\"}";
    }

    /**
     * Always reports two pages; its updateTime of 777 is what the download test expects to be
     * stored as the new shelf_timestamp_version.
     */
    private static String page(int page, String list) {
        return "{\"code\":0,\"body\":{\"page\":" + page + ",\"totalPages\":2,\"total\":6,\"updateTime\":777,"
                + "\"list\":[" + list + "]}}";
    }

    @Test
    public void downloadMergesServerRecordsIntoTheTables() throws Exception {
        // Version 0 makes the first request ask for updateTime=0.
        SPHelper.getInstance().setLong("shelf_timestamp_version", 0L);
        login("reader1", "key");
        addBook(11, "updated", 100);
        addBook(12, "deleted", 100);
        // The local read time of 500 is later than the server's 200 for this book, and the test
        // expects the local state to be kept.
        addBook(13, "newer here", 500);
        addBook(14, "only here", 100);
        // Page one updates 11, removes 12 and sends an older copy of 13; page two adds 20 and
        // sends a removal for 21, which is not stored locally.
        reply("/api/shelf/download?", page(1, record(11, 200, 1, "updated") + ","
                + record(12, 200, 2, "deleted") + "," + record(13, 200, 1, "newer here")));
        reply("/api/shelf/download?", page(2, record(20, 300, 1, "new") + "," + record(21, 300, 2, "gone")));

        ShelfRecordManager manager = ShelfRecordManager.getInstance();
        manager.startDownload(false);

        RecordedRequest first = take("/api/shelf/download?");
        assertTrue(first.getPath(), first.getPath().contains("usr=reader1") && first.getPath().contains("sign=")
                && first.getPath().contains("&updateTime=0&page=1&size=200"));
        assertTrue(take("/api/shelf/download?").getPath().contains("&page=2&size=200"));
        // Waits until downloading has stopped and the version from the page reply has been stored.
        await(() -> !manager.isDownloading() && SPHelper.getInstance().getLong("shelf_timestamp_version", 0L) == 777L);

        // 12 is gone; 13 and 14 keep their local chapter 1 and status 0; 11 takes chapter 7,
        // position p7 and time 200 from the server; 20 is inserted from its record.
        assertEquals("11 7 p7 200 1|13 1 null 500 0|14 1 null 100 0|20 7 p7 300 1",
                query("select bookid, curChapIndex, readposition, readlasttime, bookstatus from booklist order by bookid"));
        assertEquals("new 4369 9 全部图书 new",
                query("select name, downtotalsize, tatalChapCount, class, ext_txt3 from booklist where bookid = 20"));
        // The shelf orders after the merge are pinned as exact values.
        assertEquals("11 1000002|13 1000000|14 1000003|20 1000001", query("select b.bookid, shelfItemOrder"
                + " from shelfitem left join booklist b on shelfItemId = b.id where shelfItemType = 1 order by b.bookid"));
        // Only 14, the one book absent from the server, is queued in recordlist, with type 1.
        assertEquals("14 1", query("select bookId, type from recordlist"));
    }

    @Test
    public void loginRunsTheRegisteredAccountCallback() throws Exception {
        // The manager is created before the user update so that its account callback is already
        // registered when updateFullUserInfo runs.
        ShelfRecordManager manager = ShelfRecordManager.getInstance();
        addBook(14, "only here", 100);
        SPHelper.getInstance().setLong("shelf_timestamp_version", 555L);
        // The reply lists 14, then 30 twice, then 0; the test expects two pending syncs and a
        // type-1 record for local book 14.
        reply("/api/shelf/bookIds?", "{\"code\":0,\"body\":{\"list\":[14,30,30,0]}}");

        Account.getInstance().updateFullUserInfo("", "key", "", "reader2", "1", "", "", "", "");

        RecordedRequest request = take("/api/shelf/bookIds?");
        assertTrue(request.getPath(), request.getPath().startsWith("/api/shelf/bookIds?")
                && request.getPath().contains("usr=reader2"));
        // The user change resets the stored version from 555 to 0.
        assertEquals(0L, SPHelper.getInstance().getLong("shelf_timestamp_version", -1L));
        await(() -> manager.getPendingSyncCount() == 2 && "14 1".equals(query("select bookId, type from recordlist")));
    }

    @Test
    public void pendingDeletesHoldThePullAndUploadsDropRecordsOnlyOnSuccess() throws Exception {
        Context app = APP.getAppContext();
        // The upload path needs a connected network, which is reported here as Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        login("reader3", "");
        addBook(15, "removed", 100);
        ShelfRecordManager manager = ShelfRecordManager.getInstance();
        manager.init(app);
        // Deleting with true clears both tables and leaves a delete record, which hasDeleteRecord
        // reports below.
        DBAdapter.getInstance().deleteBookByBookId(15, true);
        assertEquals("", query("select * from booklist") + query("select * from shelfitem"));

        // While that delete record is pending, startDownload sends nothing.
        manager.startDownload(false);
        assertEquals(0, server.getRequestCount());

        manager.uploadNow();
        // No upload reply has been queued yet, so the dispatcher answers {"code":1}.
        RecordedRequest failed = take("/api/shelf/upload?");
        // The body is form-encoded, so it is URL-decoded before the JSON fragments are searched.
        String body = java.net.URLDecoder.decode(failed.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("usr=reader3") && body.contains("\"bookId\":15")
                && body.contains("\"bookName\":\"removed\"") && body.contains("\"type\":2"));
        // Gives the failed reply time to be handled; the delete record must survive it.
        Thread.sleep(300);
        assertTrue(DBAdapter.getInstance().hasDeleteRecord());

        // A code-0 reply makes the next upload succeed, after which the record is dropped and
        // nothing is left to upload.
        reply("/api/shelf/upload?", "{\"code\":0}");
        manager.uploadNow();
        await(() -> !DBAdapter.getInstance().hasDeleteRecord());
        assertNull(DBAdapter.getInstance().queryNeedUploadRecord());
    }
}
