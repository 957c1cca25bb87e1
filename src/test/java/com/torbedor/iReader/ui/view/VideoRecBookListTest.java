/*
 * Tests two floating views. The recommended-book window for a video loads its list from a mock
 * server, shows each book's author line and tag, adds a book to the shelf on tap, and closes when
 * the window itself is clicked. The return float shows a countdown, shrinks away after its
 * auto-hide delay, and reports jump, track and dismiss events to its listener in order. The first
 * test moves the click time back, then skips any requests from other screens before checking the
 * list's own request.
 */
package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoRecBookListTest {

    @Test
    public void listShowsBooksAndAddsToShelf() throws Exception {
        noQuickClickYet();
        MockWebServer server = new MockWebServer();
        // Requests that earlier screens still send get a 404; the list answers its own path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Only a path containing video_id=9 gets the two-book list. The second book has no
                // author, word count or tag.
                return !r.getPath().contains("video_id=9") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody("{\"code\":0,\"body\":{\"list\":[{\"id\":501,\"name\":\"甲\",\"author\":\"作者\",\"wordCount\":\"10万字\",\"tag\":\"热\"},{\"id\":502,\"name\":\"乙\"}]}}");
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowControl control = new WindowControl(activity);
        WindowVideoRecBookList window = new WindowVideoRecBookList(activity, 9);
        // The window is shown under id 900000015, the same id isShowing checks at the end.
        control.show(900000015, window);
        RecordedRequest r;
        // Requests are drained until one carries video_id=9. If five seconds pass with no request,
        // r is null and the assert below fails.
        do {
            r = server.takeRequest(5, TimeUnit.SECONDS);
        } while (r != null && !r.getPath().contains("video_id=9"));
        assertTrue(r != null);
        ViewGroup list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            // The list is reached by child index: the window's first child, then that view's
            // second child, then its first child. It is looked up again each round because rows
            // are added only after the reply is handled.
            list = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(1)).getChildAt(0));
        }
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // Author and word count are joined by the character U+30FB.
        assertEquals("作者\u30fb10万字", ((TextView) row.findViewById(R.id.book_author_tv)).getText().toString());
        assertEquals("热", ((TextView) row.findViewById(R.id.tag_tv)).getText().toString());
        TextView add = row.findViewById(R.id.add);
        assertEquals("加入书架", add.getText().toString());
        add.performClick();
        // Right after the tap the button is disabled and book 501 is already on the shelf.
        // onAddShelfFinish(501) then switches the button to the added text.
        assertFalse(add.isEnabled());
        assertTrue(PluginRely.isExistInBookshelf(501));
        window.onAddShelfFinish(501);
        assertEquals("已加入", add.getText().toString());
        // Clicking the window itself closes it once the main looper runs.
        window.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(control.isShowing(900000015));
        server.shutdown();
    }

    @Test
    public void returnFloatCountsDownAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReturnFloatLayout layout = new ReturnFloatLayout(activity);
        activity.setContentView(layout);
        StringBuilder calls = new StringBuilder();
        layout.setListener(new ReturnFloatLayout.ReturnFloatListener() {
            @Override
            public void onJump() {
                calls.append("jump;");
            }

            @Override
            public void onTrack(String data) {
                calls.append(data).append(';');
            }

            @Override
            public void onDismiss() {
                calls.append("dismiss;");
            }
        });
        // With a 3000 ms delay, the button shows a 3s countdown once the float is shown. Idling
        // 4000 ms more passes the delay, and the float shrinks to a scaleX of 0.
        layout.setAutoHideDelay(3000);
        layout.show();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, layout.getVisibility());
        TextView button = (TextView) layout.getChildAt(0);
        // After 600 ms of idling the float is visible and its first child is the countdown button.
        assertEquals("返回 3s", button.getText().toString());
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(0f, layout.getScaleX(), 0.01f);
        layout.show();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        button.performClick();
        layout.getChildAt(1).performClick();
        // The auto-hide gives one dismiss. The button tap gives jump and then its track text. The
        // second child gives dismiss and then its own track text.
        assertEquals("dismiss;jump;返回上一本书;dismiss;关闭;", calls.toString());
    }

    /** Util keeps the last click time across tests; start each test as if no click came before. */
    private static void noQuickClickYet() throws Exception {
        java.lang.reflect.Field f = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        f.setAccessible(true);
        // setLong with a null target works because the field is static. It is set to one second
        // before now on the elapsedRealtime clock, so this test's first click counts.
        f.setLong(null, android.os.SystemClock.elapsedRealtime() - 1000);
    }
}
