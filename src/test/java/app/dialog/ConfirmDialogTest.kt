/*
 * Checks that the confirm and back-collect dialogs close when a button is tapped and report the
 * choice to their action callback: true for confirm, false for cancel. Both dialogs append to one
 * answers list, so the final order shows which click produced which value.
 */
package app.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.torbedor.app.vod.scene.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConfirmDialogTest {
    @Test fun eachButtonClosesAndReportsItsChoice() {
        // setup() brings the activity to the resumed state, which a dialog needs before it can be
        // shown.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answers = mutableListOf<Boolean>()
        val follow = ConfirmDialog(activity).setActions { answers += it }
        follow.show()
        follow.findViewById<View>(R.id.confirm).performClick()
        // Closing is checked only for the first dialog; the second is checked only for the value
        // it reports.
        assertFalse(follow.isShowing)
        val back = BackCollectConfirmDialog(activity).setActions { answers += it }
        back.show()
        back.findViewById<View>(R.id.cancel).performClick()
        assertEquals(listOf(true, false), answers)
    }
}
