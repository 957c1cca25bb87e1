/*
 * Crops the input to a circle whose diameter is its shorter side, painting one filled circle
 * through a shader paint into a square pooled bitmap. The shader bitmap goes back to the pool only
 * when it is separate from the input. Having no settings, every instance is equal and shares one
 * cache key.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class CircleCropTransformation : BitmapTransformation(), BitmapTransformHelper {

    private val cacheId = CircleCropTransformation::class.java.name

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The requested outWidth and outHeight are ignored: a 300x200 input gives size 200 and a
        // circle of radius 100 centred at (100, 100).
        val size = toTransform.width.coerceAtMost(toTransform.height)
        val r = size / 2f

        val bitmap = pool.get(size, size, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)
        val shader = getAlphaSafeBitmap(pool, toTransform)

        val canvas = Canvas(bitmap)
        val paint = createScaledShaderPaint(size, size, shader)

        canvas.drawCircle(r, r, r, paint)

        clearCanvas(canvas)
        if (shader != toTransform) {
            pool.put(shader)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheId.toByteArray())
    }
    override fun hashCode() = cacheId.hashCode()

    override fun equals(other: Any?) = other is CircleCropTransformation
}
