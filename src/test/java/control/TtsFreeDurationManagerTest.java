/*
 * Tests TtsFreeDurationManager's free listening time for text-to-speech: the one-time gift, the
 * daily gift, server VIP privileges, the privilege page and the daily popup. The app's requests go
 * to a MockWebServer, and AdProxy is replaced so that tactic requests return the test's tactic
 * Bundle. Each test puts values into that Bundle, queues a JSON reply, triggers the manager, and
 * then checks the request path, the durations in milliseconds and the callbacks. Durations in the
 * tactic are given in minutes: for example, 10 becomes 600000 ms.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TtsFreeDurationManagerTest {

    private final MockWebServer server = new MockWebServer();
    /** The listening tactic the ad module hands out. */
    private final Bundle tactic = new Bundle();
    /**
     * A singleton, so setUp clears its VIP data and each test's state comes only from its own
     * calls.
     */
    private final TtsFreeDurationManager manager = TtsFreeDurationManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        // Signs in as user u1, which the gift request must carry as usr=u1.
        Account.getInstance().updateUserNameAndType("u1", "1");
        manager.clearVipData();
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                // Only a tactic query returns the test's Bundle. Every other transaction goes to
                // the default AdProxy.
                return "param_get_tactic".equals(bundle.getString("param_video")) ? tactic : super.transact(bundle, callback);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Puts a plain AdProxy back, so the fake does not carry over into later tests.
        ProxyFactory.register(AdProxy.class, new AdProxy());
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, with the main looper idled each time so posted
        // results are applied.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void oneTimeGiftFromServerIsKeptAndAskedOnce() throws Exception {
        // A gift of 10 minutes, which is expected to add 600000 ms.
        tactic.putInt("param_tts_video_give_duration", 10);
        reply("{\"code\":0,\"body\":{\"status\":true}}");
        manager.giveTempDurationAsync();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/api/tts/giveDuration?"));
        assertTrue(request.getPath().contains("usr=u1") && request.getPath().contains("sign=")
                && request.getPath().contains("position=VIDEO_LISTEN_UNLOCK"));
        waitFor(() -> manager.getListenRemain() == 600000L && manager.getListenAccumulated() == 600000L);
        assertEquals(600000L, manager.getListenAccumulated());
        assertEquals(10L, manager.getNewUserFirstGiveTime());

        // The gift is asked only once: a second call sends no request within 500 ms.
        manager.giveTempDurationAsync();
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void dailyGiftAskedOncePerDayWithTheTacticId() throws Exception {
        tactic.putString("param_tactic_id", "t9");
        tactic.putInt("param_tts_video_gift_time_limit", 30);
        // The daily reply grants 10 minutes, which is 600000 ms of remaining time.
        reply("{\"code\":0,\"body\":{\"firstDayGiftTime\":10}}");
        AtomicInteger done = new AtomicInteger();
        manager.tryAddGiveDurationWithCallback(done::incrementAndGet, null);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/api/tts/giveTodayDuration?"));
        // The tactic id from the Bundle is sent as the id parameter.
        assertTrue(request.getPath().contains("&id=t9"));
        waitFor(() -> done.get() == 1);
        assertTrue(manager.isDailyGivenToday() && manager.isTempUserGiven());
        assertEquals(600000L, manager.getListenRemain());

        // On the same day no new request is sent, yet the success callback still runs a second
        // time.
        manager.tryAddGiveDurationWithCallback(done::incrementAndGet, null);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        waitFor(() -> done.get() == 2);
    }

    @Test
    public void dailyGiftFinishesWhenTheServerGivesNothing() throws Exception {
        tactic.putString("param_tactic_id", "t9");
        tactic.putInt("param_tts_video_gift_time_limit", 30);
        AtomicInteger done = new AtomicInteger();
        // First a reply without a body, then one with status false. Each one must still end in the
        // second callback.
        reply("{\"code\":0}");
        manager.tryAddGiveDurationWithCallback(null, done::incrementAndGet);
        waitFor(() -> done.get() == 1);

        reply("{\"code\":0,\"body\":{\"status\":false}}");
        manager.tryAddGiveDurationWithCallback(null, done::incrementAndGet);
        waitFor(() -> done.get() == 2);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void vipOnlyWhileTheServerGrantsItAndNoDailyGiftThen() throws Exception {
        tactic.putString("param_tactic_id", "t9");
        tactic.putInt("param_tts_video_gift_time_limit", 30);
        assertFalse(manager.isPrivilegedUser(false));
        // An expire of 3600 seconds is expected to give more than 3590000 ms left, which allows up
        // to 10 s between the reply and the check.
        reply("{\"code\":0,\"body\":[{\"type\":\"vip_type_server_default\",\"expire\":3600,\"source\":\"/vip?a=1\"}]}");
        manager.requestPrivilegeList();
        waitFor(() -> manager.isPrivilegedUser(false));
        assertTrue(server.takeRequest().getPath().startsWith("/api/tts/privileges?"));
        assertTrue(manager.getVipRemainMillis() > 3590000L);

        // While privileged, the daily gift sends no request.
        manager.tryAddGiveDurationWithCallback(null, null);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // An expire of 0 ends the privilege.
        reply("{\"code\":0,\"body\":[{\"type\":\"vip_type_server_default\",\"expire\":0,\"source\":\"/vip?a=1\"}]}");
        manager.requestPrivilegeList();
        waitFor(() -> !manager.isPrivilegedUser(false));
    }

    @Test
    public void privilegePageOpensOnlyWithASourceFromTheServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        Bundle bundle = new Bundle();
        bundle.putString("event_source_detail", "book_tts_expire");
        // With no privilege data from the server there is no page URL, so no activity is started.
        manager.openPrivilegePage(TtsFreeDurationManager.FEE_TYPE_DEFAULT, false, 8468, bundle);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Supplies the page source "/vip?a=1" with expire 0, which gives a URL but no privilege.
        manager.dispatchPrivilege(new PrivilegeData(0, "1", "vip_type_server_default", 0, "/vip?a=1"));
        manager.openPrivilegePage(TtsFreeDurationManager.FEE_TYPE_DEFAULT, false, 8468, bundle);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFee.class.getName(), intent.getComponent().getClassName());
        // The event_source_detail from the bundle is appended as source_detail to the source URL.
        assertEquals("/vip?a=1&source_detail=book_tts_expire", intent.getStringExtra("feeUrl"));
        assertFalse(manager.isPrivilegedUser(false));
    }

    @Test
    public void dailyPopupOnlyOverALiveActivity() throws Exception {
        tactic.putString("param_tactic_id", "t9");
        tactic.putInt("param_tts_video_gift_time_limit", 30);
        tactic.putBoolean("param_tts_video_single_day_gift_time_show_pop", true);
        tactic.putInt("param_tts_video_single_day_gift_time", 5);
        APP.sIsFontground = true;
        FragmentActivity finishing = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The current activity is already finishing, so no popup may appear, while the gift of 5
        // minutes is still added (300000 ms).
        finishing.finish();
        APP.setCurrActivity(finishing);
        reply("{\"code\":0,\"body\":{\"status\":true}}");
        AtomicInteger done = new AtomicInteger();
        manager.tryAddGiveDurationWithCallback(null, done::incrementAndGet);
        waitFor(() -> done.get() == 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(300000L, manager.getListenAccumulated());

        // Overwrites the stored per-day marker so that the next call asks for the daily gift
        // again.
        SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", "");
        APP.setCurrActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        reply("{\"code\":0,\"body\":{\"status\":true}}");
        manager.tryAddGiveDurationWithCallback(null, done::incrementAndGet);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The popup shows the single-day gift time from the tactic, which is 5.
        assertEquals("5", ((TextView) dialog.findViewById(R.id.Id_dialog_give_time_num)).getText().toString());
    }
}
