/*
 * Checks that the app's third-party ad platforms start only after privacy consent, and that an ad
 * proxy can hold a platform back or supply its app id. Each test first resets the holders' static
 * started flags by reflection and clears the events recorded by the shared analytics instance. It
 * then starts the platforms and polls those events through reports until one start-up report per
 * platform has arrived, keyed by platform name with its error code. After each test a plain proxy
 * is put back, so an overridden proxy does not carry into later tests.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.vellelor.iReader.ui.activity.PrivacyHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AdSdkInitTest {

    /**
     * The shared instance records each tracked event in its events list, which start-up work can
     * append to while the test reads it, so every read and clear here locks on it.
     */
    private final SensorsDataAPI sdk = SensorsDataAPI.sharedInstance();

    @Before
    public void setUp() throws Exception {
        // The holders keep their started flags in statics, which outlive a test.
        for (Class<?> c : new Class<?>[]{BdAdManagerHolder.class, TTAdManagerHolder.class, KsAdManagerHolder.class}) {
            // A null receiver works here only because these flag fields are static.
            setFlag(c, "isInit");
        }
        for (Class<?> c : new Class<?>[]{JdAdHelper.class, QMAdHelper.class, NoahAdHelper.class}) {
            setFlag(c, "initialized");
        }
        // Locked like every other access to the list in this test, since reports from earlier
        // starts may still be arriving.
        synchronized (sdk) {
            sdk.events.clear();
        }
    }

    @After
    public void tearDown() {
        // Undoes the overriding proxy installed by adModuleHoldsPlatformBackAndConfiguresAppId.
        ProxyFactory.register(AdProxy.class, new AdProxy());
    }

    private static void setFlag(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    /** Waits for n start-up reports; platform -> error code ("" for success). */
    private Map<String, String> reports(int n) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            // A TreeMap sorts platforms by name, so toString gives a fixed order such as {ALHC=0,
            // BD=0, ...} that the tests compare as a string.
            Map<String, String> found = new TreeMap<>();
            synchronized (sdk) {
                for (JSONObject e : sdk.events) {
                    if ("ad_sdk_init".equals(e.getString("event"))) {
                        JSONObject p = e.getJSONObject("properties");
                        // Each report must agree with itself: the error code is empty exactly when
                        // is_success is true.
                        assertEquals(p.getString("error_code").isEmpty(), p.getBoolean("is_success"));
                        // A platform reported twice keeps only its latest code, so the count below
                        // is of distinct platforms.
                        found.put(p.getString("ad_platform"), p.getString("error_code"));
                    }
                }
            }
            // At least n are needed, so extra platforms would still return here and then fail the
            // string comparison.
            if (found.size() >= n) {
                return found;
            }
            Thread.sleep(50);
            // CSJ's start answers on the main thread.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("start-up reports did not come");
    }

    @Test
    public void sdksStartOnlyAfterPrivacyConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyHelper.saveDisagreement();
        APP.initDJThirdSDK(app);
        // Without consent all six platforms report error code 0.
        assertEquals("{ALHC=0, BD=0, CSJ=0, JD=0, KS=0, QM=0}", reports(6).toString());
        // None of the five checked holders and helpers marks itself started after a refusal.
        assertFalse(BdAdManagerHolder.isInit() || TTAdManagerHolder.isInit() || KsAdManagerHolder.isInit() || QMAdHelper.isInit() || NoahAdHelper.isInit());

        // Drops the refusal reports so reports(6) below sees only the second start.
        synchronized (sdk) {
            sdk.events.clear();
        }
        PrivacyHelper.saveAgreement();
        // This second start can run because the refusal left every started flag false.
        APP.initDJThirdSDK(app);
        // After consent every platform reports an empty error code, which reports checks as
        // success.
        assertEquals("{ALHC=, BD=, CSJ=, JD=, KS=, QM=}", reports(6).toString());
        assertTrue(BdAdManagerHolder.isInit() && TTAdManagerHolder.isInit() && KsAdManagerHolder.isInit() && QMAdHelper.isInit() && NoahAdHelper.isInit());
    }

    @Test
    public void adModuleHoldsPlatformBackAndConfiguresAppId() throws Exception {
        PrivacyHelper.saveAgreement();
        // A one-element array lets the anonymous proxy read a value the test changes later.
        final boolean[] allowJd = {false};
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                Bundle reply = new Bundle();
                // Every platform may start except JD, until allowJd[0] becomes true.
                reply.putBoolean("can_init_ad_sdk", allowJd[0] || !"JD".equals(bundle.getString("ad_platform")));
                // Only BD gets an id from the proxy; every other platform gets an empty string.
                reply.putString("sdk_app_id", "BD".equals(bundle.getString("ad_platform")) ? "bd-config-id" : "");
                return reply;
            }
        });
        assertEquals("bd-config-id", BdAdManagerHolder.getAppId());
        // The empty reply for CSJ leaves TTAdManagerHolder on its own built-in id.
        assertEquals("YOUR_CSJ_APP_ID", TTAdManagerHolder.getAppId());

        JdAdHelper.init(RuntimeEnvironment.getApplication());
        // A held-back platform reports error code 0, the same code as a refusal without consent.
        assertEquals("{JD=0}", reports(1).toString());
        // A held-back platform is not marked started, so the next start tries again.
        allowJd[0] = true;
        synchronized (sdk) {
            sdk.events.clear();
        }
        JdAdHelper.init(RuntimeEnvironment.getApplication());
        assertEquals("{JD=}", reports(1).toString());
    }
}
