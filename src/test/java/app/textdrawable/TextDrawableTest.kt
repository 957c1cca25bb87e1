/*
 * Checks that TextDrawable measures its text, follows a state-based colour list and reports itself
 * translucent; once a path is set, it has no intrinsic width.
 */
package app.textdrawable

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PixelFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextDrawableTest {
    @Test fun measuresTextFollowsStateColoursAndIsTranslucent() {
        val d = TextDrawable(RuntimeEnvironment.getApplication())
        d.setText("Hello")
        assertTrue(d.intrinsicWidth > 0 && d.intrinsicHeight > 0)
        val pressed = intArrayOf(android.R.attr.state_pressed)
        d.setTextColorList(ColorStateList(arrayOf(pressed, intArrayOf()), intArrayOf(Color.RED, Color.BLUE)))
        // setState returns true, meaning the change alters the drawing: pressed selects RED over
        // the default BLUE.
        assertTrue(d.setState(pressed))
        assertEquals(PixelFormat.TRANSLUCENT, d.opacity)
        d.setPath(android.graphics.Path())
        // -1 is the Drawable value for having no intrinsic size.
        assertEquals(-1, d.intrinsicWidth)
    }
}
