/*
 * Opens books by an iReaderEpub link with no local file, so every chapter comes from a
 * MockWebServer whose dispatcher is set up in `setUp`. The dispatcher records each path in
 * `asked`, answers from the first `replies` key the path starts with, and otherwise returns an
 * empty body list. `reply` and `chapter` fill `replies`, and `open` starts the reader on the link.
 * `next`, `openDirectory` and the progress bar move through the chapters, while `wasAsked`, often
 * after `asked.clear()`, shows whether a chapter was fetched again or read from the device. Lock,
 * auto-buy, VIP and risk replies drive the unlock panel and dialogs.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import com.dj.sevenRead.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import control.TtsFreeDurationManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A book opened by its link with no local file: its chapters come from the server, some locked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp")
public class OnlineChapterTest {

    private final MockWebServer server = new MockWebServer();
    /** Replies by path start (each taken once when it is a list); what was asked, in order. */
    private final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    /**
     * The dispatcher runs on the server's thread while the test reads this list, hence a
     * copy-on-write list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before matching, so failed and default answers are counted by
                // `wasAsked` too.
                asked.add(request.getPath());
                // Map order is not fixed, so a path must match at most one key; `reply`'s key
                // endings keep prefixes apart.
                for (Map.Entry<String, List<String>> e : replies.entrySet()) {
                    if (request.getPath().startsWith(e.getKey()) && !e.getValue().isEmpty()) {
                        // A list gives its bodies in order, and its last one repeats. For example,
                        // [A, B, C] answers A, then B, then C for every later request.
                        String body = e.getValue().size() > 1 ? e.getValue().remove(0) : e.getValue().get(0);
                        // A null body answers 500, which the reader treats as a failed load.
                        return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
                    }
                }
                // Any unmatched path gets a success with an empty list.
                return new MockResponse().setBody("{\"code\":0,\"body\":[]}");
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        BookBrowserPresenter.readOrderMap.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String path, String... bodies) {
        // A key not ending in "?" gets "&" added, so a key for chapterIndex=1 cannot also match
        // chapterIndex=12.
        replies.put(path.endsWith("?") ? path : path + "&", new CopyOnWriteArrayList<>(bodies));
    }

    /** The chapter's replies in turn: each extra is the rest of one reply's body. */
    private void chapter(int book, int id, String name, String... extras) {
        // Every reply states chapterCount 3, so the reader knows of three chapters even when fewer
        // have replies. For example, extras "locked", "locked", "content" give two locked answers,
        // then the text.
        String[] bodies = new String[extras.length];
        for (int i = 0; i < extras.length; i++) {
            bodies[i] = "{\"code\":0,\"body\":{\"chapterName\":\"" + name + "\",\"chapterCount\":3," + extras[i] + "}}";
        }
        reply("/api/chapter/content?bookId=" + book + "&chapterIndex=" + id, bodies);
    }

    private BookBrowserFragment open(int book) throws Exception {
        resetTaps();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("iReaderEpub://book?bookid=" + book));
        intent.setClass(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        // `setup` takes the activity through create, start and resume before the fragment is
        // returned.
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get().getFragment();
    }

    private void next(BookBrowserFragment fragment) {
        // Taps the rightmost pixel, then runs the main looper so the turn and any posted work
        // finish.
        fragment.onPageTap(fragment.getView().getWidth() - 1);
        idle(0);
    }

    /** The read menu's 目录: the directory dialog. */
    private AlertDialog openDirectory(Activity_BookBrowser_TXT activity) {
        tapMiddle(activity);
        click(activity, "目录");
        idle(200);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean wasAsked(String path) {
        // Prefix match, so a bare path such as /api/chapter/content covers every book and chapter.
        return asked.stream().anyMatch(p -> p.startsWith(path));
    }

    @Test
    public void chaptersAreDownloadedAsTheyAreReachedAndAFailedOneShowsTheError() throws Exception {
        chapter(611, 1, "第一章 出发", "\"content\":\"走出家门。\"");
        chapter(611, 2, "尾声", "\"content\":\"回到家里。\"");
        // Chapter 3 answers 500, so turning to it shows the no-network page.
        reply("/api/chapter/content?bookId=611&chapterIndex=3", (String) null);
        BookBrowserFragment fragment = open(611);
        waitFor(() -> fragment.getPageText().equals("第一章 出发\n走出家门。\n"));
        tapMiddle((Activity_BookBrowser_TXT) fragment.getActivity());
        next(fragment);
        waitFor(() -> fragment.getPageText().equals("尾声\n回到家里。\n"));
        // the open read menu counts the book's chapters, not the ones loaded so far
        assertNotNull(find(fragment.getActivity().getWindow().getDecorView(), "第2/3章"));
        next(fragment);
        waitFor(() -> fragment.getPageText().equals(fragment.getString(R.string.no_net_tip)));
    }

    @Test
    public void directoryAndProgressSpanTheBooksChaptersAndAJumpFetchesOneNotKept() throws Exception {
        chapter(618, 1, "第一章 出发", "\"content\":\"走出家门。\"");
        chapter(618, 3, "第三章 山顶", "\"content\":\"看见了海。\"");
        BookBrowserFragment fragment = open(618);
        Activity_BookBrowser_TXT activity = (Activity_BookBrowser_TXT) fragment.getActivity();
        waitFor(() -> fragment.getPageText().startsWith("第一章 出发"));
        AlertDialog directory = openDirectory(activity);
        // The directory lists all three chapters, though only chapters 1 and 3 have replies; entry
        // 2 reads 第3章.
        assertEquals(3, directory.getListView().getAdapter().getCount());
        assertEquals("第3章", directory.getListView().getAdapter().getItem(2));
        shadowOf(directory).clickOnItem(2);
        waitFor(() -> fragment.getPageText().equals("第三章 山顶\n看见了海。\n"));

        // past the last page, 进度 back to the first chapter: it opens from the device over the book end
        next(fragment);
        assertNotNull(fragment.getBookEnd());
        // Clears the log so the final check sees only what the progress jump asked for.
        asked.clear();
        tapMiddle(activity);
        click(activity, "进度");
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = findByClass(progress.getWindow().getDecorView(), SeekBar.class);
        // Three chapters give positions 0 to 2, and 0 is the first chapter.
        assertEquals(2, bar.getMax());
        bar.setProgress(0);
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNull(fragment.getBookEnd());
        assertEquals("第一章 出发\n走出家门。\n", fragment.getPageText());
        // No content request, so the first chapter was read from the device.
        assertFalse(wasAsked("/api/chapter/content"));
    }

    @Test
    public void pagingBackFromTheBookEndShowsTheLastPageAndIntoAChapterNotKeptFetchesItToItsEnd() throws Exception {
        chapter(619, 1, "第一章 出发", "\"content\":\"走出家门。\"");
        // 600 repeats of 路 make chapter 2 longer than one page, so entering it backwards lands on
        // a page that is not its first.
        chapter(619, 2, "第二章 半山", "\"content\":\"" + "路".repeat(600) + "到了。\"");
        chapter(619, 3, "第三章 山顶", "\"content\":\"看见了海。\"");
        BookBrowserFragment fragment = open(619);
        Activity_BookBrowser_TXT activity = (Activity_BookBrowser_TXT) fragment.getActivity();
        waitFor(() -> fragment.getPageText().startsWith("第一章 出发"));
        shadowOf(openDirectory(activity)).clickOnItem(2);
        waitFor(() -> fragment.getPageText().startsWith("第三章 山顶"));
        next(fragment);
        assertNotNull(fragment.getBookEnd());

        // From the book end, a back tap returns to the last chapter's only page.
        fragment.onPageTap(0);
        assertNull(fragment.getBookEnd());
        assertEquals("第三章 山顶\n看见了海。\n", fragment.getPageText());
        fragment.onPageTap(0);
        // Chapter 2 was jumped over, so entering it backwards fetches it and shows its final page,
        // which lacks the heading.
        waitFor(() -> fragment.getPageText().endsWith("路到了。\n"));
        assertFalse(fragment.getPageText().startsWith("第二章"));

        // back into a kept chapter: from the device
        asked.clear();
        fragment.onPageTap(0);
        assertTrue(fragment.getPageText().startsWith("第二章 半山\n路"));
        fragment.onPageTap(0);
        assertEquals("第一章 出发\n走出家门。\n", fragment.getPageText());
        idle(0);
        assertFalse(wasAsked("/api/chapter/content"));
    }

    @Test
    public void lockedChapterHidesItsTextBehindThePanelUntilPaid() throws Exception {
        chapter(612, 1, "第一章 出发", "\"content\":\"走出家门。\"");
        // Locked twice, then text. The first visit and the visit after the directory jump both see
        // it locked, and the paid unlock brings the text.
        chapter(612, 2, "第二章 暗门", "\"locked\":true", "\"locked\":true", "\"content\":\"门后是楼梯。\"");
        reply("/api/chapter/order?bookId=612&chapterIndex=2", "{\"code\":0,\"body\":{\"lockInfo\":{\"orderId\":\"o2\","
                + "\"amount\":50,\"goldNum\":30,\"unLockCountVideo\":1}}}");
        // The first unlock answers code 3 and fails; the second answers code 0 and succeeds.
        reply("/api/chapter/unlock?bookId=612&chapterIndex=2&orderId=o2&payType=20", "{\"code\":3}", "{\"code\":0}");
        BookBrowserFragment fragment = open(612);
        waitFor(() -> fragment.getPageText().startsWith("第一章"));
        next(fragment);
        waitFor(() -> fragment.getUnlockView() != null);
        assertEquals("第二章 暗门\n", fragment.getPageText());
        // A locked chapter holds the page: turning forward stays on its heading.
        next(fragment);
        assertEquals("第二章 暗门\n", fragment.getPageText());
        // Turning back hides the panel but keeps it, showing chapter 1's text.
        fragment.onPageTap(0);
        assertEquals(View.GONE, fragment.getUnlockView().getVisibility());
        assertEquals("第一章 出发\n走出家门。\n", fragment.getPageText());
        // 目录 to the kept first chapter leaves the panel behind; the locked one, turned to again, is asked for anew
        shadowOf(openDirectory((Activity_BookBrowser_TXT) fragment.getActivity())).clickOnItem(0);
        // Jumping by the directory removes the panel, and the next turn asks for the locked
        // chapter again.
        assertNull(fragment.getUnlockView());
        next(fragment);
        waitFor(() -> fragment.getUnlockView() != null);
        assertEquals(View.VISIBLE, fragment.getUnlockView().getVisibility());

        View panel = fragment.getUnlockView();
        idle(0);
        // The panel covers only part of the page.
        assertTrue(panel.getHeight() < fragment.getView().getHeight());
        // The video button shows the no-video toast and keeps the chapter locked.
        panel.findViewById(R.id.Id_open_video_btn).performClick();
        idle(0);
        assertEquals(fragment.getString(R.string.ad_no_video), ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.Id_gold_btn).performClick();
        // The failed gold unlock keeps the same panel and the heading-only page.
        waitFor(() -> fragment.getString(R.string.read_unlock_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(panel, fragment.getUnlockView());
        assertEquals("第二章 暗门\n", fragment.getPageText());

        idle(0);
        panel.findViewById(R.id.Id_gold_btn).performClick();
        // The successful unlock removes the panel and shows the chapter's text.
        waitFor(() -> fragment.getUnlockView() == null);
        assertTrue(fragment.getPageText().startsWith("第二章 暗门\n门后是楼梯。"));
    }

    @Test
    public void aFailedOrderShowsTheErrorPageAndTheNextTapAsksAgain() throws Exception {
        chapter(616, 1, "第一章 暗门", "\"locked\":true");
        // The first order answers 500 and shows the error page with no panel. The next tap orders
        // again and gets order o1, which brings up the panel.
        reply("/api/chapter/order?bookId=616&chapterIndex=1", null, "{\"code\":0,\"body\":{\"lockInfo\":{\"orderId\":\"o1\"}}}");
        BookBrowserFragment fragment = open(616);
        waitFor(() -> fragment.getPageText().equals(fragment.getString(R.string.no_net_tip)));
        assertNull(fragment.getUnlockView());
        next(fragment);
        waitFor(() -> fragment.getUnlockView() != null);
        assertEquals("第一章 暗门\n", fragment.getPageText());
    }

    @Test
    public void autoBuyUnlocksThroughTheOrderReplyAndARefusalShowsThePanel() throws Exception {
        // Auto-buy is saved for book 613 before it opens, and both order replies also flag
        // autoBuy.
        FeeManager.saveAutoBuy(613, true);
        chapter(613, 1, "第一章 出发", "\"locked\":true", "\"content\":\"走出家门。\"");
        chapter(613, 2, "第二章 暗门", "\"locked\":true");
        for (int i = 1; i <= 2; i++) {
            reply("/api/chapter/order?bookId=613&chapterIndex=" + i, "{\"code\":0,\"body\":{\"lockInfo\":{\"orderId\":\"a" + i
                    + "\",\"goldNum\":30},\"mFeePreInfo\":{\"autoBuy\":true}}}");
        }
        // Chapter 1's unlock succeeds, so its text shows without a panel. Chapter 2's answers code
        // 7, so its panel appears.
        reply("/api/chapter/unlock?bookId=613&chapterIndex=1&orderId=a1&payType=20", "{\"code\":0}");
        reply("/api/chapter/unlock?bookId=613&chapterIndex=2&orderId=a2&payType=20", "{\"code\":7}");
        BookBrowserFragment fragment = open(613);
        waitFor(() -> fragment.getPageText().startsWith("第一章 出发\n走出家门。"));
        assertNull(fragment.getUnlockView());
        assertTrue(wasAsked("/api/chapter/unlock?bookId=613&chapterIndex=1&orderId=a1&payType=20"));
        assertEquals(1, fragment.book.getBook().mAutoOrder);

        next(fragment);
        waitFor(() -> fragment.getUnlockView() != null);
        assertTrue(wasAsked("/api/chapter/unlock?bookId=613&chapterIndex=2"));
        assertEquals("第二章 暗门\n", fragment.getPageText());
    }

    @Test
    public void vipBookPromptsForVipAndCancelKeepsTheChapterLocked() throws Exception {
        // A VIP lock of 1 prompts with the VIP dialog; cancelling leaves the chapter locked and
        // sends no order request.
        chapter(614, 1, "第一章 会员", "\"locked\":true,\"vip\":1");
        BookBrowserFragment fragment = open(614);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fragment.getString(R.string.vip_buy_title), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(fragment);
        assertEquals("第一章 会员\n", fragment.getPageText());
        assertNull(fragment.getUnlockView());
        assertFalse(wasAsked("/api/chapter/order?bookId=614"));
    }

    @Test
    public void vipBookBuyOpensTheVipPageTheServerNames() throws Exception {
        // The privilege list names "/vip?a=1", and it is loaded before the book opens so that
        // buying opens `ActivityFee` with that address.
        reply("/api/tts/privileges?", "{\"code\":0,\"body\":[{\"type\":\"vip_type_server_default\",\"expire\":0,\"source\":\"/vip?a=1\"}]}");
        TtsFreeDurationManager.getInstance().requestPrivilegeList();
        waitFor(() -> TtsFreeDurationManager.getInstance().getPrivilegeId(0) != null);
        chapter(617, 1, "第一章 会员", "\"locked\":true,\"vip\":2");
        BookBrowserFragment fragment = open(617);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Clears the privilege data loaded at the start of this test.
        TtsFreeDurationManager.getInstance().clearVipData();
        Intent page = org.robolectric.Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), page.getComponent().getClassName());
        assertEquals("/vip?a=1", page.getStringExtra("feeUrl"));
    }

    @Test
    public void shieldedBookShowsTheIsolationDialogWhoseButtonEndsTheReader() throws Exception {
        // Book 615 is on the risk list, so opening it shows the isolation dialog, and its close
        // button finishes the reader.
        reply("/api/book/riskBlackBooks?", "{\"code\":0,\"body\":[\"615\"]}");
        BookBrowserFragment fragment = open(615);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.risk_close) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(600);
        dialog.findViewById(R.id.risk_close).performClick();
        assertTrue(fragment.getActivity().isFinishing());
    }
}
