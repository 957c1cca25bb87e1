/*
 * Drives two reader actions on book 701 against a MockWebServer: the DRM footer listener's VIP and
 * cancel events, and the idea dialog posting a note on a text selection. setUp sets the
 * "ireader.server" property to the mock server's port before the book is opened, so the reader's
 * requests reach it. tearDown shuts the server down after each test.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** DRM dialog buttons and ideas on a selection. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private Activity_BookBrowser_TXT activity;
    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The ReaderTestSupport setup is applied before start(), while the server is still
        // unstarted.
        answerTasksApart(server);
        server.start();
        // This must come before openBook so the reader opened next is already pointed at this
        // port.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        activity = openBook(tmp.getRoot(), 701);
        fragment = activity.getFragment();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void drmVipButtonOpensTheVipPageAndCancelClosesTheReader() {
        DrmResultInfo info = new DrmResultInfo();
        info.mStatus = 1;
        // With status 1, event 13 is expected to start the VIP page carrying pk=CLI_my_vip and to
        // leave the reader open.
        new DrmFooterListener(fragment, info).onEvent(13, null);
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertTrue(vip.getDataString(), vip.getDataString().contains("/h5/vip/my?") && vip.getDataString().contains("pk=CLI_my_vip"));
        assertFalse(activity.isFinishing());
        // Event 12 on the same info finishes the reader activity.
        new DrmFooterListener(fragment, info).onEvent(12, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ideaOnASelectionIsSavedToTheServer() throws Exception {
        // The asserted body pairs these arguments as bookId 701, chapterId 1, start 3 and end 5;
        // the last argument is null.
        new ShowIdeaDialogTask(fragment, "701", "1", 3, "出发", 0.1, 5, null).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findByClass(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("好句");
        // The reply is queued before the click, so the save request gets code 0.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the click's posted work; nextRequest then waits for the request it sends.
        idle(0);
        RecordedRequest save = nextRequest(server, 5000);
        assertTrue(save.getPath().startsWith("/api/idea/save?"));
        String body = save.getBody().readUtf8();
        // The typed text must arrive UTF-8 percent-encoded in the form body, after the selection's
        // ids and range.
        assertTrue(body, body.contains("bookId=701&chapterId=1&start=3&end=5") && body.contains("content=%E5%A5%BD%E5%8F%A5"));
    }
}
