/*
 * Exposes image loading to Kotlin and Java through one singleton whose @JvmStatic and
 * @JvmOverloads entry points give Java callers static methods with overloads for the default
 * arguments. Display, preload, bitmap and save calls build a new ZYInternalImageLoader on each
 * call and forward their arguments, sometimes reordered, so the object holds no state between
 * calls. Pause, resume, clear and cache calls go straight to Glide and do nothing when given a
 * null context or view. Some entry points check for a null context first and report failure to
 * their listener, while others pass nullable values through. clearCacheFile must be called off the
 * main thread.
 */
package com.torbedor.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.util.Util
import com.torbedor.imageloader.annotations.Px
import com.torbedor.imageloader.config.RequestOptionsConfig.RequestConfig
import com.torbedor.imageloader.internal.ZYInternalImageLoader
import com.torbedor.imageloader.strategy.BitmapLoadCallback
import com.torbedor.imageloader.strategy.DownloadListener
import com.torbedor.imageloader.strategy.ImageLoadListener
import device.util.ifBothNotNull
import callback.ImageCallback
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * 图片加载类
 */
object ZYImageLoader {

    @JvmOverloads
    @JvmStatic
    fun displayRoundImage(
        view: View?,
        source: Any?,
        @Px width: Int = 0,
        @ColorInt border: Int = 0,
        @Px padding: Int = 0,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // The arguments are forwarded in their declared order, so width, border and padding reach
        // loadRoundImage unchanged.
        ZYInternalImageLoader().loadRoundImage(view, source, width, border, padding, placeholder, error, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun displayCircleImageWithBorder(
        view: View?,
        source: Any?,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0,
        @ColorInt color: Int = 0,
        @Px width: Int = 0,
        @Px borderWidth: Int,
        @ColorInt borderColor: Int,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // The public order (placeholder, error, color, width, borderWidth, borderColor) differs
        // from the internal order (color, width, borderWidth, borderColor, placeholder, error), so
        // any edit must remap by meaning, not position. borderWidth and borderColor have no
        // defaults, so Kotlin callers either pass every earlier argument or name them.
        ZYInternalImageLoader().loadCircleCropWithPadding(view, source, color, width, borderWidth, borderColor, placeholder, error, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun loadGifExisted(
        context: Context?,
        imageView: ImageView?,
        source: Any?,
        listener: ImageLoadListener? = null
    ) {
        // Unlike the display methods, this one takes the context separately from the ImageView and
        // forwards both.
        ZYInternalImageLoader().loadGifInto(context, imageView, source, listener)
    }

    @JvmOverloads
    @JvmStatic
    fun displayImage(
        view: View?,
        source: Any?,
        width: Int = -1,
        @DrawableRes placeHolder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null
    ) {
        // The single width is passed as both width and height, so displayImage(view, url, 200)
        // asks for a 200 by 200 load, and the default -1 reaches both unchanged. No ImageCallback
        // is offered here, so null is passed.
        ZYInternalImageLoader().loadImageSized(view, source, placeHolder, error, width, width, listener, null)
    }

    @JvmOverloads
    @JvmStatic
    fun displayPaddingImage(
        view: View?,
        source: Any?,
        @Px left: Int = 0,
        @Px top: Int = 0,
        @Px right: Int = 0,
        @Px bottom: Int = 0,
        @DrawableRes placeHolder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        ZYInternalImageLoader().loadRoundImageDetail(view, source, left, top, right, bottom, placeHolder, error, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun displayGrayImage(
        view: View?,
        source: Any?,
        @DrawableRes placeHolder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        ZYInternalImageLoader().loadGray(view, source, placeHolder, error, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun displayWebpImage(
        view: View?,
        source: Any?,
        size: Int = -1,
        @DrawableRes placeHolder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null
    ) {
        ZYInternalImageLoader().loadWebp(view, source, size, placeHolder, error, listener)
    }

    /**
     * Pauses the requests of the RequestManager that Glide picks for this context; call resume
     * with the same context to restart them.
     */
    @JvmStatic
    fun pause(context: Context?) {
        if (context != null) {
            Glide.with(context).pauseRequests()
        }
    }

    @JvmStatic
    fun clearImage(imageView: ImageView?) {
        if (imageView != null) {
            // Glide cancels any pending load for this view and releases the resources it holds for
            // it.
            Glide.with(imageView.context).clear(imageView)
        }
    }

    @JvmStatic
    fun clearDiskCache(context: Context?) {
        if (context != null) {
            // Glide requires a background thread for clearing the disk cache, so callers must not
            // run this on the main thread.
            Glide.get(context).clearDiskCache()
        }
    }

    @JvmStatic
    fun clearCacheFile(context: Context?, url: String?): Boolean {
        if (context != null && url != null) {
            // This sits outside the try, so on the main thread the assertion's exception reaches
            // the caller instead of becoming false.
            Util.assertBackgroundThread()
            try {
                // 按 Glide 磁盘缓存的方式计算缓存 key
                val key: Key = GlideUrl(url)
                // The SHA-256 digest is written as a 64-character hex string, which is the entry
                // name looked up in the cache directory.
                val messageDigest = MessageDigest.getInstance("SHA-256")
                key.updateDiskCacheKey(messageDigest)
                val safeKey = Util.sha256BytesToHex(messageDigest.digest())

                val photoCacheDir = Glide.getPhotoCacheDir(context)
                // Opened with appVersion 1, one value per entry and a maximum size of 262,144,000
                // bytes (250 × 1024 × 1024), and the L suffix keeps the product a Long.
                val diskLruCache = DiskLruCache.open(photoCacheDir, 1, 1, 250 * 1024 * 1024L)
                // The cache is closed in finally even when get throws; get returns null when there
                // is no entry for the key, and the returned value is still read after the close.
                val value = try { diskLruCache.get(safeKey) } finally { diskLruCache.close() }
                if (value != null) {
                    // With one value per entry, index 0 is the only file an entry has.
                    val cacheFile = value.getFile(0)
                    if (cacheFile.exists()) {
                        "del cacheFile -> ${cacheFile.name}"
                        // Returns the result of File.delete, so true only when the file was
                        // actually removed.
                        return cacheFile.delete()
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as an IOException from opening the cache, is printed and the
                // method then returns false.
                e.printStackTrace()
            }
        }
        // Reached for a null context or url, a missing entry, a missing file, or a caught
        // exception.
        return false
    }

    @JvmStatic
    fun clearMemoryCache(context: Context?) {
        if (context != null) {
            // Glide requires the main thread for clearing memory, the reverse of clearDiskCache.
            Glide.get(context).clearMemory()
        }
    }

    @JvmOverloads
    @JvmStatic
    fun displayImageWithSize(
        view: View?,
        source: Any?,
        @DrawableRes placeHolder: Int = 0,
        @DrawableRes error: Int = 0,
        width: Int = 0,
        height: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // Width and height are forwarded independently here, both defaulting to 0, unlike
        // displayImage, which uses one value for both.
        ZYInternalImageLoader().loadImageSized(view, source, placeHolder, error, width, height, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun preloadCircleImage(
        context: Context?,
        url: String?,
        defaultImage: Int = 0,
        errorImage: Int = 0,
        width: Int = 0,
        height: Int = 0,
        requestListener: RequestListener<Drawable>? = null
    ) {
        // The internal call receives the context and url as the lambda's safeContext and safeUrl
        // parameters.
        ifBothNotNull(context, url) { safeContext, safeUrl ->
            ZYInternalImageLoader().preloadCircleImage(safeContext, safeUrl, defaultImage, errorImage, width, height, requestListener)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun getBitmap(
        context: Context?,
        source: Any?,
        timeout: Long = 0,
        timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
        config: RequestConfig? = null
    ): Bitmap? {
        if (context == null) return null
        // A null context returns null without creating the internal loader. The timeout defaults
        // to 0 milliseconds and is forwarded as given.
        return ZYInternalImageLoader().getBitmap(context, source, timeout, timeUnit!!, config)
    }

    @JvmOverloads
    @JvmStatic
    fun displayImageByConfig(
        view: View?,
        source: Any?,
        config: RequestConfig?,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        ZYInternalImageLoader().loadImageWithConfig(view, source, config, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun loadWithOption(
        context: Context?,
        source: Any?,
        config: RequestConfig? = null,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // A null context and a null source both send the same message to the listener and return.
        // The callback is not called on this path.
        if (context == null || source == null) {
            listener?.onFail("image load error : context is null")
            return
        }
        ZYInternalImageLoader().preloadImage(context, source, config, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun loadWithCallback(
        context: Context?,
        source: Any?,
        loadCallback: BitmapLoadCallback?,
        config: RequestConfig? = null
    ) {
        // Only the context is checked here; a null source is passed on to
        // preloadImageWithStrategy.
        if (context == null) {
            loadCallback?.onFail("image load error : context is null")
            return
        }
        ZYInternalImageLoader().preloadImageWithStrategy(context, source, loadCallback, config)
    }

    @JvmOverloads
    @JvmStatic
    fun preloadImage(
        context: Context?,
        url: String?,
        config: RequestConfig?,
        requestListener: RequestListener<Drawable>? = null,
        transformation: Transformation<Bitmap>? = null
    ) {
        // The transformation, which may be null, is handed on with the config and listener.
        ifBothNotNull(context, url) { safeContext, safeUrl ->
            ZYInternalImageLoader().preloadImageTransformed(safeContext, safeUrl, config, requestListener, transformation)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun displayImageWithBgColor(
        imageView: View?,
        source: Any?,
        @ColorInt bgColor: Int = 0,
        @DrawableRes placeholderResId: Int = 0,
        @DrawableRes errorResId: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // bgColor is forwarded as loadMaskColor's colour argument, with the default 0 passed as
        // is.
        ZYInternalImageLoader().loadMaskColor(imageView, source, bgColor, placeholderResId, errorResId, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun displayBlurredImage(
        imageView: View?,
        source: Any?,
        @IntRange(from = 0, to = 25) radius: Int = 25,
        @DrawableRes placeholderResId: Int = 0,
        @DrawableRes errorResId: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // The 0 to 25 range on radius is a lint annotation and is not checked at runtime, so any
        // Int reaches loadBlur.
        ZYInternalImageLoader().loadBlur(imageView, source, radius, placeholderResId, errorResId, listener, callback)
    }

    @JvmOverloads
    @JvmStatic
    fun preloadRoundImage(
        context: Context?,
        url: String?,
        radius: Int = 0,
        defaultImage: Int = 0,
        errorImage: Int = 0,
        width: Int = 0,
        height: Int = 0,
        requestListener: RequestListener<Drawable>? = null
    ) {
        ifBothNotNull(context, url) { safeContext, safeUrl ->
            ZYInternalImageLoader().preloadRoundImage(safeContext, safeUrl, radius, defaultImage, errorImage, width, height, requestListener)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun displayImageWithColorFilter(
        view: View?,
        source: Any?,
        drawable: Drawable? = null,
        mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // The defaults are forwarded unchanged: a null drawable and PorterDuff.Mode.SRC_IN.
        ZYInternalImageLoader().loadMaskDrawable(view, source, drawable, mode, placeholder, error, listener, callback)
    }

    @JvmStatic
    fun resume(context: Context?) {
        if (context != null) {
            Glide.with(context).resumeRequests()
        }
    }

    @JvmStatic
    fun saveBitmapFile(
        context: Context?,
        source: Any?,
        fileDirPath: String = "",
        fileName: String = "",
        overwrite: Boolean = false,
        downloadListener: DownloadListener?
    ) {
        // A null context reports failure to the listener and stops before any save is tried; a
        // null source is not checked here.
        if (context == null) {
            downloadListener?.onFail("image load error : context is null")
            return
        }
        ZYInternalImageLoader().saveBitmap(context, source, fileDirPath, fileName, overwrite, downloadListener)
    }

    @JvmOverloads
    @JvmStatic
    fun displayCircleImage(
        view: View?,
        source: Any?,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0,
        @ColorInt color: Int = 0,
        @Px width: Int = 0,
        listener: ImageLoadListener? = null,
        callback: ImageCallback? = null
    ) {
        // The internal loader takes color and width before placeholder and error, which is the
        // reverse of the public order.
        ZYInternalImageLoader().loadCircleCrop(view, source, color, width, placeholder, error, listener, callback)
    }
}
