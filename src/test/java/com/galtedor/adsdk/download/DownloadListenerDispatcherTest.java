/*
 * Checks that DownloadListenerDispatcher sends each event only to the listeners registered for
 * that event's URL. Each listener gets an event once, even if it was added twice, and gets nothing
 * after it is removed. A second test shows that a listener that throws makes later listeners miss
 * that one event, while the next event still reaches them.
 */
package com.galtedor.adsdk.download;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadListenerDispatcherTest {

    @Test
    public void eventsReachEachListenerOfTheUrlOnce() {
        DownloadListenerDispatcher d = new DownloadListenerDispatcher();
        AdDownloadManagerTest.Events a = new AdDownloadManagerTest.Events();
        AdDownloadManagerTest.Events b = new AdDownloadManagerTest.Events();
        d.addListener("u", a);
        // The same listener is added twice for one URL, yet the expected list holds one entry per
        // event, so duplicate registrations must not double delivery.
        d.addListener("u", a);
        d.addListener("u", b);
        // b is also registered under another URL; no event is sent there, so its list shows only
        // what arrived for "u".
        d.addListener("other", b);

        d.notifyDownloadStart("u", "");
        d.notifyProgressUpdate("u", 40);
        d.notifyDownloadInstalled("u", "p");
        // Removal comes between events, so a keeps what it already received and misses only the
        // stop that follows.
        d.removeListener("u", a);
        d.notifyDownloadStop("u", "");

        assertEquals("[start, progress 40, installed p]", a.seen.toString());
        assertEquals("[start, progress 40, installed p, stop]", b.seen.toString());
    }

    @Test
    public void aThrowingListenerEndsThatEventOnly() {
        DownloadListenerDispatcher d = new DownloadListenerDispatcher();
        // Overriding just onDownloadFinished leaves every other callback recording as usual.
        AdDownloadManagerTest.Events bad = new AdDownloadManagerTest.Events() {
            @Override
            public void onDownloadFinished(String url, String m) {
                throw new IllegalStateException();
            }
        };
        AdDownloadManagerTest.Events after = new AdDownloadManagerTest.Events();
        d.addListener("u", bad);
        d.addListener("u", after);

        d.notifyDownloadFinished("u");
        d.notifyDownloadCancel("u", "r");

        // after was added after bad, so the throw from bad kept the finished event from reaching
        // it, while the later cancel still arrives.
        assertEquals("[cancel]", after.seen.toString());
    }
}
