/*
 * Exercises the loadImage extension, which reaches the image service through the router, on an
 * ImageView and on a plain View. Recorder notes the first successful image or any failure, and
 * await polls the main looper until one of them arrives or ten seconds pass. Native graphics mode
 * lets the test read real pixels from the decoded bitmap.
 */
package com.torbedor.app.image

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.torbedor.app.image.api.ImageLoadListener
import com.torbedor.app.image.api.ImageSource
import com.torbedor.app.image.api.listener
import com.torbedor.app.image.api.loadImage
import com.torbedor.router.api.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageApiTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private class Recorder : ImageLoadListener {
        var ok: Any? = null
        var failed = false
        override fun onLoadFailed(model: Any?, isFirstResource: Boolean, throwable: Exception?) { failed = true }
        override fun onLoadSuccess(model: Any?, image: Any, imageSource: ImageSource, isFirstResource: Boolean) { ok = image }
        // Polls every 10 ms for up to 10 s, draining the main looper on each pass so callbacks
        // posted there can run; a final idle runs anything posted after the listener fired.
        fun await() {
            val end = System.currentTimeMillis() + 10_000
            while (ok == null && !failed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Router.init runs before each test so loadImage can look up the image service.
     */
    @Before fun setUp() = Router.init()

    @Test fun loadsThroughRouterIntoImageViewWithCircleCrop() {
        val src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val view = ImageView(app)
        val rec = Recorder()
        view.loadImage(src) { setOverrideSize(40, 40); setCircleCrop(true); listener(rec) }
        rec.await()
        val shown = (view.drawable as BitmapDrawable).bitmap
        // Circle-cropping a 40x40 red square leaves the corner (0, 0) outside the circle fully
        // transparent while the centre (20, 20) stays red.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)))
        assertEquals(Color.RED, shown.getPixel(20, 20))
    }

    @Test fun failedLoadShowsErrorDrawableAndOtherViewsGetBackground() {
        val error = ColorDrawable(Color.GRAY)
        val view = ImageView(app)
        val rec = Recorder()
        // The path does not exist, so the load fails and the view must show the exact error
        // drawable instance that was passed in.
        view.loadImage(File("/nonexistent/cover.png")) { setOverrideSize(10, 10); setErrorDrawable(error); listener(rec) }
        rec.await()
        assertTrue(rec.failed)
        assertSame(error, view.drawable)

        val plain = View(app)
        val rec2 = Recorder()
        plain.loadImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) { setOverrideSize(8, 8); setGrayscale(true); listener(rec2) }
        rec2.await()
        // A View that is not an ImageView gets the loaded bitmap as its background rather than as
        // an image drawable.
        assertTrue(plain.background is BitmapDrawable)
    }
}
