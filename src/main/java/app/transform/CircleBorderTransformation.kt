/*
 * Crops an image to a circle for Glide and surrounds it with a solid ring of the given width and
 * colour. transform draws the image as a shader-filled circle inside the ring, then strokes the
 * ring around it, all on a square bitmap from the pool.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.ColorInt

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

class CircleBorderTransformation(@Px borderWidth: Float,
                                 @ColorInt private val color: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    /**
     * Built from the float width before truncation, so widths of 10.2 and 10.7 give different keys
     * even though both draw a 10 px border.
     */
    private val cacheKey = "${CircleBorderTransformation::class.java.name}($borderWidth,$color)"

    private val borderWidth = borderWidth.toInt()

    override fun equals(other: Any?): Boolean {
        return other is CircleBorderTransformation && other.cacheKey == cacheKey
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap,
                  outWidth: Int, outHeight: Int): Bitmap {
        // The output is a square with the shorter side, so a 300x200 source gives a 200x200
        // circle.
        val size = toTransform.width.coerceAtMost(toTransform.height)
        val r = size / 2f
        val bitmap = pool.get(size, size, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)
        val safeToTransform = getAlphaSafeBitmap(pool, toTransform)

        val canvas = Canvas(bitmap)
        // The image is sized to fill the area inside the border. With size 200 and borderWidth 10
        // it is drawn at 180x180 and clipped at radius 90.
        // Drawn shifted by the border width, so the image sits centred inside the ring.
        canvas.translate(borderWidth.toFloat(), borderWidth.toFloat())
        canvas.drawCircle(r - borderWidth, r - borderWidth, r - borderWidth,
            createScaledShaderPaint(size - borderWidth * 2, size - borderWidth * 2, safeToTransform))
        // Undoing the shift puts the ring back in bitmap coordinates.
        canvas.translate(-borderWidth.toFloat(), -borderWidth.toFloat())
        val borderPaint = createStrokePaint(borderWidth.toFloat(), color)
        // A stroke is centred on its path, so radius r - borderWidth/2 keeps the ring inside the
        // bitmap: with size 200 and width 10 it runs from radius 90 to 100.
        canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint)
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
