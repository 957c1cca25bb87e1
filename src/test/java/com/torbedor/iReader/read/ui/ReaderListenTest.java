/*
 * Tests listening to a book from the reader's menu. A MockWebServer dispatcher answers TTS
 * privileges from a mutable field, counts daily-gift requests and serves book 607 chapter by
 * chapter, with chapter 3 locked. An AdProxy registered with ProxyFactory answers tactic and video
 * queries from fields and records every other command. Each test opens a book and taps the listen
 * button, then builds TTSPlayerActivity from the started intent. It fires the shadow speech
 * engine's init callback and advances the main looper to check spoken text, free time, dialogs and
 * VIP paths. TtsFreeDurationManager's single instance is shared across tests, so tearDown stops
 * playback, clears VIP data and restores a plain AdProxy.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.ui.TTSPlayerActivity;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeaderLayoutNew;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import control.TtsFreeDurationManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowTextToSpeech;

/** Listening from the reader's menu: the TTS page, the free time, the daily gift and VIP. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * This is the process-wide instance, so each test sets its own free time with giveDuration;
     * durations are in milliseconds, with 600000 being ten minutes.
     */
    private final TtsFreeDurationManager time = TtsFreeDurationManager.getInstance();
    /** The ad module's listening tactic (none when null) and the commands it was sent. */
    private Bundle tactic;
    private boolean hasVideo;
    private final List<String> adCommands = new ArrayList<>();
    /**
     * Volatile because the dispatcher reads it on the server's thread while a test rewrites it
     * between shelf starts.
     */
    private volatile String privileges = "[]";
    /**
     * Counts giveTodayDuration requests from the server thread, so the test can prove the gift was
     * asked for only once.
     */
    private final AtomicInteger dailyAsked = new AtomicInteger();
    /**
     * Set by listen() to the header of the most recently built player page.
     */
    private PlayerHeaderLayoutNew header;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/tts/privileges?")) {
                    return new MockResponse().setBody("{\"code\":0,\"body\":" + privileges + "}");
                }
                if (request.getPath().startsWith("/api/tts/giveTodayDuration?")) {
                    dailyAsked.incrementAndGet();
                    return new MockResponse().setBody("{\"code\":0,\"body\":{\"status\":true}}");
                }
                // Ordering chapter 3 of book 607 returns lock info with orderId o3.
                if (request.getPath().startsWith("/api/chapter/order?bookId=607&chapterIndex=3")) {
                    return new MockResponse().setBody("{\"code\":0,\"body\":{\"lockInfo\":{\"orderId\":\"o3\"}}}");
                }
                // For a chapter-content path the regex keeps only the one-digit index. For
                // example, "/api/chapter/content?bookId=607&chapterIndex=2&x" becomes "2". Any
                // other path comes back whole and fails the length check.
                String chapter = request.getPath().replaceFirst("^/api/chapter/content\\?bookId=607&chapterIndex=(\\d).*", "$1");
                if (chapter.length() == 1) {
                    // Every chapter reports chapterCount 3. Chapter 3 comes back locked with no
                    // content; the others come back as "第N章的话。".
                    return new MockResponse().setBody("{\"code\":0,\"body\":{\"chapterName\":\"第" + chapter + "章\",\"chapterCount\":3,"
                            + (chapter.equals("3") ? "\"locked\":true}}" : "\"content\":\"第" + chapter + "章的话。\"}}"));
                }
                // Any request not matched above gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                // Queries are told apart by the "param_video" key; only those that are neither a
                // tactic nor a has-video query fall through to be recorded.
                String what = bundle.getString("param_video");
                if ("param_get_tactic".equals(what)) {
                    return tactic;
                } else if ("param_has_video".equals(what)) {
                    Bundle reply = new Bundle();
                    reply.putBoolean("param_has_video", hasVideo);
                    return reply;
                }
                adCommands.add(bundle.getString("transact_command"));
                // The command is recorded and then still handed to the base proxy.
                return super.transact(bundle, callback);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // stop(null) ends any playback a test left running, before the shared time state is
        // cleared.
        TtsPlayer.stop(null);
        time.clearVipData();
        // A plain AdProxy replaces the recording one, so later tests do not see this test's tactic
        // or commands.
        ProxyFactory.register(AdProxy.class, new AdProxy());
        server.shutdown();
    }

    /** The menu's listen button, then the page it opens. */
    private TTSPlayerActivity listen(Activity_BookBrowser_TXT reader) {
        tapMiddle(reader);
        click(reader, 9);
        Intent page = shadowOf(reader).getNextStartedActivity();
        // The started intent is resolved through the package manager to prove it targets
        // TTSPlayerActivity. The page is then built by hand.
        assertEquals(TTSPlayerActivity.class.getName(), reader.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        TTSPlayerActivity player = Robolectric.buildActivity(TTSPlayerActivity.class, page).setup().get();
        header = player.findViewById(R.id.tts_player_header);
        return player;
    }

    /** The host's speech engine comes up; unless it talks on, each utterance ends as soon as it is said. */
    private static TextToSpeech engineUp(boolean longPages) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (longPages) {
            // With no progress listener the player never hears that an utterance finished, so it
            // stays on one utterance while the looper is advanced.
            tts.setOnUtteranceProgressListener(null);
        }
        // The init callback is fired by hand with SUCCESS, so speaking begins only when a test
        // calls this.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static void tap(TTSPlayerActivity player, String text) {
        find(player.getWindow().getDecorView(), text).performClick();
        idle(0);
    }

    @Test
    public void listenReadsFromThePageOnChapterAfterChapter() throws Exception {
        time.giveDuration(3600000L);
        Activity_BookBrowser_TXT reader = openBook(tmp.getRoot(), 601);
        // A tap on the rightmost pixel moves the reader on. The text captured after it is what
        // must be spoken first, so listening starts from the page on screen.
        reader.getFragment().onPageTap(reader.getFragment().getView().getWidth() - 1);
        String page = reader.getFragment().getPageText();
        TTSPlayerActivity player = listen(reader);
        assertEquals("book", header.getSubtitleView().getText().toString());
        assertEquals("第一章 出发", header.getTitleView().getText().toString());
        assertNotNull(header.getCoverView().getDrawable());

        TextToSpeech tts = engineUp(false);
        assertEquals(page, shadowOf(tts).getLastSpokenText());
        tap(player, "暂停");
        assertFalse(TtsPlayer.isPlaying());
        assertTrue(shadowOf(tts).isStopped());
        tap(player, "播放");
        idle(0);
        List<String> said = shadowOf(tts).getSpokenTextList();
        // After resuming, the second utterance repeats the paused page. The last utterance, and
        // the header title, have moved into chapter 2.
        assertEquals(page, said.get(1));
        assertTrue(said.get(said.size() - 1).startsWith(CHAPTER_2));
        assertEquals(CHAPTER_2, header.getTitleView().getText().toString());
        assertFalse(TtsPlayer.isPlaying());
    }

    @Test
    public void anOnlineBookIsReadFromTheReadersPageOnIntoTheChaptersTheReaderGets() throws Exception {
        time.giveDuration(3600000L);
        resetTaps();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iReaderEpub://book?bookid=607"));
        link.setClass(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        // the second time the book is opened its second chapter is already kept on the device
        for (int time = 0; time < 2; time++) {
            Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, link).setup().get();
            // Chapters arrive from the mock server asynchronously, so the test waits until chapter
            // 1 is on the page.
            waitFor(() -> reader.getFragment().getPageText().startsWith("第1章"));
            listen(reader);
            TextToSpeech tts = engineUp(false);
            // the third chapter is locked: listening stops where the reader shows it
            waitFor(() -> !TtsPlayer.isPlaying());
            // Exactly chapters 1 and 2 are spoken, each as its name and its content on separate
            // lines.
            assertEquals(List.of("第1章\n第1章的话。\n", "第2章\n第2章的话。\n"), shadowOf(tts).getSpokenTextList());
            // The locked chapter shows only its title line.
            assertEquals("第3章\n", reader.getFragment().getPageText());
            reader.finish();
        }
    }

    @Test
    public void freeTimeRunsOutWhileListeningAndTheTimeUpDialogOpens() throws Exception {
        // Ten minutes of free time, a video available and a convert duration of 5 in the tactic.
        time.giveDuration(600000L);
        hasVideo = true;
        tactic = new Bundle();
        tactic.putInt("param_tts_video_single_convert_duration", 5);
        TTSPlayerActivity player = listen(openBook(tmp.getRoot(), 602));
        engineUp(true);
        // After five looper minutes playback is still on and the remaining time has dropped, but
        // not to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(TtsPlayer.isPlaying());
        assertTrue(time.getListenRemain() < 600000L && time.getListenRemain() > 0);
        // Ten more minutes, fifteen in all, pass the ten given, so playback stops and the
        // remaining time reads zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(TtsPlayer.isPlaying());
        assertEquals(0L, time.getListenRemain());
        assertEquals("剩余听书时长：00:00:00", ((TextView) header.findViewById(R.id.id_time)).getText().toString());
        header.getVideoUnlockText().performClick();
        // remove() both checks that the unlock tap sent "show_video" and clears it. The later
        // contains() then proves the dialog's button sent it again.
        assertTrue(adCommands.remove("show_video"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.Id_dialog_title_tv)).getText().toString().startsWith("今日免费时长已用完"));

        dialog.findViewById(R.id.Id_dialog_btn_watch_ad).performClick();
        idle(0);
        assertTrue(adCommands.contains("show_video"));
        // After the watch-ad button, listening is still not enabled and playback stays off.
        assertFalse(time.isListenEnabled());
        assertFalse(TtsPlayer.isPlaying());
    }

    @Test
    public void dailyGiftOnTheFirstListenOfTheDayOnly() throws Exception {
        tactic = new Bundle();
        tactic.putString("param_tactic_id", "t9");
        tactic.putBoolean("param_tts_video_single_day_gift_time_show_pop", true);
        // A gift of 20 is expected to show as "20" and to add 1200000 ms, that is 20 × 60000, to
        // the accumulated time.
        tactic.putInt("param_tts_video_single_day_gift_time", 20);
        APP.sIsFontground = true;
        Activity_BookBrowser_TXT reader = openBook(tmp.getRoot(), 603);
        listen(reader);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) dialog.findViewById(R.id.Id_dialog_give_time_num)).getText().toString());
        assertEquals(1200000L, time.getListenAccumulated());
        dialog.findViewById(R.id.Id_dialog_close_iv).performClick();

        listen(reader);
        // The pause and idle give a second gift request time to reach the server. The count
        // staying at 1 and the total staying at 1200000 show the gift came only once.
        Thread.sleep(300);
        idle(0);
        assertEquals(1, dailyAsked.get());
        assertEquals(1200000L, time.getListenAccumulated());
    }

    @Test
    public void privilegesFromTheShelfStartNameTheVipPageAndLiftTheLimit() throws Exception {
        // A privilege with expire 0 gives the manager a privilege id but is not expected to lift
        // the limit. Its source is passed on as the VIP page's feeUrl.
        privileges = "[{\"type\":\"vip_type_server_default\",\"expire\":0,\"source\":\"/vip?a=1\"}]";
        // Starting the shelf is what fetches privileges; the test waits until the manager holds
        // the id.
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        idle(1000);
        waitFor(() -> time.getPrivilegeId(TtsFreeDurationManager.FEE_TYPE_DEFAULT) != null);
        time.giveDuration(600000L);
        TTSPlayerActivity player = listen(openBook(tmp.getRoot(), 604));
        header.getVipUnlockText().performClick();
        Intent fee = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());
        assertTrue(fee.getStringExtra("feeUrl").startsWith("/vip?a=1"));

        // With expire 3600, isPrivilegedUser(false) turns true once the shelf has started again.
        privileges = "[{\"type\":\"vip_type_server_default\",\"expire\":3600,\"source\":\"/vip?a=1\"}]";
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        idle(1000);
        waitFor(() -> time.isPrivilegedUser(false));
        player = listen(openBook(tmp.newFolder(), 605));
        engineUp(true);
        // Fifteen minutes pass on ten minutes of free time, yet playback continues and the
        // remaining time is untouched, so the limit no longer applies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(TtsPlayer.isPlaying());
        assertEquals(600000L, time.getListenRemain());
    }

    @Test
    public void playerPageAddsTheBookToTheShelfAndAsksForAVideo() throws Exception {
        tactic = new Bundle();
        tactic.putInt("param_tts_video_single_convert_duration", 5);
        time.giveDuration(600000L);
        TTSPlayerActivity player = listen(openBook(tmp.getRoot(), 606));
        header.getAddShelfView().performClick();
        // Adding to the shelf stores book 606, relabels the button and keeps the player page open.
        assertTrue(PluginRely.isExistInBookshelf(606));
        assertEquals("已加书架", header.getAddShelfView().getText().toString());
        assertFalse(player.isFinishing());

        header.getVideoUnlockText().performClick();
        assertTrue(adCommands.contains("show_video"));
        // The video request is sent, but the remaining time stays at 600000 at this point.
        assertEquals(600000L, time.getListenRemain());
    }
}
