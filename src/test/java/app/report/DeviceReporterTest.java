/*
 * Checks DeviceReporter's attribution uploads against a MockWebServer. Each test resets the
 * Account singleton and logs in as "u100", so the usr parameter is known in advance. The send
 * helper queues a reply, calls upload, takes the request and waits for the reporter's private
 * uploading flag to clear before the next call. Covered are the signed query of each report type,
 * the stored flag that stops a second oaid upload, recovery after an HTTP 500, and a retry after a
 * status-0 reply.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DeviceReporterTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Nulls the static instance by reflection so each test builds a fresh Account from the
        // user name set next.
        Field f = Account.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SPHelper.getInstance().setString("UserName", "u100");
        Account.getInstance().login(APP.getAppContext(), null);
        server = new MockWebServer();
        server.start();
        // Points the reporter's requests at this test's server.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A reply with code 0 and body.status 1, which the tests below treat as success; status 0 is
     * used for failure.
     */
    private static final String OK = "{\"code\":0,\"body\":{\"status\":1}}";

    private RecordedRequest send(DeviceReporter r, String type, MockResponse reply) throws Exception {
        server.enqueue(reply);
        r.upload(type);
        // Waits up to 5 seconds and returns null if no request arrived.
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        Field f = DeviceReporter.class.getDeclaredField("uploading");
        f.setAccessible(true);
        // Polls the private uploading flag for up to 100 × 20 ms = 2 s, so the next upload starts
        // only after this one has ended.
        for (int i = 0; i < 100 && f.getBoolean(r); i++) Thread.sleep(20);
        return req;
    }

    @Test
    public void uploadsSignedReportOfEachType() throws Exception {
        DeviceReporter r = new DeviceReporter();
        RecordedRequest time = send(r, "time", new MockResponse().setBody(OK));
        // The report goes to the attribution endpoint with its parameters in the query string.
        assertTrue(time.getPath().startsWith("/api/report/attribution?"));
        assertEquals("time", time.getRequestUrl().queryParameter("type"));
        assertEquals("u100", time.getRequestUrl().queryParameter("usr"));
        assertNotNull(time.getRequestUrl().queryParameter("sign"));
        // the second type's success is filed under its own type: the oaid flag is kept
        assertEquals("oaid", send(r, "oaid", new MockResponse().setBody(OK)).getRequestUrl().queryParameter("type"));
        // the request counts as ended before the flag is written
        for (int i = 0; i < 100 && !SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false); i++) Thread.sleep(20);
        // Fails only if the flag never appeared within the 2 s poll above.
        assertTrue(SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false));
        r.upload("oaid");
        // The stored flag stops a second oaid upload, so nothing reaches the server within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void serverErrorEndsTheRequestWithoutBlocking() throws Exception {
        DeviceReporter r = new DeviceReporter();
        // The next upload must still go out after this 500 reply.
        send(r, "time", new MockResponse().setResponseCode(500));
        assertEquals("hot", send(r, "hot", new MockResponse().setBody(OK)).getRequestUrl().queryParameter("type"));
    }

    @Test
    public void failureAfterSuccessIsRetried() throws Exception {
        DeviceReporter r = new DeviceReporter();
        send(r, "time", new MockResponse().setBody(OK));
        // A status of 0 marks the report as failed, which leads to a later retry.
        send(r, "hot", new MockResponse().setBody("{\"code\":0,\"body\":{\"status\":0}}"));
        server.enqueue(new MockResponse().setBody(OK));
        // The retry can take a while, hence the 20 s wait; its reply is queued just before.
        RecordedRequest retry = server.takeRequest(20, TimeUnit.SECONDS);
        assertNotNull(retry);
        assertEquals("hot", retry.getRequestUrl().queryParameter("type"));
    }
}
