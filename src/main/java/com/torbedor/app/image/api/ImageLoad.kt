package com.torbedor.app.image.api

import android.graphics.drawable.Drawable
import android.view.View
import com.torbedor.router.api.Router

enum class ImageSource { MEMORY, DISK, REMOTE }

interface ImageLoadListener {
    fun onLoadFailed(model: Any?, isFirstResource: Boolean, throwable: Exception?)
    fun onLoadSuccess(model: Any?, image: Any, imageSource: ImageSource, isFirstResource: Boolean)
}

/** An ImageView that also wants to hear how its own load goes. */
interface ImageLoadTarget {
    fun onLoadStarted(placeholder: Drawable?)
    fun onLoadSuccess(resource: Drawable)
    fun onLoadFailed(errorDrawable: Drawable?)
}

interface IImageFetcher {
    fun load(view: View, model: Any?, config: ImageBuilder.() -> Unit)
}

private const val FETCHER_PATH = "/main/image/fetcher"

/** Loads [model] into this view through the fetcher at "/main/image/fetcher"; nothing when none is registered. */
fun View.loadImage(model: Any?, config: ImageBuilder.() -> Unit = {}) {
    Router.getService(IImageFetcher::class, FETCHER_PATH)?.load(this, model, config)
}

@JvmName("loadImageInto")
fun loadImage(view: View, model: Any?, config: ImageBuilder.() -> Unit = {}) = view.loadImage(model, config)
