/*
 * Checks what is shown past a chapter or book. The first test pages a local book to its end while
 * a MockWebServer answers the recommendation request. It then checks the book-end view's size, its
 * opaque background, the request path, the title and items from the reply, adding a book to the
 * shelf, and the "more" button. The other tests build `AuthorNoteView`, `WithdrawReminderView` and
 * `ActiveUserTaskView` on a `DefaultActivity` and check bound text and what a tap starts. Where
 * the expected page differs between logged-in and logged-out users, they branch on
 * `PluginRely.isLoginSuccess`.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chapter.ActiveUserTaskView;
import app.chapter.AuthorNoteView;
import app.chapter.WithdrawReminderView;
import com.torbedor.iReader.read.task.ReplacePopInfo;

/** The book's end: recommended books, and the author's note block. */
@RunWith(RobolectricTestRunner.class)
public class ChapterEndTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void lastPageShowsRecommendationsThatGoOnTheShelf() throws Exception {
        answerTasksApart(server);
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        // Two recommended books, 901 and 902, under the title the test later waits for.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"title\":\"读完这本还可以读\","
                + "\"books\":[{\"id\":901,\"name\":\"远山\",\"url\":\"iReaderEpub://book?bookid=901\"},{\"id\":902,\"name\":\"近水\"}]}}"));
        Activity_BookBrowser_TXT activity = openBook(tmp.getRoot(), 801);
        APP.setCurrActivity(activity);
        BookBrowserFragment fragment = activity.getFragment();
        // Turns forward at most 10 times, until the book end appears.
        for (int i = 0; i < 10 && fragment.getBookEnd() == null; i++) {
            fragment.onPageTap(fragment.getView().getWidth() - 1);
        }
        ChapterEndRecommendBookView end = fragment.getBookEnd();
        idle(0);
        // The book end fills the page's height, and its background alpha of 0xFF means it is fully
        // opaque.
        assertEquals(fragment.getView().getHeight(), end.getHeight());
        assertEquals(0xFF, android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) end.getBackground()).getColor()));
        // The recommendation request names book 801 and its chapter 2; `nextRequest` waits up to
        // 5000 ms for it.
        assertTrue(nextRequest(server, 5000).getPath().startsWith("/api/chapter/endRecommend?bookId=801&chapterId=2"));
        // The reply is applied asynchronously, so the test waits for the title text rather than
        // checking it at once.
        waitFor(() -> "读完这本还可以读".equals(((TextView) end.findViewById(R.id.tv_title)).getText().toString()));
        RecyclerView list = end.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Measure specs of 0 are unspecified, and a 1000 by 1000 layout makes the list create its
        // rows so `find` can reach the first book's 加入书架 button.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        idle(0);
        find(list, "加入书架").performClick();
        // The first row is book 901, so the button puts it on the shelf.
        assertTrue(PluginRely.isExistInBookshelf(901));

        idle(0);
        end.findViewById(R.id.ll_more).performClick();
        // "more" starts an activity with navPosition 1; -1 is only the default if the extra is
        // missing.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("navPosition", -1));
    }

    @Test
    public void authorNoteShowsTheAuthorAndReportsTaps() throws Exception {
        resetTaps();
        DefaultActivity activity = org.robolectric.Robolectric.buildActivity(DefaultActivity.class).setup().get();
        AuthorNoteView note = new AuthorNoteView();
        android.view.View root = note.getRootView(activity);
        note.bindAuthor(null, "作者乙", "谢谢大家的支持");
        assertEquals("作者乙", ((TextView) root.findViewById(R.id.tv_auth_name)).getText().toString());
        // A one-element array lets the lambda set a flag, since it may only capture effectively
        // final locals.
        final boolean[] tapped = new boolean[1];
        note.setListener(() -> tapped[0] = true);
        root.findViewById(R.id.id_read_auth_note_container).performClick();
        assertTrue(tapped[0]);
    }

    @Test
    public void withdrawReminderAndReturningUserBannerOpenTheWelfarePage() throws Exception {
        resetTaps();
        DefaultActivity activity = org.robolectric.Robolectric.buildActivity(DefaultActivity.class).setup().get();
        APP.setCurrActivity(activity);
        WithdrawReminderView withdraw = new WithdrawReminderView(activity);
        ReplacePopInfo info = new ReplacePopInfo(30, 1.5f, "https://example.org/withdraw?x=1");
        // 30 read minutes are shown as 已读30分钟.
        info.setReadMinute(30);
        withdraw.bind(info);
        assertEquals("已读30分钟", ((TextView) withdraw.getRootView().findViewById(R.id.id_withdraw_title)).getText().toString());
        withdraw.getRootView().findViewById(R.id.id_withdraw_reminder_layout).performClick();
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        boolean loggedIn = PluginRely.isLoginSuccess();
        // A logged-in user opens the link from `ReplacePopInfo` unchanged. Otherwise the welfare
        // page opens with a tab and page_origin=reader at the end.
        assertTrue(opened, loggedIn ? opened.equals("https://example.org/withdraw?x=1")
                : opened.contains("/h5/welfare?pk=welfare&tab=") && opened.endsWith("&page_origin=reader"));
        // `markShown` stores a nonzero time under the reminder's key.
        withdraw.markShown();
        assertTrue(com.torbedor.iReader.DB.SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0) > 0);

        idle(0);
        ActiveUserTaskView banner = new ActiveUserTaskView();
        android.view.View view = banner.getView(activity);
        // "88" is shown as 共88金币. A tap starts a page only for a logged-in user, and then with the
        // given link plus "&tab=".
        banner.setData("88", "https://example.org/back?a=1");
        banner.updateView();
        assertEquals("共88金币", ((TextView) view.findViewById(R.id.Id_active_cpend_coin_count)).getText().toString());
        view.findViewById(R.id.Id_approve_active_task_layout).performClick();
        android.content.Intent welfare = shadowOf(activity).getNextStartedActivity();
        assertEquals(loggedIn, welfare != null && welfare.getDataString().startsWith("https://example.org/back?a=1&tab="));
    }
}
