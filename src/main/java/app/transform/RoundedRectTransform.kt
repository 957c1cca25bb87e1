/*
 * Clips a bitmap to a rounded rectangle with the same radius on every corner, and keeps the
 * input's size; outWidth and outHeight are not used. It draws the source through a shader paint
 * onto a pooled bitmap. Instances are compared by class name plus radius.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

class RoundedRectTransform(
    @Px private val radius: Float
) : BaseBitmapTransform(),
    BitmapTransformHelper {

    private val className = "${RoundedRectTransform::class.java.name}($radius)"

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(
            width,
            height,
            getAlphaSafeConfig(toTransform)
        )
        result.setHasAlpha(true)

        val alphaSafeBitmap = getAlphaSafeBitmap(pool, toTransform)
        val canvas = Canvas(result)
        val paint = createShaderPaint(alphaSafeBitmap)

        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // 所有角设置相同弧度
        canvas.drawRoundRect(rectF, radius, radius, paint)

        // This detaches the result bitmap from the canvas before it is returned.
        clearCanvas(canvas)

        // Only a copy made by getAlphaSafeBitmap goes back to the pool; the input bitmap itself is
        // left to the caller.
        if (alphaSafeBitmap != toTransform) {
            pool.put(alphaSafeBitmap)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(className.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean {
        // Equal radii give equal names, so two instances with the same radius count as the same
        // transform.
        return other is RoundedRectTransform && other.className == className
    }

    override fun hashCode(): Int {
        return className.hashCode()
    }
}
