/*
 * Tests the ad SDK's tracking pipeline against a local MockWebServer. Records saved by
 * APTrack.saveTrack are filtered by a config held in shared preferences, stored, and sent in
 * batches on a handler loop, and a rejected batch is put back. Each test writes the same config
 * first, so the allowed codes, cap and interval are fixed. The await helper polls while idling the
 * main looper because storage and upload finish asynchronously. A last test covers
 * CoreUtils.volleyGetUrl delivering a body or an HTTP error to its callback.
 */
package com.ap.android.trunk.sdk.core.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import network.HttpCallback;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tracking.TrackConfig;
import tracking.TrackStorage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APTrackTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Binds to loopback on port 0, so a free port is picked and read back below.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        CoreUtils.initContext(app);
        // Copied into each record's payload info as appid.
        APCore.appId = "ap1";
        // commit, unlike apply, writes synchronously, so the config is in place before tracking
        // starts; it enables tracking with a 30 s interval, a cap of 3 stored records and only
        // codes 1001 and 1002.
        app.getSharedPreferences(TrackConfig.SP_NAME, 0).edit().putString(TrackConfig.KEY,
                "{\"enable\":true,\"interval\":30,\"max_size\":3,\"codes\":[1001,1002]}").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("ireader.server");
    }

    /**
     * Polls for up to 20 s, running queued main-looper work and sleeping 10 ms each round, then
     * asserts so that a timeout fails the test.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int stored() {
        return TrackStorage.getRecords(app).size();
    }

    private void save(int code) {
        // Each timestamp is a fixed base plus the code, so records with different codes differ.
        APTrack.saveTrack(app, "ad", code, Collections.singletonMap("slot", "s" + code), 1700000000000L + code);
    }

    @Test
    public void initStartsBatchUploadLoop() throws Exception {
        APTrack.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // init queues the first MSG_REPORT on the tracking handler.
        assertTrue(APTrack.getHandler().hasMessages(APTrack.MSG_REPORT));
        save(1001);
        save(1002);
        await(() -> stored() == 2);

        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        // Advancing the looper by the configured 30 s interval lets the queued report run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> server.getRequestCount() == 1);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ap/api/track", req.getPath());
        JSONArray batch = new JSONObject(req.getBody().readUtf8()).getJSONArray("trackings");
        // Both stored records go out in one batch, with 1001 first.
        assertEquals(2, batch.length());
        JSONObject first = batch.getJSONObject(0);
        assertEquals("1001", first.getString("code"));
        JSONObject info = first.getJSONObject("payload").getJSONObject("info");
        assertEquals("ap1", info.getString("appid"));
        assertEquals("s1001", info.getString("slot"));
        // After a successful upload the next report is queued again, which keeps the loop going.
        await(() -> APTrack.getHandler().hasMessages(APTrack.MSG_REPORT));
        // A batch the server accepts with code 200 is removed from storage.
        assertEquals(0, stored());
    }

    @Test
    public void rejectedUploadPutsBatchBack() throws Exception {
        save(1001);
        await(() -> stored() == 1);
        // A body code of 500 counts as a rejection even though the HTTP status is 200.
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        APTrack.triggerReport();
        await(() -> server.getRequestCount() == 1);
        // The rejected record is back in storage and a new report is queued.
        await(() -> stored() == 1 && APTrack.getHandler().hasMessages(APTrack.MSG_REPORT));
    }

    @Test
    public void storeRulesCapCodesAndTryCatch() {
        // Code 9999 is not in the configured codes list.
        save(9999);
        CoreUtils.handleExceptions(new RuntimeException());
        // Four saves of an allowed code against a cap of 3.
        for (int i = 0; i < 4; i++) save(1001);
        await(() -> stored() == 3);
        // The pause gives any late write time to show, so a count above 3 would fail the
        // assertion.
        SystemClock.sleep(200);
        assertEquals("unlisted codes and try/catch are dropped, the cap keeps 3", 3, stored());
    }

    @Test
    public void simpleGetDeliversBodyOrHttpError() {
        server.enqueue(new MockResponse().setBody("hello"));
        // Replies are served in queue order: the first request gets the body and the second a 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        StringBuilder out = new StringBuilder();
        HttpCallback<String> cb = new HttpCallback<String>() {
            public void before() { }
            public void success(String r) { out.append("ok:").append(r).append(';'); }
            public void error(String m) { out.append("err:").append(m).append(';'); }
            public void after() { }
            public void cancel() { }
        };
        String url = "http://127.0.0.1:" + server.getPort() + "/x";
        CoreUtils.volleyGetUrl(app, url, cb);
        await(() -> out.length() > 0);
        CoreUtils.volleyGetUrl(app, url, cb);
        await(() -> out.toString().contains("err"));
        // The error message passed to the callback is the HTTP status code.
        assertEquals("ok:hello;err:404;", out.toString());
    }
}
