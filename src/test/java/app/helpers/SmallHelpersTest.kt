/*
 * Unit tests for several small helpers run under Robolectric: a pausable countdown timer, device
 * id classification, Honor and EMUI detection, a context that reports the wrapped context's class
 * loader, preference stores, a cached id, and value equality of reading records. Time is moved by
 * idling the main looper for a set duration, so timer ticks and the finish land at known points.
 * The shared context holder is filled before each test so helpers that need the application find
 * it.
 */
package app.helpers

import android.app.Application
import android.os.Looper
import app.device.HonorDeviceHelper
import app.deviceid.DeviceIdClassifier
import app.misazo.MisaZoCache
import app.plugin.ClassLoaderContext
import app.prefs.AppConfigStore
import app.reading.ReadingInfo
import app.reading.UserReadingInfo
import app.timer.CountdownTimer
import com.torbedor.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmallHelpersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test so helpers reading the shared context holder see this application.
     */
    @Before fun setUp() = AppContextHolder.setContext(app)

    @Test fun countdownTicksFinishesAndResumesAfterCancel() {
        val ticks = mutableListOf<Long>()
        var finished = false
        // The first argument is the total length: after 450 ms the remaining time must lie between
        // 500 and 999 ms.
        val timer = CountdownTimer(1000, 100)
        timer.setListener(object : CountdownTimer.TickListener {
            override fun onTick(millisUntilFinished: Long) { ticks += millisUntilFinished }
            override fun onFinish() { finished = true }
        })
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        timer.cancel()
        // After 450 ms of a 1000 ms countdown about 550 ms is left, and cancel keeps that value
        // instead of resetting it.
        val left = timer.getRemainingMillis()
        assertTrue(left in 500..999)
        // Starting again resumes from the remaining time: with about 550 ms left, the timer has
        // not finished 500 ms later but has finished 200 ms after that.
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 50))
        assertFalse(finished)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(finished)
        // Ticks across the pause and resume never count upward, so resuming does not restart from
        // 1000.
        assertTrue(ticks.zipWithNext().all { (a, b) -> b <= a })
    }

    @Test fun startingTwiceFinishesOnce() {
        var finishes = 0
        val timer = CountdownTimer(500, 100)
        timer.setListener(object : CountdownTimer.TickListener {
            override fun onFinish() { finishes++ }
        })
        timer.start()
        // A second start while running must not schedule a second finish.
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1, finishes)
    }

    @Test fun deviceIdKinds() {
        // The kind depends on first letter and length: "B" with 89 characters gives 0, "D" with 90
        // gives 1, and "D" with 89 as well as null give 2.
        assertEquals(0, DeviceIdClassifier.getType("B" + "x".repeat(88)))
        assertEquals(1, DeviceIdClassifier.getType("D" + "x".repeat(89)))
        assertEquals(2, DeviceIdClassifier.getType("D" + "x".repeat(88)))
        assertEquals(2, DeviceIdClassifier.getType(null))
        // The description pairs the kind with the string's length, 89 here.
        assertEquals("boxId:89", DeviceIdClassifier.describeDeviceId("B" + "x".repeat(88)))
    }

    @Test fun honorDetectionReadsManufacturerAndEmuiProperty() {
        ShadowBuild.setManufacturer("HONOR")
        // Honor as manufacturer with no EMUI property set counts as Honor without EMUI.
        assertTrue(HonorDeviceHelper.isHonorWithoutEmui())
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1")
        assertEquals("EmotionUI_9.1", HonorDeviceHelper.getEmuiVersion())
        // Once an EMUI version string is present, the same device no longer counts.
        assertFalse(HonorDeviceHelper.isHonorWithoutEmui())
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowSystemProperties.override("ro.build.version.emui", "")
        // A non-Honor manufacturer is rejected even with the property emptied.
        assertFalse(HonorDeviceHelper.isHonorWithoutEmui())
    }

    @Test fun classLoaderContextPinsLoaderOfWrappedContext() {
        val ctx = ClassLoaderContext(app)
        // The context reports the class loader of the context it wraps.
        assertSame(app.classLoader, ctx.classLoader)
        assertSame(app, ctx.baseContext)
    }

    @Test fun commonConfigPrefsAndDidCache() {
        AppConfigStore.putBoolean("b", true)
        AppConfigStore.setPrivacyRejectTime(AppConfigStore.KEY_PRIVACY_REJECT_TIME, 42L)
        AppConfigStore.putNullableString("s", "v")
        // Writing null removes the key, so the read below falls back to the default "d".
        AppConfigStore.putNullableString("s", null)
        assertTrue(AppConfigStore.getBoolean("b", false))
        assertEquals(42L, AppConfigStore.getPrivacyRejectTime(AppConfigStore.KEY_PRIVACY_REJECT_TIME))
        assertEquals("d", AppConfigStore.getString("s", "d"))
        // The values land in the application's "common_config" preferences file.
        assertTrue(app.getSharedPreferences("common_config", 0).contains("b"))

        var made = 0
        // getOrPut calls its factory only on the first miss; the second call is served from the
        // cache.
        repeat(2) { assertEquals("id1", MisaZoCache.getOrPut(MisaZoCache.KEY_SHUMEI_ID) { made++; "id1" }) }
        assertEquals(1, made)
        // The cached id is also written to the DID cache preferences file.
        assertEquals("id1", app.getSharedPreferences(MisaZoCache.DID_CACHE_NAME, 0).getString(MisaZoCache.KEY_SHUMEI_ID, null))
    }

    @Test fun readingRecordComparesByValue() {
        val a: ReadingInfo = UserReadingInfo("u", 1, 2, 3, 4L, 5L)
        assertEquals(a, UserReadingInfo("u", 1, 2, 3, 4L, 5L))
        // Records that differ only in the last field are unequal, so that field takes part in
        // equality.
        assertFalse(a == UserReadingInfo("u", 1, 2, 3, 4L, 6L))
    }
}
