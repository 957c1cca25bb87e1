/*
 * Tests VideoCacheTask against a local MockWebServer. A download writes the body to a file in the
 * video cache directory and reports it through the callback. A second load of the same URL is
 * answered from that file, and a server error is reported as a failure. Result records what the
 * callback receives. AdDownloadManagerTest.waitFor polls it while pumping the main looper, since
 * the callbacks may be posted there.
 */
package com.galtedor.adsdk.cache;

import static org.junit.Assert.*;

import android.app.Application;

import com.galtedor.adsdk.download.AdDownloadManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCacheTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    /**
     * Collects callback results so the tests can poll for them; file stays null until onSuccess
     * runs.
     */
    static class Result implements VideoCacheCallback {
        File file;
        boolean failed;

        public void onSuccess(File f) { file = f; }
        public void onFail() { failed = true; }
    }

    @Before
    public void setUp() throws Exception {
        // Binds to loopback on port 0, so the system picks a free port and server.url builds URLs
        // with it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void videoIsFetchedOnceThenServedFromCache() throws Exception {
        // Only one response is queued. A request count of 1 at the end shows the second load never
        // reached the server.
        server.enqueue(new MockResponse().setBody("video-bytes"));
        String url = server.url("/v.mp4").toString();
        Result first = new Result(), second = new Result();

        new VideoCacheTask(app, first).startLoading(url);
        AdDownloadManagerTest.waitFor(() -> first.file != null);
        assertEquals("video-bytes", new String(Files.readAllBytes(first.file.toPath())));
        // The cached file sits under a path containing "mh_ad_video_cache".
        assertTrue(first.file.getPath().contains("mh_ad_video_cache"));

        new VideoCacheTask(app, second).startLoading(url);
        AdDownloadManagerTest.waitFor(() -> second.file != null);
        // The second callback gets the same file as the first, served from the cache.
        assertEquals(first.file, second.file);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void serverErrorFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Result r = new Result();
        new VideoCacheTask(app, r).startLoading(server.url("/bad.mp4").toString());
        AdDownloadManagerTest.waitFor(() -> r.failed);
        // On a 500 response onFail runs, and onSuccess is never called, so file stays null.
        assertNull(r.file);
    }
}
