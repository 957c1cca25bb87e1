/*
 * Runs the main bookshelf activity against a local mock server. A section's book opens the reader.
 * The short-play launcher switches to the drama tab, whose play opens the detail page. A failed
 * channel request shows an error, and its retry loads the channels. The dispatcher answers by path
 * prefix, so requests may come in any order and any number of times. navFails switches the channel
 * reply between a 500 and a success while a test runs.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailActivity;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayLauncher;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The bookstore tab from the main screen: its books, and its short-drama top tab. */
@RunWith(RobolectricTestRunner.class)
public class BookLibraryFragmentTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher reads this flag on the mock server's thread while the test thread changes it,
     * hence volatile.
     */
    private volatile boolean navFails;
    private ActivityBookShelf shelf;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/bookstore/home")) {
                    return ok("{\"sections\":[{\"title\":\"热门\",\"books\":[{\"id\":42,\"name\":\"山海经\"}]}]}");
                } else if (path.startsWith("/bookstore/local/visual/standard/nav/v2?from=nav_shatplay_zy4248")) {
                    return navFails ? new MockResponse().setResponseCode(500) : ok("{\"list\":[{\"key\":\"k1\",\"title\":\"推荐\",\"source\":2}]}");
                } else if (path.startsWith("/bookstore/local/visual/channel/list/v2")) {
                    return ok("{\"list\":[{\"id\":\"s1\",\"short_plays\":[{\"id\":5,\"short_play_name\":\"甜剧\",\"external_id\":\"77\"}]}]}");
                }
                // Every other path gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ireader.server");
        server.shutdown();
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"body\":" + body + "}");
    }

    /**
     * Each round advances the main looper by 50 ms of clock time and then sleeps 20 ms, so both
     * delayed main-thread tasks and replies from network threads get to run. After 150 rounds
     * without the check holding, it throws.
     */
    private static void until(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (check.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search that returns the first view passing the test, starting with the root
     * itself, or null if none does.
     */
    private static View find(View v, Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private View shown(String text) {
        // Only views that are shown count, so text on a hidden tab is not found.
        return find(shelf.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The main screen, once the store's sections have come. */
    private void launch() throws InterruptedException {
        shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // The bookstore button is clicked only after the store's section titles include the
        // expected section.
        until(() -> BookLibraryModel.getInstance().getSectionTitles().contains("热门"));
        find(shelf.getWindow().getDecorView(), v -> "bookstore_button".contentEquals(String.valueOf(v.getContentDescription()))).performClick();
    }

    @Test
    public void theStoreShowsEachSectionsBooksAndATapOpensTheReader() throws Exception {
        launch();
        ((View) shown("山海经").getParent()).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        // The started intent carries book id 42 as the bookid query parameter of its data URI. It
        // resolves to the reader activity, which then reports the book's name.
        assertEquals("42", open.getData().getQueryParameter("bookid"));
        assertEquals(Activity_BookBrowser_TXT.class.getName(), shelf.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("山海经", Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup().get().getFragment().getBookName());
    }

    @Test
    public void openShortPlayShowsTheDramaTabWhoseLayoutHoldsAndWhosePlaysOpen() throws Exception {
        launch();
        // The wait ends when the play from the channel-list reply is shown.
        ShortPlayLauncher.INSTANCE.openShortPlay(shelf);
        until(() -> shown("甜剧") != null);
        assertEquals(MainTabConfig.bookStoreIndex, MainTabConfig.currentTab);
        // A null result for the store book proves the book list is no longer on screen.
        assertNull(shown("山海经"));
        ((View) shown("甜剧").getParent()).performClick();
        Intent page = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ShortPlayDetailActivity.class.getName(), page.getComponent().getClassName());
        // The play's external_id "77" arrives as the long extra album_id.
        assertEquals(77L, page.getLongExtra("album_id", 0));
    }

    @Test
    public void aFailedChannelReplyShowsAsAnErrorWhoseRetryReloads() throws Exception {
        navFails = true;
        launch();
        // Tapping the drama top tab sends the channel request, which fails with 500 while navFails
        // is set.
        shown("短剧").performClick();
        until(() -> shown("网络出错，请检查网络连接") != null);
        // The error state takes the place of the empty-list text, so the empty-list text is not
        // shown.
        assertNull(shown("暂无短剧"));
        // Turning navFails off before the retry lets the next channel request succeed. The play
        // then appears and the error text is gone.
        navFails = false;
        shown("重新连接").performClick();
        until(() -> shown("甜剧") != null);
        assertNull(shown("网络出错，请检查网络连接"));
    }
}
