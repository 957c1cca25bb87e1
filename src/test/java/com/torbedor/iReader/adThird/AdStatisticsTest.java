/*
 * Checks how AdStatistics adds page context and shared properties to events and routes them to the
 * shared analytics instance, whose events list and profile the tests read back. setUp initializes
 * AdStatistics with the app context and empties both the sent events and AdStatistics' own queue
 * of pending events, so each test starts with nothing recorded.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticsTest {

    private final SensorsDataAPI sdk = SensorsDataAPI.sharedInstance();

    @Before
    public void setUp() {
        AdStatistics.init(APP.getAppContext());
        sdk.events.clear();
        AdStatistics.pendingEvents.clear();
    }

    /**
     * Returns the most recently sent event; throws if nothing was sent.
     */
    private JSONObject last() {
        List<JSONObject> events = sdk.events;
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsCarryPageContextAndSuperProperties() throws Exception {
        // After two page entries the event's from-page is shelf, the page entered before the
        // current one.
        AdStatistics.enterPage("shelf", "书架");
        AdStatistics.enterPage("reader", "阅读页");
        // The isNotReplacePage___ marker is consumed by track and must not appear in the sent
        // properties.
        JSONObject props = new JSONObject().put("button", "ok").put("isNotReplacePage___", true);
        AdStatistics.track("click_window", props);

        JSONObject event = last();
        assertEquals("click_window", event.getString("event"));
        JSONObject p = event.getJSONObject("properties");
        assertEquals("ok", p.getString("button"));
        assertEquals("shelf", p.getString("from_page_type"));
        assertEquals("书架", p.getString("from_page"));
        assertFalse(p.has("isNotReplacePage___"));
        // Shared properties such as app name, session id and VIP state are added to each event;
        // the test user is not VIP.
        assertEquals("com.dj.sevenRead", p.getString("app_name"));
        assertEquals(AdStatistics.getSessionId(), p.getString("session_id"));
        assertFalse(p.getBoolean("is_vip"));
    }

    @Test
    public void pageIsSameOnlyWhenItIsAlsoItsOwnFromPage() {
        // The same page is entered three times: enterPage returns true twice and false only on the
        // third call, once the page is also its own from-page.
        assertTrue(AdStatistics.enterPage("a", "A"));
        assertTrue(AdStatistics.enterPage("a", "A"));
        assertFalse(AdStatistics.enterPage("a", "A"));
        assertEquals("a", AdStatistics.getFromPageType());
    }

    @Test
    public void launchEventsWithoutUserAreQueuedAndFlushedLater() throws Exception {
        // An empty user name leaves no user, so launch events are queued instead of sent.
        Account.getInstance().updateUserNameAndType("", "");
        AdStatistics.trackLaunchSimple("task_launch", null);
        assertEquals(1, AdStatistics.pendingEvents.size());
        int sent = sdk.events.size();
        // Flushing sends each queued event once and empties the queue.
        AdStatistics.flushPendingEvents();
        assertEquals(sent + 1, sdk.events.size());
        assertEquals("task_launch", last().getString("event"));
        assertTrue(AdStatistics.pendingEvents.isEmpty());
    }

    @Test
    public void timerAndProfileReachTheSdk() throws Exception {
        // The start returns an id that ends the same timer; the ended event carries
        // $event_duration.
        String id = AdStatistics.trackTimerStart("read_time");
        AdStatistics.trackTimerEnd(id, new JSONObject());
        assertEquals("read_time", last().getString("event"));
        assertTrue(last().getJSONObject("properties").has("$event_duration"));

        // Device traits are written to the user profile, not sent as an event.
        AdStatistics.profileSetDevice();
        assertEquals("com.dj.sevenRead", sdk.profile.getString("package_id"));
        assertEquals("Android", sdk.profile.getString("platform"));
    }
}
