/*
 * Runs RealTimeEventUploader against a local MockWebServer and inspects the form-encoded POST it
 * sends. One test wraps a topic event and checks the JSON in the "data" field and the presence of
 * a "sign" field. The other sends a raw JSON string, checks the gzipped body, and records which
 * listener callback each server answer triggers.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RealTimeEventUploaderTest {
    private MockWebServer server;
    /**
     * Listener callbacks append here in order, so "ok;fail;" asserts both which callbacks fired
     * and their sequence.
     */
    private final StringBuilder calls = new StringBuilder();
    private final EventConfig config = new EventConfig(new EventConfig.UploadListener() {
        @Override
        public boolean onFail() {
            calls.append("fail;");
            return false;
        }

        @Override
        public void onSuccess() {
            calls.append("ok;");
        }
    });

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The mock server's address is published through the ireader.server system property before
        // each test, as the endpoint the requests are expected to reach.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Returns the URL-decoded value of the first pair whose key matches exactly, or null. For
     * example, key "data" in "sign=x&data=%5B%5D" gives "[]", and the trailing "=" keeps "data"
     * from matching "database=".
     */
    private static String param(String form, String key) throws Exception {
        for (String kv : form.split("&")) {
            if (kv.startsWith(key + "=")) return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
        }
        return null;
    }

    @Test
    public void eventIsPostedWithPublicParams() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        new RealTimeEventUploader(new KafkaBehaviorEvent("read_topic", Collections.singletonMap("book_id", "42")), config).run();
        RecordedRequest r = server.takeRequest();
        assertTrue(r.getPath().startsWith("/api/behavior/realtime?"));
        String form = r.getBody().readUtf8();
        JSONObject event = new JSONArray(param(form, "data")).getJSONObject(0);
        assertEquals("read_topic", event.getString("topic"));
        assertEquals("42", event.getJSONObject("params").getString("book_id"));
        assertEquals("501656", event.getJSONObject("public_params").getString("app_platform"));
        assertTrue(param(form, "sign") != null);
        // A code 0 answer triggers neither onSuccess nor onFail.
        assertEquals("", calls.toString());
    }

    @Test
    public void rawDataIsGzippedAndAnswersReachTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":34102}"));
        new RealTimeEventUploader("[{\"k\":1}]", config).run();
        RecordedRequest r = server.takeRequest();
        assertEquals("gzip", r.getHeader("Content-Encoding"));
        // The whole form is gzipped, so it is inflated before its fields are parsed.
        String form = new String(new GZIPInputStream(new ByteArrayInputStream(r.getBody().readByteArray())).readAllBytes(), "UTF-8");
        assertEquals("[{\"k\":1}]", param(form, "data"));
        // The first answer, code 34102, produced "ok;"; this HTTP 500 must then add "fail;".
        server.enqueue(new MockResponse().setResponseCode(500));
        new RealTimeEventUploader("[]", config).run();
        assertEquals("ok;fail;", calls.toString());
    }
}
