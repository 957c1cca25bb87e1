/*
 * Tests HttpRangeResponder, which answers a proxied HTTP request from a FileCache, from the origin
 * URL, or from both. A MockWebServer acts as the origin for a 1000-byte video and logs each Range
 * header it receives. serve() passes a parsed request and a real loopback socket to writeResponse,
 * reads everything sent, and splits it into header text and body bytes. The tests then compare
 * headers, body, cache state and the origin's Range log.
 */
package com.zaltelio.proxy;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRangeResponderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled in setUp with (byte)(i * 7), so any byte taken from the wrong offset changes the
     * content and fails the array comparison.
     */
    private final byte[] video = new byte[1000];
    /**
     * Each request's Range header, followed by ";". A request without one appends "null".
     */
    private final StringBuilder ranges = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 7);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String range = r.getHeader("Range");
                ranges.append(range).append(';');
                // Strips every non-digit from the header to get the start offset. For example,
                // "bytes=600-" gives 600. A missing header means the whole file.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Answers 206 when a range was asked for and 200 when not, and sends the bytes
                // from the start offset to the end.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Content-Type", "video/mp4")
                        .setBody(new Buffer().write(Arrays.copyOfRange(video, from, video.length)));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String serve(HttpRangeResponder responder, String request, ByteArrayOutputStream body) throws Exception {
        // The backlog of 1 is enough because exactly one client connects, and the client is
        // created before accept(), so accept returns at once.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", ss.getLocalPort());
             Socket accepted = ss.accept()) {
            responder.writeResponse(new ProxyRequest(request), accepted);
            // Closing the output side makes the client's read reach end of stream. Without it the
            // read loop would block.
            accepted.shutdownOutput();
            InputStream in = client.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) all.write(b, 0, n);
            byte[] raw = all.toByteArray();
            // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in raw.
            String text = new String(raw, "ISO-8859-1");
            // The responder ends its headers with a bare "\n\n", and the body starts right after
            // that.
            int end = text.indexOf("\n\n") + 2;
            body.write(raw, end, raw.length - end);
            return text.substring(0, end);
        }
    }

    private UrlSource source() {
        return new UrlSource(server.url("/v.mp4").toString(), null);
    }

    @Test
    public void fullRequestIsCopiedIntoCacheAndServed() throws Exception {
        File target = new File(tmp.getRoot(), "v.mp4");
        FileCache cache = new FileCache(target);
        HttpRangeResponder responder = new HttpRangeResponder(source(), cache);
        AtomicInteger progress = new AtomicInteger();
        responder.setListener((file, url, percents) -> progress.set(percents));
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        String headers = serve(responder, "GET /v.mp4 HTTP/1.1\nHost: 127.0.0.1\n\n", body);

        // The expected headers list Accept-Ranges, Content-Length and Content-Type in that exact
        // order, with bare \n line ends.
        assertEquals("HTTP/1.1 200 OK\nAccept-Ranges: bytes\nContent-Length: 1000\nContent-Type: video/mp4\n\n", headers);
        assertArrayEquals(video, body.toByteArray());
        assertTrue(cache.isCompleted());
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
        // The listener's last progress value must be 100 after the whole file has been served.
        assertEquals(100, progress.get());
    }

    @Test
    public void rangeNearCachedBytesIsServedFromCache() throws Exception {
        File target = new File(tmp.getRoot(), "v.mp4");
        // The cache file already holds the whole video before the request.
        Files.write(target.toPath(), video);
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        String headers = serve(new HttpRangeResponder(source(), new FileCache(target)),
                "GET /v.mp4 HTTP/1.1\nRange: bytes=200-\n\n", body);

        // A range from 200 of a 1000-byte file gives Content-Length 800 and Content-Range
        // 200-999/1000.
        assertEquals("HTTP/1.1 206 PARTIAL CONTENT\nAccept-Ranges: bytes\nContent-Length: 800\n"
                + "Content-Range: bytes 200-999/1000\nContent-Type: video/mp4\n\n", headers);
        assertArrayEquals(Arrays.copyOfRange(video, 200, 1000), body.toByteArray());
        // No ranged request reached the origin, so the 800 bytes came from the cache file.
        assertFalse(ranges.toString().contains("bytes"));
    }

    @Test
    public void rangeFarPastCacheIsStreamedFromSource() throws Exception {
        // The cache starts empty, so offset 600 is far past anything cached.
        FileCache cache = new FileCache(new File(tmp.getRoot(), "v.mp4"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        String headers = serve(new HttpRangeResponder(source(), cache), "GET /v.mp4 HTTP/1.1\nRange: bytes=600-\n\n", body);

        assertTrue(headers, headers.contains("Content-Range: bytes 600-999/1000\n"));
        assertArrayEquals(Arrays.copyOfRange(video, 600, 1000), body.toByteArray());
        assertTrue(ranges.toString().contains("bytes=600-"));
        // Bytes streamed for a far range are not written to the cache.
        assertEquals(0, cache.available());
        assertFalse(cache.isCompleted());
    }
}
