/*
 * Tests SplashAdController's waterfall over ad sources, using fake adapters that either fill at
 * once, report no fill, or never answer. controller() stores a StrategyConfig for a placement, and
 * the controller is created for that placement. A test then calls loadAd, loadAdOnly or showAd,
 * and await() runs the main looper until enough listener events have been recorded. The events
 * list holds each callback as a string, such as "present:fill", so the order of callbacks can be
 * checked as one string.
 */
package com.velrilio.sdk.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.BaseAdAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;
import com.velrilio.sdk.strategy.StrategyConfig;
import com.velrilio.sdk.strategy.StrategyConfigManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashAdControllerTest {
    /**
     * Fills synchronously. Loading reports success through the connector. Showing adds a TextView
     * reading "ad <name>" to the container and reports that playback started. isReady follows
     * loadSuccess, which destroy resets.
     */
    public static class FillAdapter extends BaseAdAdapter {
        AdStrategy shown;
        public void loadInnerAd(Activity a, ViewGroup c, WMSplashAdRequest r, AdStrategy s, boolean bidding) {
            loadSuccess = true;
            connector.adapterDidLoadAdSuccessAd(this, s);
        }
        public void showInnerAd(Activity a, ViewGroup c, AdStrategy s) {
            TextView v = new TextView(a);
            v.setText("ad " + s.getName());
            c.addView(v);
            shown = s;
            connector.adapterDidStartPlayingAd(this, s);
        }
        public boolean isReady(AdStrategy s) { return loadSuccess; }
        public void destroy() { loadSuccess = false; }
    }

    /**
     * Answers every load with a no-fill error, code 40001.
     */
    public static class NoFillAdapter extends FillAdapter {
        @Override public void loadInnerAd(Activity a, ViewGroup c, WMSplashAdRequest r, AdStrategy s, boolean bidding) {
            connector.adapterDidFailToLoadAd(this, s, new WMAdapterError(40001, "no fill"));
        }
    }

    /**
     * Never reports back from a load, so only a timeout can move the controller past it.
     */
    public static class SilentAdapter extends FillAdapter {
        @Override public void loadInnerAd(Activity a, ViewGroup c, WMSplashAdRequest r, AdStrategy s, boolean bidding) { }
    }

    /**
     * Copy-on-write, so the listener can append while await() reads the size and the assertions
     * read the contents.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final SplashAdController.SplashAdListener listener = new SplashAdController.SplashAdListener() {
        public void onSplashAdSuccessLoad(String placementId) { events.add("loaded"); }
        public void onSplashAdFailToLoad(WindMillError error, String placementId) { events.add("failed:" + error.name()); }
        public void onSplashAdSuccessPresent(AdInfo adInfo) { events.add("present:" + adInfo.getNetworkName()); }
        public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd eyeAd) { events.add("closed:" + adInfo.getNetworkName()); }
        public void onSplashAdClicked(AdInfo adInfo) { events.add("clicked"); }
    };
    private FrameLayout container;

    @Before
    public void setUp() {
        // A non-null app id is needed for loading. The fourth case of
        // failureReachesListenerOnceWhenNoSourceHasAnAd sets it to null, and this line restores
        // it.
        WindMillAd.mAppId = "app";
        // The container is the content view of a real activity, so adapters get an Activity
        // context and added views can be measured and shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Uses the name as id and network name. The adapter is given by class name, and timeout sets
     * the per-source load limit.
     */
    private static AdStrategy source(String name, Class<?> adapter, long timeout) {
        AdStrategy s = new AdStrategy(name, name, 1, name + "-code", adapter.getName());
        s.loadTimeout = timeout;
        return s;
    }

    private SplashAdController controller(String placement, long fetchDelay, int concurrent, AdStrategy... sources) {
        // A config stays null when no sources are given. The controller then has no strategy at
        // all, which produces ERROR_NULL_STRATEGY.
        StrategyConfig config = null;
        if (sources.length > 0) {
            config = new StrategyConfig();
            config.fetchDelay = fetchDelay;
            config.concurrentCount = concurrent;
            for (AdStrategy s : sources) config.strategies.add(s);
        }
        // Configs are keyed by placement, so each test uses distinct placement ids.
        StrategyConfigManager.getInstance().putConfig(placement, config);
        return new SplashAdController(container.getContext(), new WMSplashAdRequest(placement, "u1"), listener);
    }

    private void await(int count) {
        // Gives up after 20 s of real time. Between checks it idles the main looper and sleeps 10
        // ms, so callbacks posted from worker threads get delivered.
        long end = System.currentTimeMillis() + 20000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The event list is the failure message, so a timeout shows which callbacks did arrive.
        assertTrue(events.toString(), events.size() >= count);
    }

    private String shownText() {
        // The last child of the container is the view the controller adds for the splash. If it is
        // visible, its first child holds the adapter's TextView.
        ViewGroup splash = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
        return splash.getVisibility() == View.VISIBLE ? ((TextView) splash.getChildAt(0)).getText().toString() : "hidden";
    }

    @Test
    public void loadAdFallsThroughNoFillAndShowsThenCloseReleases() {
        // With concurrency 1 the no-fill source is tried first and then the fill source. The one
        // "loaded" and one "present:fill" show that the failure was absorbed and not reported.
        SplashAdController c = controller("p1", 0, 1, source("nofill", NoFillAdapter.class, 0), source("fill", FillAdapter.class, 0));
        c.loadAd(container);
        await(2);
        assertEquals("[loaded, present:fill]", events.toString());
        assertEquals("ad fill", shownText());

        BaseAdAdapter adapter = c.getAdapter(c.strategies.get(1));
        // Calls the close callback directly, as an adapter would. Closing must hide the splash and
        // leave no ready ad.
        c.adapterDidCloseAd(adapter, c.strategies.get(1));
        assertEquals("closed:fill", events.get(2));
        assertEquals("hidden", shownText());
        assertFalse(c.hasReadyAd());
    }

    @Test
    public void loadOnlyKeepsAdReadyUntilShown() {
        SplashAdController c = controller("p2", 0, 1, source("fill", FillAdapter.class, 0));
        c.loadAdOnly();
        await(1);
        assertTrue(c.hasReadyAd());
        List<AdInfo> ready = c.getReadyAdInfoList();
        assertEquals("fill", ready.get(0).getNetworkName());
        assertEquals("p2", ready.get(0).getPlacementId());

        // A second loadAdOnly while an ad is ready only reports "loaded" again and does not load
        // anew.
        c.loadAdOnly();
        await(2);
        assertEquals("a ready ad is reported again without loading", "[loaded, loaded]", events.toString());

        c.showAd(container);
        await(3);
        assertEquals("present:fill", events.get(2));
        assertEquals("ad fill", shownText());

        // After release the ready list is null, not empty.
        c.release(false, null);
        assertFalse(c.hasReadyAd());
        assertNull(c.getReadyAdInfoList());
    }

    @Test
    public void failureReachesListenerOnceWhenNoSourceHasAnAd() {
        // The no-sources placement produces ERROR_NULL_STRATEGY.
        controller("none", 0, 1).loadAd(container);
        await(1);
        // Two no-fill sources and one whose adapter class is String, which is not an adapter,
        // together give one ERROR_AD_NO_FILL.
        controller("p3", 0, 1, source("a", NoFillAdapter.class, 0), source("b", NoFillAdapter.class, 0),
                source("missing", String.class, 0)).loadAd(container);
        await(2);
        // A null container is reported as ERROR_AD_REQUEST.
        controller("p4", 0, 1, source("fill", FillAdapter.class, 0)).loadAd(null);
        await(3);
        WindMillAd.mAppId = null;
        controller("p4", 0, 1, source("fill", FillAdapter.class, 0)).loadAd(container);
        await(4);
        // The extra wait makes sure no late callback arrives. The equality below then proves that
        // each failure was reported exactly once.
        SystemClock.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed:ERROR_NULL_STRATEGY, failed:ERROR_AD_NO_FILL, failed:ERROR_AD_REQUEST, failed:ERROR_NOT_INIT]",
                events.toString());
    }

    @Test
    public void silentSourceTimesOutToNextAndWholeLoadTimesOut() {
        // The silent source times out after 100 ms, and the controller moves on to the fill
        // source.
        controller("p5", 0, 1, source("silent", SilentAdapter.class, 100), source("fill", FillAdapter.class, 0)).loadAd(container);
        await(2);
        assertEquals("[loaded, present:fill]", events.toString());

        events.clear();
        // fetchDelay 300 bounds the whole load, so it ends the load long before the source's own
        // 10 000 ms timeout.
        controller("p6", 300, 1, source("silent", SilentAdapter.class, 10_000)).loadAd(container);
        await(1);
        SystemClock.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed:ERROR_LOAD_AD_TIME_OUT]", events.toString());
    }

    @Test
    public void lowerSourceWaitsUntilHigherOneFails() {
        // With two concurrent loads the fill source answers at once, but its result must wait
        // while the higher silent source is still pending. No event appears in the first 300 ms,
        // and "loaded" only follows once the silent source's 1000 ms timeout has passed.
        controller("p7", 0, 2, source("silent", SilentAdapter.class, 1000), source("fill", FillAdapter.class, 0)).loadAd(container);
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.isEmpty());
        await(2);
        assertEquals("[loaded, present:fill]", events.toString());
    }
}
