/*
 * Shared drawing helpers for bitmap transforms, written as default methods that classes mix in. A
 * transform first calls getAlphaSafeBitmap, which picks its target format through
 * getAlphaSafeConfig. It then builds a Paint whose BitmapShader paints that bitmap, either at its
 * own size or, through createScaledShaderPaint and createCenterCropMatrix, scaled to cover a view
 * and centred. Any bitmap these helpers take from the BitmapPool is left for the caller to return.
 */
package app.transform

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

interface BitmapTransformHelper {

    fun getAlphaSafeBitmap(
        pool: BitmapPool,
        maybeAlphaSafe: Bitmap
    ): Bitmap {
        // A bitmap already in the target config is returned as it is. Any other config, including
        // a null one, is copied into a pooled bitmap of the same size, so the caller must put that
        // copy back when it differs from the input.
        val safeConfig = getAlphaSafeConfig(maybeAlphaSafe)
        val argbBitmap: Bitmap
        if (safeConfig == maybeAlphaSafe.config) {
            argbBitmap = maybeAlphaSafe
        } else {
            argbBitmap =
                pool[maybeAlphaSafe.width, maybeAlphaSafe.height, safeConfig]
            val canvas = Canvas(argbBitmap)
            // Drawing at the origin with no Paint copies the pixels one to one into the new
            // config.
            canvas.drawBitmap(maybeAlphaSafe, 0f, 0f, null as Paint?)
        }
        return argbBitmap
    }

    fun getAlphaSafeConfig(inBitmap: Bitmap): Bitmap.Config {
        // RGBA_F16 is kept only on API 26 and above; every other config, such as RGB_565, becomes
        // ARGB_8888.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && Bitmap.Config.RGBA_F16 == inBitmap.config
        ) {
            Bitmap.Config.RGBA_F16
        } else Bitmap.Config.ARGB_8888
    }

    /**
     * @param strokeWidth 描边宽度
     * @param color 描边颜色
     */
    fun createStrokePaint(strokeWidth: Float, color: Int): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeWidth = strokeWidth
        paint.color = color
        paint.style = Paint.Style.STROKE
        return paint
    }

    /**
     * @param alphaSafeBitmap 图片
     */
    fun createShaderPaint(alphaSafeBitmap: Bitmap): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        // CLAMP repeats the edge pixels beyond the bitmap, and with no local matrix the bitmap
        // maps one to one from the canvas origin.
        val shader: Shader = BitmapShader(
            alphaSafeBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        return paint
    }

    /**
     * 创建centerCrop实现时需要缩放和平移的Matrix
     */
    fun createCenterCropMatrix(
        viewWidth: Int,
        viewHeight: Int,
        bitmapWidth: Int,
        bitmapHeight: Int
    ): Matrix {
        // The larger ratio makes the scaled bitmap cover the view in both axes, and the
        // translation splits the overflow evenly. For a 100x100 view and a 200x100 bitmap the
        // ratios are 0.5 and 1.0, so the scale is 1.0, the x offset is (100-200)/2 = -50 and the y
        // offset is 0.
        val scale = maxOf(
            viewWidth.toFloat() / bitmapWidth.toFloat(),
            viewHeight.toFloat() / bitmapHeight.toFloat()
        )
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(
            (viewWidth.toFloat() - bitmapWidth.toFloat() * scale) / 2.0f,
            (viewHeight.toFloat() - bitmapHeight.toFloat() * scale) / 2.0f
        )
        return matrix
    }

    /**
     * @param dp 需要转换的dp数值
     * @return 返回转换后的px数值
     */
    fun dpToPx(dp: Float): Int {
        // This uses the system display density, not that of a Context. Adding 0.5 before
        // truncating rounds positive values: 10 dp at density 2.625 is 26.25, which gives 26.
        val metrics = Resources.getSystem().displayMetrics
        val px = dp * metrics.density
        return (px + 0.5f).toInt()
    }

    /**
     * 释放和Bitmap的绑定
     */
    fun clearCanvas(canvas: Canvas) {
        canvas.setBitmap(null)
    }

    /**
     * @param color 颜色值
     * @return 返回抗锯齿Paint
     */
    fun createDefaultPaint(color: Int? = null): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        if (color != null) {
            paint.color = color
        }
        return paint
    }

    /**
     * 创建Shader实现View的centerCrop
     * @param viewWidth View的宽度
     * @param viewHeight View的高度
     * @param bitmap 原始Bitmap
     */
    private fun createShader(viewWidth: Int, viewHeight: Int, bitmap: Bitmap): BitmapShader {
        val shader = BitmapShader(
            bitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        val matrix = createCenterCropMatrix(
            viewWidth,
            viewHeight,
            bitmap.width,
            bitmap.height
        )
        // The matrix maps the bitmap into view coordinates, so filling a viewWidth by viewHeight
        // rect shows a centre crop.
        shader.setLocalMatrix(matrix)
        return shader
    }

    /**
     * @param width 期望创建Shader的View的宽度
     * @param height 期望创建Shader的View的高度
     * @param alphaSafeBitmap 原始Bitmap
     * @return 返回Shader实现centerCrop
     */
    fun createScaledShaderPaint(width: Int, height: Int, alphaSafeBitmap: Bitmap): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        val newShader = createShader(width, height, alphaSafeBitmap)
        paint.shader = newShader
        return paint
    }
}
