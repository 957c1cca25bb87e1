/*
 * Starts the reader's entry activities under Robolectric and checks where each one leads.
 * DefaultActivity takes its toolbar title from the "title" extra and is expected to finish with
 * result code 8465. EventActivity, given the cold-book jump type, reads the saved cold-open JSON
 * file and reopens that book at its chapter. ReadRecallPushClickActivity follows
 * ReadRecallPushManager's static config either to a shelf tab or into a book. BookView_Web loads
 * pages from the configured server itself and hands any other URL to a started activity.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallPushManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The manifest's trampolines: notification/cold-start events, recall pushes, the titled container. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEntryActivitiesTest {

    @Test
    public void defaultActivityShowsItsTitleAndDeliversItsResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultActivity.class).putExtra("title", "设置");
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class, intent).setup().get();
        assertEquals("设置", ((android.widget.Toolbar) activity.findViewById(com.dj.sevenRead.R.id.toolbar)).getTitle());
        activity.finish();
        // The result code is read after finish(), so it is the one the activity is expected to set
        // as it closes.
        assertEquals(8465, shadowOf(activity).getResultCode());
    }

    @Test
    public void coldStartEventReopensTheSavedBook() throws Exception {
        // The file is written before EventActivity is built. This gives bookId 7 and
        // currentChapIndex 2, which must come back as the book URI and the KEY_CHAP_INDEX extra.
        Files.write(new File(PATH.getColdOpenBookFilePath()).toPath(),
                "{\"bookId\":7,\"currentChapIndex\":2}".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)
                .putExtra("jumpType", EventActivity.JUMP_TYPE_COLD_BOOK);
        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class, intent);
        // The activity is registered from controller.get() before setup(), so it is already
        // current when its lifecycle runs.
        com.torbedor.iReader.app.APP.setCurrActivity(controller.get());
        EventActivity activity = controller.setup().get();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals("iReaderEpub://book?bookid=7", book.getDataString());
        assertEquals(2, book.getIntExtra(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recallPushTapOpensItsTargetAndCloses() {
        // With 3 as the config's second value, the tap is expected to open ActivityBookShelf at
        // navPosition 2.
        ReadRecallPushManager.pushConfig = new ReadRecallPushConfig("9", 3, null, "继续读", "你的书更新了", "recall");
        ReadRecallPushClickActivity shelf = Robolectric.buildActivity(ReadRecallPushClickActivity.class).setup().get();
        Intent tab = shadowOf(shelf).getNextStartedActivity();
        assertEquals("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("navPosition", -1));
        assertTrue(shelf.isFinishing());

        // The same config with 10 in that place is expected to open book "9" directly.
        ReadRecallPushManager.pushConfig = new ReadRecallPushConfig("9", 10, null, "继续读", "你的书更新了", "recall");
        ActivityController<ReadRecallPushClickActivity> controller = Robolectric.buildActivity(ReadRecallPushClickActivity.class);
        com.torbedor.iReader.app.APP.setCurrActivity(controller.get());
        ReadRecallPushClickActivity book = controller.setup().get();
        assertEquals("iReaderEpub://book?bookid=9", shadowOf(book).getNextStartedActivity().getDataString());
    }

    @Test
    public void bookWebViewLoadsOwnPagesAndHandsOthersOn() {
        // Nothing has to answer on port 1. The test only checks which URLs the web view loads and
        // which it passes on.
        System.setProperty("ireader.server", "http://127.0.0.1:1");
        DefaultActivity host = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        BookView_Web web = new BookView_Web(host);
        web.loadUrl("http://127.0.0.1:1/h5/book?bid=1");
        // A page on the configured server is loaded, with extra parameters appended after an "&".
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:1/h5/book?bid=1&"));
        web.loadUrl("https://example.org/x");
        // A URL from another host is not loaded here but is started as an activity carrying that
        // URL as its data.
        Intent other = shadowOf(host).getNextStartedActivity();
        assertEquals("https://example.org/x", other.getDataString());
    }
}
