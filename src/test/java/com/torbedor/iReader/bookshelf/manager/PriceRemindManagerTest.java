/*
 * Checks PriceRemindManager's price-drop reminders against a mock server. Refreshing prices
 * reports the books whose price fell by more than a fifth, and loading reminders fetches those
 * books again to confirm the drop. setUp reports a connected Wi-Fi network and registers listeners
 * that append one line per callback to results, so each test waits for an expected line. loadCache
 * writes the manager's encrypted cache file and switches to a new user name so the manager reads
 * it again.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.AddShelfBookInfo;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.tools.FILE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PriceRemindManagerTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final PriceRemindManager manager = PriceRemindManager.getInstance();
    private final List<String> results = new ArrayList<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        shadowOf((ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        manager.setSwitchInterval(3600);
        manager.addRemindListener(new PriceRemindManager.RemindListener() {
            @Override
            public void onRemindLoaded(List<PriceRemindBook> books, String tip) {
                StringBuilder sb = new StringBuilder("loaded " + tip);
                // A null list is logged as no books, so a failed load with a null tip reads
                // "loaded null".
                for (PriceRemindBook b : books == null ? new ArrayList<PriceRemindBook>() : books) {
                    // Each book is logged as id-price, for example 1-3.0.
                    sb.append(' ').append(b.bookId).append('-').append(b.remindPrice);
                }
                results.add(sb.toString());
            }

            @Override
            public void onError() {
                results.add("error");
            }
        });
        manager.setResultListener(new PriceRemindManager.ResultListener() {
            @Override
            public void onSuccess() {
                // Only the first dropped book's remind price is logged.
                results.add("dropped " + manager.getDroppedBooks().get(0).remindPrice);
            }

            @Override
            public void onError(String msg) {
                results.add("no drops");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        manager.clearListeners();
        server.shutdown();
    }

    private static String cachePath() {
        return PATH.getBackupDir() + "remindbookcache";
    }

    /** Writes the price cache as the manager keeps it and lets a new user load it. */
    private void loadCache(AddShelfBookInfo... books) throws Exception {
        FILE.writeFileDecrypt(JSON.toJSONString(Arrays.asList(books)).getBytes("UTF-8"), cachePath());
        // nanoTime makes each name unique, so every call counts as a new user and the cache is
        // read again.
        manager.setUserName("user" + System.nanoTime());
        Field shelf = PriceRemindManager.class.getDeclaredField("shelfBooks");
        shelf.setAccessible(true);
        // Waits for one book fewer than written: in each call here the last book, 61 or 70 days
        // old, is left out of the shelf.
        await(() -> shelf.get(manager) != null && ((List<?>) shelf.get(manager)).size() == books.length - 1);
        Field last = PriceRemindManager.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        // A zero last check time keeps the next refresh from being skipped as too recent.
        last.set(manager, 0L);
    }

    private static AddShelfBookInfo book(int id, long age) {
        // All books share the same price fields and differ only in id and in a timestamp age
        // milliseconds before now.
        return new AddShelfBookInfo(id, 10f, 10, false, System.currentTimeMillis() - age, 10f, true);
    }

    private static String prices(String... books) {
        return "{\"body\":{\"msg\":\"tip\",\"bookLists\":[" + String.join(",", books) + "]}}";
    }

    private static String price(int id, int price) {
        return "{\"bookId\":" + id + ",\"price\":" + price + ",\"feeUnit\":10,\"isAsset\":false}";
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(done.call());
    }

    @Test
    public void refreshFindsDropsOverAFifthAndTheirPricesAreFetchedAgain() throws Exception {
        loadCache(book(1, DAY), book(2, 59 * DAY), book(3, 61 * DAY));
        // Against 10, book 1 at 7 fell 30%, over a fifth, while book 2 at 8 fell exactly 20%, not
        // over, so only book 1 is loaded, with remind price 10 - 7 = 3.0.
        server.enqueue(new MockResponse().setBody(prices(price(1, 7), price(2, 8))));
        server.enqueue(new MockResponse().setBody(prices(price(1, 6))));

        manager.refreshPrices();
        // Only books 1 and 2 are asked about; book 3, 61 days old, was left out when the cache was
        // loaded.
        assertTrue(server.takeRequest().getPath().startsWith("/zybk/api/book/detail?bookIds=1,2&"));
        await(() -> results.contains("loaded tip 1-3.0"));
        // The cache file is rewritten without book 3.
        await(() -> "[1, 2]".equals(String.valueOf(cachedIds())));

        manager.loadRemindBooks();
        // The recheck asks only about book 1, the dropped book.
        assertTrue(server.takeRequest().getPath().startsWith("/zybk/api/book/detail?bookIds=1&"));
        // The second reply prices book 1 at 6, so the confirmed drop is 10 - 6 = 4.0.
        await(() -> results.contains("dropped 4.0"));
    }

    @Test
    public void failedPagesGiveNoReminders() throws Exception {
        loadCache(book(4, DAY), book(5, 70 * DAY));
        // A 500 reply gives the remind listener a null list and a null tip.
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.refreshPrices();
        await(() -> results.size() == 1 && results.get(0).equals("loaded null"));

        Field last = PriceRemindManager.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        last.set(manager, 0L);
        // Book 4 at 5 is half of 10, a drop of 5.0; the recheck then gets 500, so the result
        // listener reports no drops.
        server.enqueue(new MockResponse().setBody(prices(price(4, 5))));
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.refreshPrices();
        await(() -> results.contains("loaded tip 4-5.0"));
        manager.loadRemindBooks();
        await(() -> results.contains("no drops"));
        // Three requests in all: the failed page, the second refresh and the recheck.
        assertEquals(3, server.getRequestCount());
    }

    private static List<Integer> cachedIds() {
        // Reads back the encrypted cache file the manager writes; null when it is missing.
        String cache = FILE.readDecrypt(cachePath());
        List<Integer> ids = new ArrayList<>();
        if (cache != null) {
            for (AddShelfBookInfo info : JSON.parseArray(cache, AddShelfBookInfo.class)) {
                ids.add(info.bookId);
            }
        }
        return ids;
    }
}
