/*
 * Tests how A/B groups are fetched. A network fetch posts the keys as a form, caches each key's
 * group in memory, and stores the raw reply under "sp_key_user_group". A cache-only fetch reads
 * that stored reply and makes no request. A reply with a non-zero code leaves the stored copy
 * unchanged.
 */
package com.torbedor.iReader.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ABTestUtilTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // server.url("") ends with a slash, and removing it gives a base address with no trailing
        // slash.
        System.setProperty("ireader.server", server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ireader.server");
        server.shutdown();
    }

    /**
     * Builds a successful reply that assigns the group to activeKeyD and sets tfReadQuit to "new".
     */
    private static String answer(String group) {
        return "{\"code\":0,\"body\":{\"ab_results\":[{\"key\":\"" + ABTestUtil.activeKeyD + "\",\"result\":\"" + group
                + "\"}],\"tfReadQuit\":\"new\"}}";
    }

    /**
     * The reply is handled off the test thread, so this polls the cache for up to about four
     * seconds (200 rounds of 20 ms). On timeout it returns quietly and leaves the asserts that
     * follow to fail.
     */
    private static void waitFor(String key, String value) throws InterruptedException {
        for (int i = 0; i < 200 && !value.equals(ABTestUtil.getCachedValue(key)); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void postsKeysCachesGroupsAndAnswers() throws Exception {
        server.enqueue(new MockResponse().setBody(answer("bt1")));
        ABTestUtil.fetchAbGroup(ABTestUtil.FetcherModel.ONLY_NET);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The body is URL-decoded first. It is a single ab_keys field that contains keyWByMode and
        // ends with activeKeyD.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body.startsWith("ab_keys="));
        assertTrue(body.contains(ABTestUtil.keyWByMode));
        assertTrue(body.endsWith(ABTestUtil.activeKeyD));

        waitFor(ABTestUtil.activeKeyD, "bt1");
        // With activeKeyD in group bt1, isBt1ForKeyW is true, and a tfReadQuit of "new" makes
        // isTfReadQuitNew true.
        assertTrue(ABTestUtil.isBt1ForKeyW());
        assertTrue(ABTestUtil.isTfReadQuitNew());
        assertEquals(answer("bt1"), SPHelper.getInstance().getString("sp_key_user_group", null));
    }

    @Test
    public void offlineAnswersFromTheStoredGroups() {
        SPHelper.getInstance().setString("sp_key_user_group", answer("bt0"));
        ABTestUtil.fetchAbGroup(ABTestUtil.FetcherModel.ONLY_CACHE);
        assertEquals(0, server.getRequestCount());
        assertEquals("bt0", ABTestUtil.getCachedValue(ABTestUtil.activeKeyD));
        assertFalse(ABTestUtil.isBt1ForKeyW());
    }

    @Test
    public void failedAnswerKeepsTheStoredCopy() throws Exception {
        SPHelper.getInstance().setString("sp_key_user_group", answer("bt1"));
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        ABTestUtil.fetchAbGroup(ABTestUtil.FetcherModel.ONLY_NET);
        server.takeRequest();
        // A failed reply gives no value to wait for, so a fixed 200 ms sleep lets its handling
        // finish before the stored copy is checked.
        Thread.sleep(200);
        assertEquals(answer("bt1"), SPHelper.getInstance().getString("sp_key_user_group", null));
    }
}
