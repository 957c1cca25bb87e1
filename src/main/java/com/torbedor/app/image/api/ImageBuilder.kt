/*
 * Declares one image load. Setters gather the model, placeholders, error images, sizes and
 * transforms. The load is then run by into with a View, by preload, or by the suspending
 * fetchBitmap, which returns a nullable Bitmap.
 */
package com.torbedor.app.image.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View

/** One image load: what to load, how to shape it, and where it goes. */
interface ImageBuilder {
    fun addTarget(target: ImageLoadTarget)
    /**
     * Setters that return ImageBuilder can be chained; those returning Unit end a chain.
     */
    fun setModel(model: Any?): ImageBuilder
    fun setPlaceholderResId(resId: Int): ImageBuilder
    fun setPlaceholderDrawable(placeHolder: Drawable): ImageBuilder
    fun setErrorResId(resId: Int): ImageBuilder
    fun setErrorDrawable(errorDrawable: Drawable): ImageBuilder
    fun setSize(size: Int): ImageBuilder
    fun setOverrideSize(width: Int, height: Int): ImageBuilder
    fun setCircleCrop(flag: Boolean)
    fun setBlurRadius(flag: Float)
    fun setGrayscale(flag: Boolean)
    fun setRoundedCorners(topLeftSize: Int, topRightSize: Int, bottomRightSize: Int, bottomLeftSize: Int)
    fun setBorder(width: Float, color: Int)
    fun setTintColor(color: Int, mode: PorterDuff.Mode)
    fun setTintDrawable(drawable: Drawable?, mode: PorterDuff.Mode)
    fun setBitmapConfig(config: Bitmap.Config): ImageBuilder
    fun setListener(listener: ImageLoadListener)
    fun setThumbnailModel(model: Any?): ImageBuilder
    fun setContext(context: Context)
    fun into(target: View)
    fun preload()
    suspend fun fetchBitmap(): Bitmap?
}

/**
 * An alias of setListener for use inside a loadImage config block.
 */
fun ImageBuilder.listener(listener: ImageLoadListener) = setListener(listener)
