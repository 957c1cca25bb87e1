/*
 * Checks that the exposure tracker reports the visible positions of a horizontal strip once, and
 * reports them again only after a reset. A 30-item adapter sits in a strip 300 pixels wide, so
 * only a leading run of positions fits. Idling the main looper lets layout run before the first
 * report is read.
 */
package com.torbedor.iReader.shortplay

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dj.model.DjLocalChannelItem
import com.torbedor.iReader.shortplay.adapter.FilterListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExposureManagerTest {
    @Test fun visibleTabsAreReportedOnceUntilReset() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val strip = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) }
        val adapter = FilterListAdapter()
        adapter.setData((1..30).map { DjLocalChannelItem(key = "k$it", title = "频道$it") })
        strip.adapter = adapter
        val exposed = mutableListOf<Int>()
        // The callback appends every reported position to exposed, so the later asserts compare
        // the whole report history.
        val manager = ExposureManager(strip) { exposed += it }.apply { visibilityThreshold = 1 }
        activity.setContentView(FrameLayout(activity).apply { addView(strip, FrameLayout.LayoutParams(300, 60)) })
        shadowOf(Looper.getMainLooper()).idle()

        val first = exposed.toList()
        assertTrue(first.isNotEmpty() && first.size < 30)
        // The first report must be exactly 0, 1, 2 and so on, a run that starts at position zero.
        assertEquals(first.indices.toList(), first)
        manager.checkExposure()
        // A second check with no reset adds nothing.
        assertEquals(first, exposed)
        manager.resetExposure()
        manager.checkExposure()
        assertEquals(first + first, exposed)
    }
}
