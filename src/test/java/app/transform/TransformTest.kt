/*
 * Checks the app's Glide bitmap transformations pixel by pixel, along with their cache identity.
 * Each transform runs on a test bitmap whose left half is red and right half green, so a sampled
 * pixel shows whether the image was kept, moved, clipped or recoloured. Cache keys are compared
 * through equals, hashCode or a SHA-256 of updateDiskCacheKey, and a last test builds a disk cache
 * through ConfigurableDiskCacheFactory and writes, reads and deletes one entry.
 */
package app.transform

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.renderscript.RSIllegalArgumentException
import org.robolectric.RuntimeEnvironment
import app.cache.ConfigurableDiskCacheFactory
import app.cache.ContextDiskCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.signature.ObjectKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** Left half red, right half green. */
    private fun halves(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        val c = Canvas(this)
        c.drawColor(Color.RED)
        // Green covers x from w/2 to w; with w = 100 that is columns 50 to 99.
        c.drawRect(w / 2f, 0f, w.toFloat(), h.toFloat(), Paint().apply { color = Color.GREEN })
    }

    /**
     * Wraps the source in a BitmapResource from Glide's pool; the output size defaults to the
     * source size.
     */
    private fun Transformation<Bitmap>.run(src: Bitmap, w: Int = src.width, h: Int = src.height): Bitmap =
        transform(context, BitmapResource.obtain(src, Glide.get(context).bitmapPool)!!, w, h).get()

    /**
     * Transforms that feed the same cache-key input give equal digest lists, which assertEquals
     * can compare.
     */
    private fun key(t: Transformation<Bitmap>) =
        MessageDigest.getInstance("SHA-256").also { t.updateDiskCacheKey(it) }.digest().toList()

    @Test fun borderedCircleKeepsImageCentredInsideRing() {
        val out = CircleBorderTransformation(10f, Color.BLUE).run(halves(100, 100))
        // With a 10 px border on a 100 px image, column 3 lies in the ring; columns 45 and 55
        // still show the red and green halves, so the image stays centred, and the corner outside
        // the circle is transparent.
        assertEquals(Color.BLUE, out.getPixel(3, 50))
        assertEquals(Color.RED, out.getPixel(45, 50))
        assertEquals(Color.GREEN, out.getPixel(55, 50))
        assertEquals(0, Color.alpha(out.getPixel(0, 0)))

        val two = DoubleBorderCircleTransformation(4f, Color.BLUE, 6f, Color.YELLOW).run(halves(100, 100))
        // The 4 px blue ring comes first and the 6 px yellow one follows: x = 1 is blue, while x =
        // 7 falls in 4..10 and is yellow.
        assertEquals(Color.BLUE, two.getPixel(1, 50))
        assertEquals(Color.YELLOW, two.getPixel(7, 50))
        assertEquals(Color.RED, two.getPixel(45, 50))
    }

    @Test fun roundedCornersGrayAndFillChangeTheRightPixels() {
        val rounded = RoundedCornersTransform(20f, 0f, 0f, 0f).run(halves(60, 60))
        // Only the first radius is non-zero: the top-left corner turns transparent while the
        // top-right corner stays green.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)))
        assertEquals(Color.GREEN, rounded.getPixel(59, 0))

        val gray = GrayscaleTransformation().run(halves(10, 10)).getPixel(2, 2)
        // Grey means equal red, green and blue channels.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray))

        assertEquals(Color.BLUE, ColorFillTransformation(Color.BLUE).run(halves(10, 10)).getPixel(8, 8))
        // The fill keeps transparent pixels transparent, here the rounded corner.
        assertEquals(0, Color.alpha(ColorFillTransformation(Color.BLUE).run(rounded).getPixel(0, 0)))
    }

    @Test fun pixelateFillsPartialCellsAndIgnoresOutSize() {
        // Cells of 10 px on a 25 px image leave a 5 px partial cell at the end; pixel (24, 24) is
        // green, so that cell is filled from the image even though 100 × 100 was requested.
        val out = PixelateTransformation(10f).run(halves(25, 25), 100, 100)
        assertEquals(Color.RED, out.getPixel(0, 0))
        assertEquals(Color.GREEN, out.getPixel(24, 24))
    }

    @Test fun cacheKeysFollowParameters() {
        // Blur transforms with the same radius are equal, and those with different radii are not.
        assertEquals(BlurTransformation(context, 5f), BlurTransformation(context, 5f))
        assertNotEquals(BlurTransformation(context, 5f), BlurTransformation(context, 10f))
        // The corner radii are keyed in order, so reversing them changes the key.
        assertNotEquals(key(RoundedCornersTransform(1f, 2f, 3f, 4f)), key(RoundedCornersTransform(4f, 3f, 2f, 1f)))
        assertNotEquals(key(CircleBorderTransformation(2f, Color.RED)), key(CircleBorderTransformation(2f, Color.BLUE)))
        assertNotEquals(ColorFillTransformation(Color.RED).hashCode(), ColorFillTransformation(Color.BLUE).hashCode())
        assertNotEquals(key(PixelateTransformation(2f)), key(PixelateTransformation(3f)))
    }

    @Test(expected = RSIllegalArgumentException::class)
    fun blurRejectsRadiusAbove25() {
        BlurTransformation(context, 30f).run(halves(10, 10))
    }

    @Test fun diskCacheFactoryBuildsWorkingCache() {
        // build returns the wrapping ContextDiskCache, which still stores and reads entries.
        val cache = ConfigurableDiskCacheFactory(InternalCacheDiskCacheFactory(context), context).build()
        assertTrue(cache is ContextDiskCache)
        val key = ObjectKey("cover")
        // The writer returns true, so the written file is kept as the entry.
        cache!!.put(key) { file -> file.writeText("img"); true }
        assertEquals("img", cache.get(key)!!.readText())
        cache.delete(key)
        assertEquals(null, cache.get(key))
    }
}
