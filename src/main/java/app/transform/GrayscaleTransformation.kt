/*
 * Produces a grayscale copy of the input by drawing it through a zero-saturation colour matrix
 * into a pooled bitmap of the same size and density. It implements transformImage of
 * BaseBitmapTransform and overrides only the disk cache key, inheriting equals and hashCode.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import java.security.MessageDigest

class GrayscaleTransformation : BaseBitmapTransform() {

    private val cacheId = GrayscaleTransformation::class.java.name

    override fun transformImage(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Falls back to ARGB_8888 when the input reports no config.
        val bitmap = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        bitmap.density = toTransform.density

        val canvas = Canvas(bitmap)
        val saturation = ColorMatrix()
        saturation.setSaturation(0f)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(saturation)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheId.toByteArray())
    }
}
