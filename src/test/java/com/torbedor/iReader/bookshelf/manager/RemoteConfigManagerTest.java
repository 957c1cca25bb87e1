/*
 * Checks that RemoteConfigManager runs one config fetch at a time and that a failed reply leaves
 * the last config in place. setUp clears the config and the fetching flag on the singleton, and
 * awaitIdle reads the private fetching flag by reflection and polls until it turns false.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        RemoteConfigManager.INSTANCE.setConfig(null);
        RemoteConfigManager.INSTANCE.setFetching(false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void awaitIdle() throws Exception {
        RemoteConfigManager m = RemoteConfigManager.INSTANCE;
        java.lang.reflect.Field f = RemoteConfigManager.class.getDeclaredField("fetching");
        f.setAccessible(true);
        // Up to 100 polls of 30 ms, about three seconds; the assertion after it fails if a fetch
        // is still running.
        for (int i = 0; i < 100 && (boolean) f.get(m); i++) {
            Thread.sleep(30);
        }
        assertEquals(false, f.get(m));
    }

    @Test
    public void oneFetchAtATimeAndAFailureKeepsTheLastConfig() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"ad\":\"on\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":3}"));
        RemoteConfigManager.INSTANCE.requestConfig();
        // This call comes while the first fetch is running and sends nothing, as the empty
        // takeRequest below shows.
        RemoteConfigManager.INSTANCE.requestConfig();
        assertTrue(server.takeRequest().getPath().startsWith("/api/config/remote?"));
        awaitIdle();
        assertEquals("on", RemoteConfigManager.INSTANCE.getConfig().data.optString("ad"));
        // No second request arrives within 100 ms, so the second reply stays queued for the next
        // call.
        assertEquals(null, server.takeRequest(100, TimeUnit.MILLISECONDS));

        // This fetch gets code 3, a failure, and the config keeps ad=on from the first reply.
        RemoteConfigManager.INSTANCE.requestConfig();
        server.takeRequest();
        awaitIdle();
        assertEquals("on", RemoteConfigManager.INSTANCE.getConfig().data.optString("ad"));
        // Two requests in all, because the call made during the first fetch sent none.
        assertEquals(2, server.getRequestCount());
    }
}
