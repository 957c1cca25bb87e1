/*
 * Loads images into ImageViews through ZYImageLoader and checks the pixels of the bitmap each load
 * leaves. Result records the first success or failure, and await spins the main looper until one
 * arrives. NATIVE graphics mode gives real pixel data, so colour, transparency and grey values can
 * be read back. Plain, circle and grey loads all start from a solid red 40×40 bitmap; a load of a
 * path that does not exist checks the failure callback and the error drawable.
 */
package com.torbedor.imageloader

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.torbedor.imageloader.strategy.ImageLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZYImageLoaderTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Keeps the resource passed to onSuccess or the message passed to onFail; either one being set
     * ends await.
     */
    private class Result : ImageLoadListener {
        var ok: Any? = null
        var error: String? = null
        override fun onSuccess(resource: Any) { ok = resource }
        override fun onFail(error: String) { this.error = error }
        fun await() {
            // Waits at most 10 s of real time, idling the main looper every 10 ms so callbacks
            // posted there can run; the last idle runs anything queued after the callback before
            // the view is read.
            val end = System.currentTimeMillis() + 10_000
            while (ok == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A 40×40 bitmap filled with pure red, so any change in the loaded pixels comes from the
     * loader.
     */
    private fun red() = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    /**
     * The cast assumes the loader set a BitmapDrawable; any other drawable fails the test here.
     */
    private fun ImageView.bitmap() = (drawable as BitmapDrawable).bitmap

    @Test fun displayImageLoadsStillImagesAndShapesThem() {
        val plain = ImageView(app)
        Result().also { ZYImageLoader.displayImage(plain, red(), 40, listener = it); it.await() }
        assertEquals(Color.RED, plain.bitmap().getPixel(20, 20))

        // Laid out at 40×40 before loading, so the shaped loads work on a view that has a size.
        val circle = ImageView(app).apply { layout(0, 0, 40, 40) }
        Result().also { ZYImageLoader.displayCircleImage(circle, red(), color = Color.BLUE, width = 4, listener = it); it.await() }
        // The corner pixel lies outside the circle, so it is fully transparent.
        assertEquals(0, Color.alpha(circle.bitmap().getPixel(0, 0)))
        // One pixel in from the left edge at half height lies in the 4 px blue border.
        assertEquals(Color.BLUE, circle.bitmap().getPixel(1, circle.bitmap().height / 2))

        val gray = ImageView(app).apply { layout(0, 0, 40, 40) }
        Result().also { ZYImageLoader.displayGrayImage(gray, red(), listener = it); it.await() }
        val px = gray.bitmap().getPixel(5, 5)
        // Equal red and green shows the red source was turned grey.
        assertTrue(Color.red(px) == Color.green(px))
    }

    @Test fun failedLoadReportsAndShowsErrorPlaceholder() {
        val view = ImageView(app)
        val result = Result()
        // The path does not exist, so the load fails; the platform ic_delete drawable is passed as
        // the image to show on failure.
        ZYImageLoader.displayImage(view, "/nonexistent/a.png", 10, 0, android.R.drawable.ic_delete, result)
        result.await()
        assertTrue(result.error != null)
        // A ColorDrawable would mean a colour still fills the view, so the check asks for some
        // other drawable.
        assertTrue(view.drawable != null && view.drawable !is ColorDrawable)
    }
}
