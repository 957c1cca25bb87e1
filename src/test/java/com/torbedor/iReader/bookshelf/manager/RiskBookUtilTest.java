/*
 * Drives RiskBookUtil against a local MockWebServer and Robolectric shadows. setUp starts the
 * server, points the "ireader.server" property at it and reports a connected Wi-Fi network.
 * request fires one risk-list call, checks its path and waits briefly for the background reply.
 * The first test queues a malformed reply and then a valid one, and checks that only the valid one
 * reaches the callback and stores the ids. The second test shows the tips dialog and closes it
 * with its button.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RiskBookUtilTest {
    private MockWebServer server;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The requests asserted below arrive at this server, so the code under test takes its base
        // address from this property.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        // With no active network the fetch would not be tried, so the shadow reports a connected
        // Wi-Fi link.
        shadowOf((ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the handler that the first test installs, so it does not outlive that test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.shutdown();
    }

    private void request(String bookId) throws Exception {
        // The callback is Kotlin-typed, hence the explicit Unit return; each answer is appended to
        // answers.
        RiskBookUtil.requestRiskBooks(bookId, risk -> {
            answers.add(risk);
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(server.takeRequest().getPath().startsWith("/api/book/riskBlackBooks?"));
        // The reply is handled off the calling thread, and the pause gives it time before the
        // caller asserts.
        Thread.sleep(300);
    }

    @Test
    public void fetchedIdsAreShieldedAndSavedAndABadReplyAnswersNothing() throws Exception {
        // Any exception thrown on another thread also lands in answers, so the later size checks
        // catch a crash as well as an answer.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> answers.add(e));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":[\"8801\",\"8802\"]}"));
        request("8801");
        // The HTML reply produced neither a callback nor an uncaught exception.
        assertEquals(0, answers.size());
        request("8802");

        assertEquals("[true]", answers.toString());
        assertTrue(RiskBookUtil.isShieldedBook("8801", false));
        assertFalse(RiskBookUtil.isShieldedBook("8803", false));
        assertTrue(SPHelper.getInstance().getString("sp_key_risk_shielding_book_ids", "").contains("8802"));
    }

    @Test
    public void theTipsDialogCannotBeCancelledAndItsButtonLeavesTheBook() throws Exception {
        java.lang.reflect.Field click = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        click.setAccessible(true);
        // Pushes Util's last click time far back so the close-button click below is not treated as
        // a repeat.
        click.set(null, -10_000L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RiskBookUtil.INSTANCE.showRiskBookTips(activity);
        // Runs what showRiskBookTips posted to the main looper so that the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.risk_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
