/*
 * Covers the input's pixels with one colour. The input is first drawn unchanged through a shader
 * paint into a pooled bitmap of the same size, and the colour is blended over it afterwards. The
 * shader bitmap returns to the pool unless it is the input itself. Because the colour is part of
 * cacheId, equality, hashing and the disk cache key all differ per colour.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.RectF

import androidx.annotation.ColorInt

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class ColorFillTransformation(
    @ColorInt private val color: Int
) : BitmapTransformation(), BitmapTransformHelper {

    /**
     * Two instances built with the same colour int produce the same id, so their cached results
     * are interchangeable.
     */
    private val cacheId = "${ColorFillTransformation::class.java.name}($color)"

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val w = toTransform.width
        val h = toTransform.height

        val bitmap = pool.get(w, h, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val shader = getAlphaSafeBitmap(pool, toTransform)
        val paint = createShaderPaint(shader)
        // The rectangle spans the whole output, so every pixel of the image is in place before the
        // colour blend below reads it.
        canvas.drawRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), paint)
        // The colour is drawn after the image with a source-atop blend, so only the image's pixels
        // are covered: a translucent colour tints the image while an opaque one hides it.
        canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP)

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

    override fun equals(other: Any?) = other is ColorFillTransformation && other.cacheId == cacheId
}
