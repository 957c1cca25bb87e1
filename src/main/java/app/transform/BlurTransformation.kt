/*
 * Blurs an image for Glide with RenderScript's intrinsic blur and draws the result into a pooled
 * bitmap the same size as the source. transform takes the result bitmap from the pool and gets an
 * alpha-safe form of the source. It runs the blur into a second, scratch bitmap, draws that onto
 * the result, and returns the scratch bitmap to the pool. The cache key built from the radius
 * drives equals, hashCode and the disk cache key, so instances with the same radius count as the
 * same transformation.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSIllegalArgumentException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import androidx.annotation.RequiresApi

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import java.security.MessageDigest

/**
 * glide图片模糊
 */
class BlurTransformation(context: Context,
                         private val radius: Float
) : BaseBitmapTransform(), BitmapTransformHelper {

    /**
     * The radius is part of the key, so blurs of other radii are cached apart.
     */
    private val cacheKey = "${BlurTransformation::class.java.name}($radius)"

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.cacheKey == cacheKey
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int,
                           outHeight: Int): Bitmap {
        // ScriptIntrinsicBlur only accepts radii above 0 and up to 25, so 25 passes while 0 or
        // 25.5 throws before any pool bitmap is taken.
        if (radius <= 0 || radius > 25) {
            throw RSIllegalArgumentException("blurRadius out of range (0 < r <= 25).")
        }
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, getAlphaSafeConfig(toTransform))
        bitmap.setHasAlpha(true)

        val safeToTransform = getAlphaSafeBitmap(pool, toTransform)
        val blurred = if (safeToTransform != toTransform) safeToTransform
            else pool.get(width, height, getAlphaSafeConfig(toTransform))

        val canvas = Canvas(bitmap)
        val rs = RenderScript.create(context.applicationContext)
        val input = Allocation.createFromBitmap(rs, safeToTransform)
        val output = Allocation.createTyped(rs, input.type)

        val convolutionMatrix = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        convolutionMatrix.setRadius(radius.toFloat())
        convolutionMatrix.setInput(input)
        convolutionMatrix.forEach(output)
        // This writes the blur into blurred, which is never toTransform itself, so the caller's
        // source bitmap is not overwritten.
        output.copyTo(blurred)

        // The copy above must finish before these are destroyed; the RenderScript objects are
        // created on each call and released here.
        output.destroy()
        input.destroy()
        convolutionMatrix.destroy()
        rs.destroy()

        canvas.drawBitmap(blurred,
            createCenterCropMatrix(width, height, blurred.width, blurred.height),
            createDefaultPaint())

        if (blurred != toTransform) {
            pool.put(blurred)
        }

        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray())
    }
}
