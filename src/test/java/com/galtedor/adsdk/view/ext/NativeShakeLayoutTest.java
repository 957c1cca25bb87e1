/*
 * Feeds fake accelerometer readings, spaced in real time, to NativeShakeLayout and to ShakeLayout,
 * both left with zero or unset shake settings. A weak 0.8 reading followed by quiet time must
 * trigger nothing. A reading of 30 followed by quiet time must call shakeStart, then shakeEnd, and
 * for the native layout also the bound ad's onShaked. The native layout is detached and attached
 * again to show that shakes are still picked up afterwards.
 */
package com.galtedor.adsdk.view.ext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.galtedor.adsdk.bean.ShakeInfo;
import com.galtedor.adsdk.nativ.NativeAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeShakeLayoutTest {
    /**
     * Both callbacks and the ad append here, so one assertion covers their order.
     */
    private final List<String> seen = new ArrayList<>();
    private SensorManager sm;
    private Sensor accel;

    /**
     * Each reading waits 20 ms of real time first, so readings are spaced apart; only the x axis
     * carries motion.
     */
    private void send(float x) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{x, 0, 0}).build());
    }

    @Test
    public void zeroSettingsUseTheDefaultsAndAStrongShakeClicksTheAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the layout is created and attached, so it exists by the time
        // the layout asks the SensorManager for it.
        shadowOf(sm).addSensor(accel);
        NativeShakeLayout layout = new NativeShakeLayout(activity);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        NativeAdData ad = new NativeAdData(activity) {
            {
                // A fresh ShakeInfo with no settings applied, which is the zero-settings case
                // named by the test.
                shakeInfo = new ShakeInfo();
            }

            @Override
            public void onShaked(View view, float x, float y, float z) {
                seen.add("ad click");
            }
        };
        layout.bindAd(ad);
        layout.setOnShakeCallBack(new NativeShakeLayout.ShakeCallBack() {
            public void shakeStart() { seen.add("start"); }
            public void shakeEnd(View view, float x, float y, float z) { seen.add("end"); }
        });

        send(0);
        // 0.8 is too weak to count as a shake, so nothing is recorded.
        send(0.8f);
        send(0);
        // The reading after the 520 ms pause gives the layout an event to act on once that time
        // has passed; the same pattern closes every shake below.
        Thread.sleep(520);
        send(0);
        assertTrue(seen.toString(), seen.isEmpty());

        // A reading of 30 counts as a shake, so start, end and the ad click all fire in that
        // order.
        send(30);
        send(0);
        Thread.sleep(520);
        send(0);
        assertEquals("[start, end, ad click]", seen.toString());

        // Swapping the content view detaches the layout and then attaches it again; idling for a
        // second lets any posted attach work run before the next shake.
        activity.setContentView(new View(activity));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Cleared so the assertion below sees only the shake after reattaching.
        seen.clear();
        send(30);
        send(0);
        Thread.sleep(520);
        send(0);
        assertEquals("[start, end, ad click]", seen.toString());
    }

    @Test
    public void shakeLayoutZeroSettingsUseTheDefaults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        com.galtedor.adsdk.view.ShakeLayout layout = new com.galtedor.adsdk.view.ShakeLayout(activity);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Both values are zero, the case in which the layout must fall back to its defaults.
        layout.setShakeParams(0, 0);
        layout.setOnShakeCallBack(new com.galtedor.adsdk.view.ShakeLayout.ShakeCallback() {
            public void shakeStart() { seen.add("start"); }
            public void shakeEnd(View view, float x, float y, float z) { seen.add("end"); }
        });

        send(0);
        send(0.8f);
        send(0);
        Thread.sleep(520);
        send(0);
        assertTrue(seen.toString(), seen.isEmpty());

        send(30);
        send(0);
        Thread.sleep(520);
        send(0);
        // No ad is bound here, so only start and end are expected.
        assertEquals("[start, end]", seen.toString());
    }
}
