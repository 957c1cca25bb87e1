/*
 * Rounds the input's corners and strokes a coloured border along the rounded edge, into a pooled
 * bitmap of the input's size. The image is first filled into a full-size rounded rectangle through
 * a shader paint. The stroke is then drawn on top, inset by half its width. Radius, border width
 * and colour are all in cacheId, which drives equality, hashing and the disk key.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

import androidx.annotation.ColorInt

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

class RoundedBorderTransformation(
    @Px private val radius: Float,
    @Px private val borderWidth: Float,
    @ColorInt private val color: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheId = "${RoundedBorderTransformation::class.java.name}($radius,$borderWidth,$color)"

    override fun transformImage(
        context: Context,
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
        var paint = createShaderPaint(shader)
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()),
            radius, radius, paint)

        paint = createStrokePaint(borderWidth, color)
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // bitmap. For example, with borderWidth 4 and radius 16 on 100x100, the path runs from 2
        // to 98 with corner radius 14. The stroke's outer edge then lies at 0 and 100 with radius
        // 16, matching the image's corners.
        canvas.drawRoundRect(
            RectF(borderWidth / 2f, borderWidth / 2f,
                w.toFloat() - borderWidth / 2f, h.toFloat() - borderWidth / 2f),
            radius - borderWidth / 2f,
            radius - borderWidth / 2f, paint)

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

    override fun equals(other: Any?) = other is RoundedBorderTransformation && other.cacheId == cacheId
}
