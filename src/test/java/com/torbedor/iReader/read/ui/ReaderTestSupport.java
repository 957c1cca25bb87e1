package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens a two-chapter text book in the reader as the shelf does, and finds views by text or tag. */
final class ReaderTestSupport {

    static final String CHAPTER_2 = "第二章 归途";

    /** The clock starts again in each test; the last-tap time of the one before must not count. */
    static void resetTaps() throws Exception {
        java.lang.reflect.Field last = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        idle(0);
    }

    static Activity_BookBrowser_TXT openBook(File dir, int bookId) throws Exception {
        return bookController(dir, bookId).get();
    }

    static org.robolectric.android.controller.ActivityController<Activity_BookBrowser_TXT> bookController(File dir, int bookId) throws Exception {
        resetTaps();
        File file = new File(dir, "book.txt");
        StringBuilder text = new StringBuilder("第一章 出发\n");
        for (int i = 0; i < 80; i++) {
            text.append("第一章的第").append(i).append("句话。");
        }
        text.append('\n').append(CHAPTER_2).append("\n回到家里。");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("iReaderEpub://book?bookid=" + bookId));
        intent.setClass(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", file.getPath());
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
    }

    /** A tap in the middle of the page opens the read menu. */
    static void tapMiddle(Activity_BookBrowser_TXT activity) {
        BookBrowserFragment fragment = activity.getFragment();
        fragment.onPageTap(fragment.getView().getWidth() / 2f);
        idle(0);
    }

    /** Runs the main looper, moving the clock on (taps closer than 500 ms count as repeats). */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(Math.max(ms, 600), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static View find(View root, Object textOrTag) {
        if (textOrTag.equals(root.getTag())
                || (root instanceof TextView && textOrTag.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), textOrTag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T findByClass(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findByClass(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The second page of chapter one: past the heading, inside the sentences. */
    static boolean isSecondPage(String page) {
        return !page.startsWith("第一章 出发") && page.contains("句话");
    }

    static void click(Activity_BookBrowser_TXT activity, Object textOrTag) {
        View view = find(activity.getWindow().getDecorView(), textOrTag);
        assertTrue("no view " + textOrTag, view != null);
        view.performClick();
        idle(0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The test's queued replies stay for its own steps: the reading tasks the reader asks for get none. */
    static void answerTasksApart(MockWebServer server) {
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return isTaskRequest(request) ? new MockResponse().setResponseCode(404) : super.dispatch(request);
            }
        });
    }

    /** The next request of the test's own steps, past the reading tasks' requests. */
    static RecordedRequest nextRequest(MockWebServer server, long ms) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        } while (request != null && isTaskRequest(request));
        return request;
    }

    /** The reading tasks' fetches, gold reports and attribution reports, sent beside the test's own steps. */
    private static boolean isTaskRequest(RecordedRequest request) {
        return request.getPath().startsWith("/api/task/") || request.getPath().startsWith("/api/gold/")
                || request.getPath().startsWith("/api/report/");
    }

    private ReaderTestSupport() {
    }
}
