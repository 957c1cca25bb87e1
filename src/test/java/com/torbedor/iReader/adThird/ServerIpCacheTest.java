/*
 * Checks that ServerIpCache fetches the server address from /api/client/addr, stores it under the
 * Ip preference, and keeps the stored value when a later reply has a non-zero code. Both replies
 * are queued before the first load, and MockWebServer serves them in order.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerIpCacheTest {

    @Test
    public void storesTheServerIpAndKeepsItOnARefusal() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":\"10.1.2.3\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"body\":\"9.9.9.9\"}"));
        ServerIpCache.loadCachedIp();
        assertEquals("/api/client/addr?", server.takeRequest().getPath().substring(0, 17));
        // The store does not happen on the test thread, so this polls the preference for up to
        // about three seconds.
        for (int i = 0; i < 100 && !"10.1.2.3".equals(SPHelper.getInstance().getString("Ip", "")); i++) {
            Thread.sleep(30);
        }
        assertEquals("10.1.2.3", ServerIpCache.getIp());
        ServerIpCache.loadCachedIp();
        server.takeRequest();
        Thread.sleep(300);
        assertEquals("10.1.2.3", ServerIpCache.getIp());
        assertEquals("10.1.2.3", SPHelper.getInstance().getString("Ip", ""));
        server.shutdown();
    }
}
