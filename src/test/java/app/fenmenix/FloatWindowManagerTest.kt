/*
 * Checks the float window's show and dismiss rules: one window per tag, closed only by the ad id
 * it was shown with, and neither window nor tip when overlay permission is denied and tips are
 * refused. Window state is read back through AdPlatformHolderBase by tag after each call.
 */
package app.fenmenix

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FloatWindowManagerTest {
    /**
     * Built per test instance, and JUnit makes a new instance for each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Returns, in order, the markers appended by the callbacks that fired; two of them append the
     * string they receive instead of a fixed marker.
     */
    private fun show(adId: String, tag: String, canTip: Boolean = true): List<String> {
        val calls = mutableListOf<String>()
        FloatWindowManager.showFloat(activity, 1, 0, adId, tag, { calls += "record" }, { canTip },
            { calls += "shown" }, { calls += it }, { calls += "tips" }, { calls += it })
        return calls
    }

    @Test fun windowShowsOncePerTagAndIsDismissedByItsAdId() {
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(listOf("shown"), show("ad1", "reader"))
        // The same tag again fires no callbacks at all, so the window is not shown a second time.
        assertEquals(emptyList<String>(), show("ad1", "reader"))
        // An ad id other than the one shown leaves the "reader" window open.
        FloatWindowManager.dismissFloatWindow("ad2")
        assertTrue(AdPlatformHolderBase.isShowing("reader"))
        FloatWindowManager.dismissFloatWindow("ad1")
        assertFalse(AdPlatformHolderBase.isShowing("reader"))
    }

    @Test fun withoutOverlayPermissionNothingShowsWhenTipsAreNotAllowed() {
        ShadowSettings.setCanDrawOverlays(false)
        // With overlay permission off and canTip false, not even the "tips" callback fires.
        assertEquals(emptyList<String>(), show("ad1", "reader", canTip = false))
        assertFalse(AdPlatformHolderBase.isShowing("reader"))
    }
}
