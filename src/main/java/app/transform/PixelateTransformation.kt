/*
 * Pixelates the input by painting square cells of cellSize pixels, each in one solid colour
 * sampled from the shader bitmap. cellSize is computed once from dp at construction. cacheId holds
 * the dp value rather than the pixel size, so equality and the cache key follow the dp given.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class PixelateTransformation (dp: Float = 1f) : BitmapTransformation(), BitmapTransformHelper {

    private val cacheId = "${PixelateTransformation::class.java.name}($dp)"
    /**
     * If this comes out as 0, the step calls below throw IllegalArgumentException, so dp must map
     * to at least one pixel.
     */
    private val cellSize = dpToPx(dp)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = pool.get(toTransform.width, toTransform.height, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)

        val shader = getAlphaSafeBitmap(pool, toTransform)
        val canvas = Canvas(bitmap)
        // Fill each cell with the colour sampled at its centre
        // Cells cover the whole bitmap; a partial last cell samples its centre clamped to the edge.
        for (ax in 0 until bitmap.width step cellSize) {
            for (ay in 0 until bitmap.height step cellSize) {
                // For example, with cellSize 10 on a 25-pixel-wide bitmap, cells start at x 0, 10
                // and 20. The last one samples x 25, which is clamped to 24.
                val color = shader.getPixel((ax + cellSize / 2).coerceAtMost(bitmap.width - 1), (ay + cellSize / 2).coerceAtMost(bitmap.height - 1))
                val paint = createDefaultPaint(color)
                canvas.drawRect(RectF(ax.toFloat(), ay.toFloat(), ax + cellSize.toFloat(), ay + cellSize.toFloat()), paint)
            }
        }
        if (shader != toTransform) {
            pool.put(shader)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheId.toByteArray())
    }
    override fun hashCode() = cacheId.hashCode()

    override fun equals(other: Any?) = other is PixelateTransformation && other.cacheId == cacheId
}
