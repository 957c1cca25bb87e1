/*
 * Wraps Glide to show images in views, preload them, fetch bitmaps in the background or by
 * blocking, and download them to files. Each public entry point first unwraps its Context to the
 * underlying Activity or Application and stops with a failure message if that activity is
 * destroyed. For view loads, a typed request builder (drawable, GIF or SVG picture) is set up with
 * an optional thumbnail, a decode format, a URL callback registration and a listener that reports
 * to ImageLoadListener. A clone of that builder then gets the options from buildRequestOptions,
 * which turns a RequestConfig into placeholders, caching, priority and an ordered chain of bitmap
 * transformations. Background work runs on the configured executor or on a new thread, and results
 * are posted back through one main-looper handler.
 */
package com.torbedor.imageloader.strategy

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.torbedor.imageloader.config.ImageComponentConfig
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig.DiskCache
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig.LoadPriority
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig.LoadType
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig.ScaleType
import callback.ImageCallback
import callback.ImageUrlRegistry
import app.transform.BlurTransformation
import app.transform.CircleBorderTransformation
import app.transform.CircleCropTransformation
import app.transform.ColorFillTransformation
import app.transform.DoubleBorderCircleTransformation
import app.transform.DrawableOverlayTransformation
import app.transform.GrayscaleTransformation
import app.transform.RoundedBorderTransformation
import app.transform.RoundedCornersTransform
import app.transform.RoundedRectTransform
import device.util.ComponentLogs
import device.util.DeviceUtils as ImageUtils
import device.util.asPictureDrawable
import device.util.isGifPath
import device.util.isSvgPath
import device.util.isWebpPath
import java.io.File
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

object ZYImageStrategy {
    /**
     * Created on first use and bound to the main looper, so every result posted from download and
     * bitmap worker tasks reaches its listener on the UI thread.
     */
    private val mMainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Reached from downloadImageToFile on the executor or a new thread, because the Glide future
     * below blocks until the download ends. Every exception in the body, including one thrown by
     * get(), is caught and reported to the listener on the main thread.
     */
    private fun downloadAndSave(
        context: Context,
        model: Any,
        filePathDir: String,
        fileName: String,
        notifyScan: Boolean,
        listener: DownloadListener?
    ) {
        try {
            var name = fileName
            // With no name given, one is made from "IMG" plus the current millisecond time, with a
            // .gif suffix for GIF models and .jpg for all others.
            if (name.isEmpty()) {
                name = if (model.isGifPath) {
                    "IMG" + System.currentTimeMillis() + ".gif"
                } else {
                    "IMG" + System.currentTimeMillis() + ".jpg"
                }
            }
            // An empty directory falls back to the utility's images directory. Otherwise a
            // separator is appended so that dir + name forms a path: "/sdcard/pics" and "a.jpg"
            // give "/sdcard/pics/a.jpg".
            val dir = if (TextUtils.isEmpty(filePathDir)) {
                ImageUtils.getImagesDirectory(context)
            } else {
                val path = filePathDir + File.separator
                ImageUtils.createDirectory(path)
                path
            }
            val dest = File(dir + name)
            // Any existing file at the destination is removed before the copy, and the result of
            // delete() is ignored.
            if (dest.exists()) {
                dest.delete()
            }
            // download() fetches the original source data into Glide's cache at SIZE_ORIGINAL, and
            // get() blocks this worker thread until that cache file is ready. The file is then
            // copied to the destination.
            val tempFile = Glide.with(context)
                .download(model)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get() as File?
            var copyOk = false
            // copyOk stays false when Glide returns no file or the copy fails, and both cases
            // produce the same generic failure message.
            if (tempFile != null) {
                copyOk = ImageUtils.copyFile(tempFile, dest)
            }
            if (copyOk) {
                // The media scanner broadcast is sent only after a successful copy, so gallery
                // apps index the new file.
                if (notifyScan) {
                    context.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest))
                    )
                }
                mMainHandler.post { notifyDownloadSuccess(listener, dest) }
            } else {
                mMainHandler.post { listener?.onFail("image download error") }
            }
        } catch (e: Exception) {
            // The callback is posted rather than called here because this method runs off the main
            // thread.
            mMainHandler.post { notifyDownloadFailure(listener, e) }
        }
    }

    private fun notifyDownloadSuccess(listener: DownloadListener?, destFile: File) {
        listener?.onSuccess(destFile.absolutePath)
    }

    private fun notifyDownloadFailure(listener: DownloadListener?, e: Exception) {
        // The failure text is the exception's stack frames joined by newlines, not its message.
        listener?.onFail(e.stackTrace.joinToString("\n"))
    }

    /**
     * Builds a Drawable request for loadImageInto and preloadImage, or returns null when the
     * unwrapped context is a destroyed activity or no context can be found. updateTarget becomes
     * the return value of onResourceReady: true tells Glide the listener consumed the resource, so
     * the target is not updated. loadImageInto passes false and preloadImage passes true.
     */
    @SuppressLint("CheckResult")
    private fun setupBitmapRequest(
        context: Context,
        obj: Any,
        config: RequestConfig,
        listener: ImageLoadListener?,
        callback: ImageCallback?,
        updateTarget: Boolean
    ): RequestBuilder<Drawable>? {
        // If unwrapping gives null, the app-wide context from ImageComponentConfig is used
        // instead.
        var realContext: Context? = unwrapContext(context)
        if (realContext == null) {
            realContext = ImageComponentConfig.config.context
        }
        // Glide refuses to start loads for a destroyed activity, so the caller is told about the
        // failure and no builder is returned.
        if (realContext != null && realContext is Activity && isActivityDestroyed(realContext)) {
            listener?.onFail("image load error : activity destroyed")
            return null
        }
        // This is the plain request, used when no thumbnail URL is configured.
        val normalRequest = realContext?.run {
            Glide.with(this).asDrawable().load(obj)
        }
        // With a thumbnail URL, a second request for that URL runs alongside the main one, and its
        // result is shown until the full image arrives.
        val requestBuilder: RequestBuilder<Drawable>? = if (config.thumbnailUrl.isNotEmpty()) {
            realContext?.run {
                val thumbnail1 = Glide.with(this)
                    .asDrawable()
                    .load(config.thumbnailUrl)
                Glide.with(this)
                    .asDrawable()
                    .load(obj)
                    .thumbnail(thumbnail1)
            }
        } else {
            normalRequest
        }
        // For String models, the callback is registered under the URL, and both listener paths
        // below unregister it once the request ends.
        requestBuilder?.also { requestBuilder ->
            if (obj is String) {
                callback?.let { ImageUrlRegistry.instance.register(obj, it) }
            }
            // RGB_565 is kept. Every other format is mapped to ARGB_8888, and a null format leaves
            // Glide's default in place.
            config.decodeFormat?.let {
                when (it) {
                    DecodeFormat.PREFER_RGB_565 -> requestBuilder.format(DecodeFormat.PREFER_RGB_565)
                    else -> requestBuilder.format(DecodeFormat.PREFER_ARGB_8888)
                }
            }
            // The listener forwards the outcome to the ImageLoadListener and clears the registry
            // entry for String models.
            requestBuilder.addListener(RequestListenerWrapper(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    listener?.onFail(e?.message ?: "")
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    // Returning false lets Glide go on and show the error drawable on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Animated WebP and GIF results get the configured loop count. For SVG
                    // pictures, the target view is switched to a software layer. When
                    // screenDensity is set, a bitmap's density is set to the screen's dpi, so the
                    // drawable is scaled for that density.
                    when (resource) {
                        is WebpDrawable -> {
                            resource.setLoopCount(config.loopCount)
                        }
                        is GifDrawable -> {
                            resource.setLoopCount(config.loopCount)
                        }
                        is PictureDrawable -> {
                            (target as? ImageViewTarget<*>)?.view?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        }
                        is BitmapDrawable -> {
                            if (context != null && config.screenDensity) {
                                resource.bitmap.density =
                                    context.resources.displayMetrics.densityDpi
                            }
                        }
                    }
                    if (resource != null) {
                        listener?.onSuccess(resource)
                    }
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    // True here stops Glide from setting the resource on the target, which is what
                    // preloads want.
                    return updateTarget
                }
            }))
        }
        return requestBuilder
    }

    /**
     * Same flow as setupBitmapRequest, but the builder decodes only to GifDrawable. There is no
     * updateTarget flag: the listener always returns false, so the target is updated.
     */
    @SuppressLint("CheckResult")
    private fun setupGifRequest(
        context: Context,
        obj: Any,
        config: RequestConfig,
        listener: ImageLoadListener?,
        callback: ImageCallback?
    ): RequestBuilder<GifDrawable>? {
        var realContext: Context? = unwrapContext(context)
        if (realContext == null) {
            realContext = ImageComponentConfig.config.context
        }
        if (realContext != null && realContext is Activity && isActivityDestroyed(realContext)) {
            listener?.onFail("image load error : activity destroyed")
            return null
        }
        val normalRequest = realContext?.run {
            Glide.with(this).asGif().load(obj)
        }
        val requestBuilder: RequestBuilder<GifDrawable>? = if (config.thumbnailUrl.isNotEmpty()) {
            realContext?.run {
                val thumbnail1 = Glide.with(this)
                    .asGif()
                    .load(config.thumbnailUrl)
                Glide.with(this)
                    .asGif()
                    .load(obj)
                    .thumbnail(thumbnail1)
            }
        } else {
            normalRequest
        }
        requestBuilder?.also { requestBuilder ->
            if (obj is String) {
                callback?.let { ImageUrlRegistry.instance.register(obj, it) }
            }
            config.decodeFormat?.let {
                when (it) {
                    DecodeFormat.PREFER_RGB_565 -> requestBuilder.format(DecodeFormat.PREFER_RGB_565)
                    else -> requestBuilder.format(DecodeFormat.PREFER_ARGB_8888)
                }
            }
            requestBuilder.addListener(RequestListenerWrapper(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    listener?.onFail(e?.message ?: "")
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Applies the configured loop count before the drawable reaches the target and
                    // the listener.
                    resource?.setLoopCount(config.loopCount)
                    if (resource != null) {
                        listener?.onSuccess(resource)
                    }
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    return false // 返回false，让Glide继续更新视图
                }
            }))
        }
        return requestBuilder
    }

    /**
     * Converts a RequestConfig into Glide RequestOptions. Transformations are collected in a fixed
     * order and applied as one MultiTransformation in that order: scale, blur, grayscale, circle,
     * rounded corners, mask, the single custom transform, then the custom list. imageview is null
     * for non-view loads, so ScaleType.RESOURCE adds no scale step there.
     */
    @SuppressLint("CheckResult")
    private fun buildRequestOptions(
        imageview: View?,
        context: Context?,
        any: Any,
        config: RequestConfig
    ): RequestOptions {
        val requestOptions = RequestOptions()

        // A drawable wins over a resource id, and an id of 0 counts as unset. The error image
        // below follows the same rule.
        when {
            config.placeHolderDrawable != null -> {
                requestOptions.placeholder(config.placeHolderDrawable)
            }
            config.placeHolderResId != 0 -> {
                requestOptions.placeholder(config.placeHolderResId)
            }
        }

        when {
            config.errorDrawable != null -> {
                requestOptions.error(config.errorDrawable)
            }
            config.errorResId != 0 -> {
                requestOptions.error(config.errorResId)
            }
        }

        when {
            // An override is used only when both sizes are non-zero, so 200×0 leaves sizing to the
            // target.
            config.overrideWidth != 0 && config.overrideHeight != 0 -> {
                requestOptions.override(config.overrideWidth, config.overrideHeight)
            }
        }

        // A signature changes the cache key, so the same model can be fetched again when the
        // signature differs.
        config.signature?.let {
            requestOptions.signature(it)
        }

        // The config priority enum maps one to one onto Glide's Priority.
        requestOptions.priority(
            when (config.priority) {
                LoadPriority.LOW -> Priority.LOW
                LoadPriority.NORMAL -> Priority.NORMAL
                LoadPriority.HIGH -> Priority.HIGH
                LoadPriority.IMMEDIATE -> Priority.IMMEDIATE
            }
        )

        if (config.dontAnim) {
            requestOptions.dontAnimate()
        }

        // With onlyCache set and no network, the request is served from cache alone, and the disk
        // strategy and skipMemoryCache are left at Glide's defaults. In every other case, the
        // configured cache strategy and memory-cache flag are applied.
        if (config.onlyCache && !ImageUtils.isNetworkAvailable()) {
            requestOptions.onlyRetrieveFromCache(true)
        } else {
            requestOptions.diskCacheStrategy(
                when (config.diskCacheStrategy) {
                    DiskCache.ALL -> DiskCacheStrategy.ALL
                    DiskCache.RESOURCE -> DiskCacheStrategy.RESOURCE
                    DiskCache.NONE -> DiskCacheStrategy.NONE
                    DiskCache.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
                    DiskCache.DATA -> DiskCacheStrategy.DATA
                }
            )
            requestOptions.skipMemoryCache(config.skipMemoryCache)
        }

        val transformations = ArrayList<Transformation<Bitmap>>()

        var scaleTypeTransformation: BitmapTransformation? = null
        // RESOURCE copies the ImageView's own scale type: FIT_CENTER, FIT_START and FIT_END map to
        // FitCenter, FIT_XY maps to CenterInside, MATRIX and CENTER add nothing, and a null scale
        // type maps to CenterCrop. Config scale types not listed add no scale transformation.
        when (config.scaleType) {
            ScaleType.RESOURCE -> if (imageview is ImageView) {
                when (imageview.scaleType) {
                    ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END -> {
                        scaleTypeTransformation = FitCenter()
                    }
                    ImageView.ScaleType.CENTER_CROP -> {
                        scaleTypeTransformation = CenterCrop()
                    }
                    ImageView.ScaleType.CENTER_INSIDE -> {
                        scaleTypeTransformation = CenterInside()
                    }
                    ImageView.ScaleType.FIT_XY -> {
                        scaleTypeTransformation = CenterInside()
                    }
                    ImageView.ScaleType.MATRIX, ImageView.ScaleType.CENTER -> Unit

                    null -> {
                        scaleTypeTransformation = CenterCrop()
                    }
                }
            }
            ScaleType.CENTER_CROP -> {
                scaleTypeTransformation = CenterCrop()
            }
            ScaleType.FIT_CENTER -> {
                scaleTypeTransformation = FitCenter()
            }
            ScaleType.CENTER_INSIDE -> {
                scaleTypeTransformation = CenterInside()
            }
            else -> Unit
        }
        // For WebP, the scale transformation is also registered as an optional WebpDrawable
        // transformation, so animated WebP frames are scaled too. Only the scale step is wrapped
        // this way, not the transformations that follow.
        if (((config.loadType == LoadType.WEP) || any.isWebpPath) && scaleTypeTransformation != null) {
            requestOptions.optionalTransform(
                WebpDrawable::class.java,
                WebpDrawableTransformation(scaleTypeTransformation)
            )
        }
        if (scaleTypeTransformation != null) {
            transformations.add(scaleTypeTransformation)
        }

        // Blur needs a context, so it is skipped when context is null.
        if (config.blur && context != null) {
            transformations.add(
                BlurTransformation(
                    context,
                    config.blurRadius
                )
            )
        }

        if (config.grayScale) {
            transformations.add(GrayscaleTransformation())
        }

        // A circle with a border and padding gets a double border, a border alone gives a bordered
        // circle, and no border gives a plain circle crop.
        if (config.circleCrop) {
            if (config.borderWidth > 0) {
                if (config.paddingWidth > 0) {
                    transformations.add(
                        DoubleBorderCircleTransformation(
                            config.borderWidth.toFloat(),
                            config.borderColor,
                            config.paddingWidth.toFloat(),
                            config.paddingColor
                        )
                    )
                } else {
                    transformations.add(
                        CircleBorderTransformation(
                            config.borderWidth.toFloat(),
                            config.borderColor
                        )
                    )
                }
            } else {
                transformations.add(CircleCropTransformation())
            }
        }

        // Per-corner radii are passed in the order topLeft, topRight, bottomRight, bottomLeft, and
        // any positive corner takes precedence over roundRadius. With roundedCorners set but every
        // radius at zero, no transformation is added.
        if (config.roundedCorners) {
            // 如果设置了单独的四角圆角半径，使用个性化圆角
            if (config.topLeftRadius > 0 || config.topRightRadius > 0 ||
                config.bottomLeftRadius > 0 || config.bottomRightRadius > 0
            ) {
                transformations.add(
                    RoundedCornersTransform(
                        config.topLeftRadius.toFloat(),
                        config.topRightRadius.toFloat(),
                        config.bottomRightRadius.toFloat(),
                        config.bottomLeftRadius.toFloat()
                    )
                )
            } else if (config.roundRadius > 0) {
                // A border width switches the uniform rounded rectangle to the bordered variant,
                // which uses the same border color as the circle case.
                if (config.borderWidth > 0) {
                    transformations.add(
                        RoundedBorderTransformation(
                            config.roundRadius.toFloat(),
                            config.borderWidth.toFloat(),
                            config.borderColor
                        )
                    )
                } else {
                    transformations.add(
                        RoundedRectTransform(
                            config.roundRadius.toFloat(),
                        )
                    )
                }
            }
        }

        // A mask color is used before a mask drawable, and a color of 0 counts as unset, so a
        // fully transparent color never selects the color fill.
        if (config.coverMask) {
            if (config.maskColor != 0) {
                transformations.add(
                    ColorFillTransformation(
                        config.maskColor
                    )
                )
            } else if (config.maskDrawable != null) {
                transformations.add(
                    DrawableOverlayTransformation(
                        config.maskDrawable,
                        config.maskPorterDuffMode
                    )
                )
            }
        }

        // Custom transformations are appended after all built-in ones, so they run on the already
        // cropped, blurred or masked bitmap.
        config.transform?.let {
            transformations.add(it)
        }

        config.multiTransformation?.takeIf { it.isNotEmpty() }?.let {
            transformations.addAll(it)
        }

        // If nothing was collected, no transform is set and the options carry only the settings
        // above.
        if (transformations.isNotEmpty()) requestOptions.transform(
            MultiTransformation(
                transformations
            )
        )

        return requestOptions
    }

    /**
     * Same flow as setupBitmapRequest, with a PictureDrawable builder from the asPictureDrawable
     * extension. On success, the target's view is switched to a software layer before the listener
     * is told.
     */
    @SuppressLint("CheckResult")
    private fun setupSVGRequest(
        context: Context,
        obj: Any,
        config: RequestConfig,
        listener: ImageLoadListener?,
        callback: ImageCallback?
    ): RequestBuilder<PictureDrawable>? {
        var realContext: Context? = unwrapContext(context)
        if (realContext == null) {
            realContext = ImageComponentConfig.config.context
        }
        if (realContext != null && realContext is Activity && isActivityDestroyed(realContext)) {
            listener?.onFail("image load error : activity destroyed")
            return null
        }
        val normalRequest = realContext?.run {
            Glide.with(this).asPictureDrawable().load(obj)
        }
        val requestBuilder: RequestBuilder<PictureDrawable>? = if (config.thumbnailUrl.isNotEmpty()) {
            realContext?.run {
                val thumbnail1 = Glide.with(this)
                    .asPictureDrawable()
                    .load(config.thumbnailUrl)
                Glide.with(this)
                    .asPictureDrawable()
                    .load(obj)
                    .thumbnail(thumbnail1)
            }
        } else {
            normalRequest
        }
        requestBuilder?.also { requestBuilder ->
            if (obj is String) {
                callback?.let { ImageUrlRegistry.instance.register(obj, it) }
            }
            config.decodeFormat?.let {
                when (it) {
                    DecodeFormat.PREFER_RGB_565 -> requestBuilder.format(DecodeFormat.PREFER_RGB_565)
                    else -> requestBuilder.format(DecodeFormat.PREFER_ARGB_8888)
                }
            }
            requestBuilder.addListener(RequestListenerWrapper(object : RequestListener<PictureDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<PictureDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    listener?.onFail(e?.message ?: "")
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: PictureDrawable,
                    model: Any,
                    target: Target<PictureDrawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    (target as ImageViewTarget<*>).view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    if (resource != null) {
                        listener?.onSuccess(resource)
                    }
                    if (obj is String) {
                        ImageUrlRegistry.instance.unregister(obj)
                    }
                    return false
                }
            }))
        }
        return requestBuilder
    }

    /**
     * isDestroyed exists from API 17 on. Below that, every activity is treated as alive.
     */
    private fun isActivityDestroyed(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.isDestroyed
        } else false
    }

    /**
     * Strips ContextWrapper layers until an Application or Activity is reached. A
     * ContextThemeWrapper around an Activity yields the Activity, and a Context that is not a
     * wrapper is returned as it is. Null input leaves the loop at once and returns null.
     */
    private fun unwrapContext(context: Context?): Context? {
        var result = context
        while (result !is Application && result !is Activity && result !is FragmentActivity) {
            if (result is ContextWrapper) {
                result = result.baseContext
            } else {
                break
            }
        }
        return result
    }

    /**
     * The null model check and the destroyed-activity guard run on the caller's thread. The
     * blocking Glide call is then moved to the configured executor, or to a new thread when none
     * is configured.
     */
    @SuppressLint("CheckResult")
    fun loadBitmapAsync(context: Context, any: Any?, listener: BitmapLoadCallback?, config: RequestConfig) {
        if (any == null) {
            listener?.onFail("image load error : imageUrl is null")
            return
        }
        // run is inline, so the return inside it leaves loadBitmapAsync itself.
        run {
            val rawContext = unwrapContext(context)
            if (rawContext is Activity && isActivityDestroyed(rawContext)) {
                listener?.onFail("image load error : activity destroyed")
                return
            }
        }
        val executor: Executor? = ImageComponentConfig.config.executor
        if (executor != null) {
            executor.execute { loadBitmapInBackground(context, any, listener, config) }
        } else {
            Thread { loadBitmapInBackground(context, any, listener, config) }.start()
        }
    }

    /**
     * Runs on a worker thread and blocks on the future. Any exception is reduced to a generic
     * failure posted to the main thread, and the exception detail is dropped.
     */
    private fun loadBitmapInBackground(
        context: Context,
        any: Any,
        listener: BitmapLoadCallback?,
        config: RequestConfig
    ) {
        try {
            val requestBuilder: RequestBuilder<Bitmap> = Glide.with(context)
                .asBitmap()
                .load(any)
                .apply(buildRequestOptions(null, context, any, config))
            // Both sizes must be positive here; without them, submit() asks for the original size.
            val future: Future<Bitmap> = if (config.overrideWidth > 0 && config.overrideHeight > 0) {
                requestBuilder.submit(config.overrideWidth, config.overrideHeight)
            } else {
                requestBuilder.submit()
            }
            val bitmap = future.get()
            mMainHandler.post { listener?.onSuccess(bitmap) }
        } catch (e: Exception) {
            mMainHandler.post { notifyBitmapFailure(listener) }
        }
    }

    /**
     * Called through the main handler, so the listener sees the failure on the UI thread.
     */
    private fun notifyBitmapFailure(listener: BitmapLoadCallback?) {
        listener?.onFail("image load error")
    }

    /**
     * Blocks the calling thread until the bitmap is ready. Glide rejects get() on the main thread,
     * and that exception, like any other, is caught and yields null. A timeout of 0 waits without
     * limit, and timeout 500 with the default unit waits at most half a second before returning
     * null.
     */
    fun loadBitmapBlocking(
        context: Context?,
        any: Any?,
        timeout: Long = 0L,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        config: RequestConfig
    ): Bitmap? {
        if (context == null || any == null) return null
        val rawContext = unwrapContext(context)
        if (rawContext is Activity && isActivityDestroyed(rawContext)) return null
        return try {
            val requestBuilder: RequestBuilder<Bitmap> = Glide.with(context)
                .asBitmap()
                .load(any)
                .apply(buildRequestOptions(null, context, any, config))
            val future: Future<Bitmap> = if (config.overrideWidth > 0 && config.overrideHeight > 0) {
                requestBuilder.submit(config.overrideWidth, config.overrideHeight)
            } else {
                requestBuilder.submit()
            }
            if (timeout > 0L) future.get(timeout, unit) else future.get()
        } catch (e: Exception) {
            // Only the message is logged, and an exception with a null message is not logged at
            // all.
            e.message?.let { ComponentLogs.Logger.getLogger()?.error(it) }
            null
        }
    }

    /**
     * Chooses a builder by model type: a GIF path or GIF load type goes to the GIF builder, an SVG
     * path or SVG load type to the picture builder, and everything else to the drawable builder.
     * Options are applied to a clone of the builder, and a load starts only when the view is an
     * ImageView.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun loadImageInto(
        view: View?,
        any: Any?,
        listener: ImageLoadListener? = null,
        callback: ImageCallback?,
        config: RequestConfig
    ) {
        if (view == null || any == null) {
            listener?.onFail("image load error : context is null")
            return
        }
        when {
            any.isGifPath || config.loadType == LoadType.GIF -> {
                val requestBuilder = setupGifRequest(
                    view.context,
                    any,
                    config,
                    listener,
                    callback
                )
                if (view is ImageView && requestBuilder != null)
                    requestBuilder.clone().apply(buildRequestOptions(view, view.context, any, config)).into(view)
            }

            any.isSvgPath || config.loadType == LoadType.SVG -> {
                val requestBuilder = setupSVGRequest(
                    view.context,
                    any,
                    config,
                    listener,
                    callback
                )
                if (view is ImageView && requestBuilder != null)
                    requestBuilder.clone().apply(buildRequestOptions(view, view.context, any, config)).into(view)
            }

            else -> {
                val requestBuilder = setupBitmapRequest(
                    view.context,
                    any,
                    config,
                    listener,
                    callback,
                    false
                )
                if (view is ImageView && requestBuilder != null)
                    requestBuilder.clone().apply(buildRequestOptions(view, view.context, any, config)).into(view)
            }
        }
    }

    /**
     * Uses the drawable builder with updateTarget true, so listeners see the result but no view is
     * involved. The size passed to preload() follows the same both-positive rule as the bitmap
     * loads.
     */
    fun preloadImage(
        context: Context,
        any: Any,
        config: RequestConfig,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        run {
            val rawContext = unwrapContext(context)
            if (rawContext is Activity && isActivityDestroyed(rawContext)) {
                listener?.onFail("image load error : activity destroyed")
                return
            }
        }
        // setupBitmapRequest repeats the destroyed-activity check and returns null in that case,
        // so no preload starts.
        val builder = setupBitmapRequest(context, any, config, listener, callback, true)
        if (builder != null) {
            builder.apply(buildRequestOptions(null, context, any, config))
            if (config.overrideWidth > 0 && config.overrideHeight > 0) {
                builder.preload(config.overrideWidth, config.overrideHeight)
            } else {
                builder.preload()
            }
        }
    }

    /**
     * A lighter preload for a URL, with no thumbnail, no callback registration and no
     * ImageLoadListener. A given RequestListener is set with listener(), not added, and the decode
     * format is applied after the options.
     */
    @SuppressLint("CheckResult")
    fun preloadUrl(context: Context, url: String, config: RequestConfig, listener: RequestListener<Drawable>? = null) {
        val realContext = unwrapContext(context)
        if (realContext is Activity && isActivityDestroyed(realContext)) return
        val builder = Glide.with(context).asDrawable().load(url)
        builder.apply(buildRequestOptions(null, context, url, config))
        if (listener != null) builder.listener(RequestListenerWrapper(listener))
        config.decodeFormat?.let {
            when (it) {
                DecodeFormat.PREFER_RGB_565 -> builder.format(DecodeFormat.PREFER_RGB_565)
                else -> builder.format(DecodeFormat.PREFER_ARGB_8888)
            }
        }
        if (config.overrideWidth > 0 && config.overrideHeight > 0) {
            builder.preload(config.overrideWidth, config.overrideHeight)
        } else {
            builder.preload()
        }
    }

    /**
     * Checks the model, the activity state and, when the utility treats filePathDir as a cache
     * path, the write-storage permission. onStart is called on the caller's thread before the
     * blocking download is scheduled on the executor or a new thread.
     */
    @SuppressLint("CheckResult")
    fun downloadImageToFile(
        context: Context,
        any: Any?,
        filePathDir: String,
        fileName: String,
        notifyScan: Boolean,
        listener: DownloadListener?
    ) {
        if (any == null) {
            listener?.onFail("image load error : imageUrl is null")
            return
        }
        val rawContext = unwrapContext(context)
        if (rawContext is Activity && isActivityDestroyed(rawContext)) {
            listener?.onFail("image load error : activity destroyed")
            return
        }

        if (ImageUtils.isCachePath(filePathDir)) {
            if (!ImageUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                listener?.onFail("not write permission")
                return
            }
        }
        listener?.onStart()
        val executor: Executor? = ImageComponentConfig.config.executor
        if (executor != null) {
            executor.execute { downloadAndSave(context, any, filePathDir, fileName, notifyScan, listener) }
        } else {
            Thread { downloadAndSave(context, any, filePathDir, fileName, notifyScan, listener) }.start()
        }
    }
}
