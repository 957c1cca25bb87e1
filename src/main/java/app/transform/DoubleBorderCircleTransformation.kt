/*
 * Crops an image to a circle for Glide and draws two concentric rings around it, an outer one and
 * an inner one, each with its own width and colour. transform paints the image inside both rings,
 * then strokes the outer ring at the edge and the inner ring just within it.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.ColorInt

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.torbedor.imageloader.annotations.Px

import java.security.MessageDigest

class DoubleBorderCircleTransformation(@Px outerWidth: Float,
                                       @ColorInt
                                       private val borderColor: Int, @Px innerWidth: Float, private val innerColor: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheKey = "${DoubleBorderCircleTransformation::class.java.name}($outerWidth,$borderColor,$innerWidth,$innerColor)"

    /**
     * Widths are truncated to whole pixels for drawing, while the cache key above keeps the float
     * values.
     */
    private val outerWidth = outerWidth.toInt()
    private val innerWidth = innerWidth.toInt()

    override fun equals(other: Any?): Boolean {
        return other is DoubleBorderCircleTransformation && other.cacheKey == cacheKey
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    protected override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap,
                                     outWidth: Int, outHeight: Int): Bitmap {
        val size = toTransform.width.coerceAtMost(toTransform.height)
        val r = size / 2f
        // With outer 6 and inner 4 this is 10, and on a 200 px output the image circle is centred
        // at 100 with radius 91.
        val totalWidth = this.outerWidth + this.innerWidth
        val bitmap = pool.get(size, size, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)
        val safeToTransform = getAlphaSafeBitmap(pool, toTransform)

        val canvas = Canvas(bitmap)
        canvas.translate(totalWidth.toFloat(), totalWidth.toFloat())
        // The extra pixel of radius lets the image run slightly under the inner ring: radius 91
        // reaches 9 px from the edge, inside the ring's 6 to 10 px band.
        canvas.drawCircle(r - totalWidth, r - totalWidth, r - totalWidth + 1,
            createScaledShaderPaint(size - totalWidth * 2, size - totalWidth * 2, safeToTransform))
        canvas.translate(-totalWidth.toFloat(), -totalWidth.toFloat())

        val outBorderPaint = createStrokePaint(this.outerWidth.toFloat(), borderColor)
        canvas.drawCircle(r, r, r - this.outerWidth / 2f, outBorderPaint)

        val innerBoderPaint = createStrokePaint(this.innerWidth.toFloat(), innerColor)
        // In the example this is stroked at radius 100 - 6 - 2 = 92, so the inner ring spans radii
        // 90 to 94 and meets the outer ring's 94 to 100.
        canvas.drawCircle(r, r, r - this.outerWidth - this.innerWidth / 2f, innerBoderPaint)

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
