/*
 * Crops an image to a circle for Glide and shrinks it inward by the given inset. transform scales
 * the alpha-safe source through a BitmapShader's local matrix and paints a full-size circle with
 * it on a square pooled bitmap.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

/**
 * 圆形裁剪并内缩
 */
class CircleInsetTransformation(@Px private val inset: Float) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheKey = "${CircleInsetTransformation::class.java.name}($inset)"

    override fun equals(other: Any?): Boolean {
        return other is CircleInsetTransformation && other.cacheKey == cacheKey
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    protected override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap,
                                     outWidth: Int, outHeight: Int): Bitmap {
        val size = toTransform.width.coerceAtMost(toTransform.height)
        val bitmap = pool.get(size, size, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)

        val safeToTransform = getAlphaSafeBitmap(pool, toTransform)

        // With size 200 and inset 10 the scale is (200 - 20) / 200 = 0.9, so a square image
        // becomes 180 px wide.
        val scale = (size.toFloat() - 2 * inset) / size
        val canvas = Canvas(bitmap)
        val r = size / 2f
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        // CLAMP repeats the edge pixels outside the scaled image, so the inset band inside the
        // circle is filled with them rather than left empty.
        val shader = BitmapShader(safeToTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        // Scaling first and translating after shifts the shrunk image by the inset, so the 180 px
        // image ends up spanning 10 to 190.
        matrix.postTranslate(inset, inset)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        canvas.drawCircle(r, r, r, paint)
        clearCanvas(canvas)
        if (safeToTransform != toTransform) {
            pool.put(safeToTransform)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray())
    }
}
