/*
 * Composites the input over a drawable. The drawable is first drawn as the background of a pooled
 * bitmap the input's size. Then a centre-cropped copy of the input is blended over it with the
 * chosen Porter-Duff mode. With the default SRC_IN, the image shows only where the drawable has
 * coverage. The drawable is held through a SoftReference, so if it has been collected, no
 * background is drawn.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.lang.ref.SoftReference
import java.security.MessageDigest

class DrawableOverlayTransformation(
    drawable: Drawable?,
    private val mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
) : BitmapTransformation(), BitmapTransformHelper {

    private val drawableRef = SoftReference(drawable)

    /**
     * The id uses the drawable's identity hash, not its contents, so two distinct drawables that
     * look alike still give different ids, unequal instances and separate cache entries.
     */
    private val cacheId = "${DrawableOverlayTransformation::class.java.name}($mode,${System.identityHashCode(drawable)})"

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

        val shader = getAlphaSafeBitmap(pool, toTransform)
        val canvas = Canvas(bitmap)

        // Draw the drawable first, then blend the source image onto it with the given mode
        drawableRef.get()?.setBounds(0, 0, w, h)
        drawableRef.get()?.draw(canvas)

        // The output keeps the input's size; outWidth and outHeight are not used.
        val matrix = createCenterCropMatrix(w, h, shader.width, shader.height)
        val paint = createDefaultPaint()
        paint.xfermode = PorterDuffXfermode(mode)
        canvas.drawBitmap(shader, matrix, paint)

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

    override fun equals(other: Any?) = other is DrawableOverlayTransformation && other.cacheId == cacheId
}
