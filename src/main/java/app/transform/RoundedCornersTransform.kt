/*
 * Clips a bitmap to a rounded rectangle in which each of the four corners has its own radius, and
 * keeps the input's size. transform converts the source to an alpha-capable bitmap, paints it
 * through a shader inside the rounded path onto a pooled bitmap, and then returns any temporary
 * copy to the pool. The radii also form the string that drives equality, hashing and the disk
 * cache key.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

class RoundedCornersTransform(
    @Px topLeft: Float,
    @Px topRight: Float,
    @Px bottomRight: Float,
    @Px bottomLeft: Float
) : BaseBitmapTransform(),
    BitmapTransformHelper {

    private val className = "${RoundedCornersTransform::class.java.name}($topLeft,$topRight,$bottomRight,$bottomLeft)"
    /**
     * Path.addRoundRect reads these values as x,y pairs for the top-left, top-right, bottom-right
     * and bottom-left corners; equal pairs give circular corners.
     */
    private val radii = floatArrayOf(
        topLeft, topLeft,
        topRight, topRight, bottomRight, bottomRight, bottomLeft,
        bottomLeft
    )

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
        // The result is marked as having alpha so that pixels outside the path can stay
        // transparent.
        result.setHasAlpha(true)

        val alphaSafeBitmap = getAlphaSafeBitmap(pool, toTransform)
        val canvas = Canvas(result)
        val paint = createShaderPaint(alphaSafeBitmap)

        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val path = Path()
        // 每个角使用各自的弧度
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
        if (alphaSafeBitmap != toTransform) {
            pool.put(alphaSafeBitmap)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(className.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundedCornersTransform && other.className == className
    }

    override fun hashCode(): Int {
        return className.hashCode()
    }
}
