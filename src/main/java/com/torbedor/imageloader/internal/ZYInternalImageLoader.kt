/*
 * Builds an image request for each effect (size, rounding, gray, blur, mask, circle crop, animated
 * formats) and passes it to ZYImageStrategy, which does the actual loading. Each view-based method
 * starts from getDefaultRequestConfig, which copies RequestOptionsConfig.defaultConfig with the
 * memory cache used, onlyCache off, automatic disk caching and high priority. It then resolves the
 * placeholder and error resource ids, sets the fields for its effect, and calls loadImageInto. The
 * preload, bitmap and download methods take an optional config and use the default when it is
 * null. loadGifInto is the one method that calls Glide directly.
 */
package com.torbedor.imageloader.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torbedor.imageloader.config.RequestOptionsConfig
import com.torbedor.imageloader.strategy.BitmapLoadCallback
import com.torbedor.imageloader.strategy.DownloadListener
import com.torbedor.imageloader.strategy.ImageLoadListener
import com.torbedor.imageloader.strategy.ZYImageStrategy

import callback.ImageCallback

import java.util.concurrent.TimeUnit

/**
 * 内部实现类 - 通过 ZYImageStrategy 实现 ImageLoader 接口
 */
class ZYInternalImageLoader : ImageLoader {
    
    // ==================== 基础图片加载接口实现 ====================
    
    override fun loadImageSized(
        view: View?,
        model: Any?,
        placeHolderRes: Int,
        errorRes: Int,
        width: Int,
        height: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        // A new config is built on every call, so the fields set below apply to this request only.
        // A resource id of 0 means "none" and the drawable field is left as the default supplies
        // it. With a null view, the safe calls leave the drawable null.
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // Width and height are passed on unchecked. Whatever ZYImageStrategy does with them
        // decides the decoded size.
        config.overrideHeight = height
        config.overrideWidth = width
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }
    
    /**
     * Sets rounding plus an optional border on the same request. How roundRadius and the border
     * combine is decided by ZYImageStrategy, not here.
     */
    override fun loadRoundImage(
        view: View?,
        model: Any?,
        radius: Int,
        borderColor: Int,
        borderWidth: Int,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // One radius for all corners; loadRoundImageDetail sets each corner.
        config.roundedCorners = true
        config.roundRadius = radius
        // The border fields go into the same config as the rounding, so one request carries both
        // effects.
        config.borderColor = borderColor
        config.borderWidth = borderWidth
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }
    
    /**
     * The listener is named requestListener here but fills the same ImageLoadListener slot as
     * callback in the other methods.
     */
    override fun loadGray(
        view: View?,
        model: Any?,
        placeHolderRes: Int,
        errorRes: Int,
        requestListener: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // Only the grayscale flag is added. Size, rounding and the other effects keep the values
        // from getDefaultRequestConfig.
        config.grayScale = true
        ZYImageStrategy.loadImageInto(view, model, requestListener, imageCallback, config)
    }
    
    // ==================== 策略/配置相关接口实现 ====================
    
    override fun getDefaultRequestConfig(): RequestOptionsConfig.RequestConfig {
        // 复制全局默认配置，并覆盖缓存与优先级相关设置
        return RequestOptionsConfig.defaultConfig.copy(
            skipMemoryCache = false,
            onlyCache = false,
            diskCacheStrategy = RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC,
            priority = RequestOptionsConfig.RequestConfig.LoadPriority.HIGH
        )
    }
    
    /**
     * A non-null requestConfig is used exactly as given. Nothing is added to it, so a caller who
     * wants placeholders, cache or priority settings must put them in the config.
     */
    override fun loadImageWithConfig(
        view: View?,
        model: Any?,
        requestConfig: RequestOptionsConfig.RequestConfig?,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        // A null config falls back to the default copy, which has no effect flags set by this
        // class.
        val config = requestConfig ?: getDefaultRequestConfig()
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }
    
    /**
     * The argument order for ZYImageStrategy.preloadImage differs from loadImageInto: the config
     * comes before the two callbacks.
     */
    override fun preloadImage(
        context: Context,
        any: Any,
        requestConfig: RequestOptionsConfig.RequestConfig?,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = requestConfig ?: getDefaultRequestConfig()
        ZYImageStrategy.preloadImage(context, any, config, callback, imageCallback)
    }
    
    /**
     * The result arrives through the BitmapLoadCallback given to loadBitmapAsync, not through an
     * ImageLoadListener. There is no view involved.
     */
    override fun preloadImageWithStrategy(
        context: Context,
        model: Any?,
        callback: BitmapLoadCallback?,
        requestConfig: RequestOptionsConfig.RequestConfig?
    ) {
        val config = requestConfig ?: getDefaultRequestConfig()
        ZYImageStrategy.loadBitmapAsync(context, model, callback, config)
    }
    
    // ==================== 缓存和文件操作接口实现 ====================
    
    override fun saveBitmap(
        context: Context,
        url: Any?,
        dir: String,
        fileName: String,
        checkCache: Boolean,
        callback: DownloadListener?
    ) {
        // Everything is forwarded unchanged. This includes checkCache, and url can be any model
        // object, not only a string.
        ZYImageStrategy.downloadImageToFile(context, url, dir, fileName, checkCache, callback)
    }
    
    /**
     * Returns whatever loadBitmapBlocking yields for the given timeout and unit, and that result
     * can be null. The timeout is forwarded as is, with no check here.
     */
    override fun getBitmap(
        context: Context,
        model: Any?,
        timeout: Long,
        unit: TimeUnit,
        requestConfig: RequestOptionsConfig.RequestConfig?
    ): Bitmap? {
        val config = requestConfig ?: getDefaultRequestConfig()
        return ZYImageStrategy.loadBitmapBlocking(context, model, timeout, unit, config)
    }

    override fun loadBlur(
        view: View?,
        model: Any?,
        blurRadius: Int,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        config.blur = true
        // The Int radius is widened to Float for the config, for example 25 becomes 25.0f.
        config.blurRadius = blurRadius.toFloat()
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    /**
     * Goes straight to Glide as a GIF request without a RequestConfig. No placeholder, error
     * drawable, cache or priority settings from this class apply.
     */
    override fun loadGifInto(context: Context?, view: ImageView?, model: Any?, requestListener: ImageLoadListener?) {
        // With a null view or context the method returns quietly and the listener is never called.
        if(view == null || context == null){
            return
        }
        
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).asGif()
            .load(model)
            .addListener(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                   // onFail is reached only when both the exception and its message are non-null.
                   // A failure without a message reaches no callback.
                   if(requestListener != null && e != null){
                       val message = e.message
                       if (message != null) {
                           requestListener.onFail(message)
                       }
                   }
                    // Returning false lets Glide carry on with its normal failure handling instead
                    // of treating the event as consumed.
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any,
                    target: Target<GifDrawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // The listener receives the GifDrawable itself. The check only does real work
                    // for a null requestListener.
                    if (requestListener != null && resource != null) {
                        requestListener.onSuccess(resource)
                    }
                    // Returning false lets Glide still set the GifDrawable into the view after the
                    // listener has run.
                    return false
                }
            }).into(view)

    }

    override fun loadMaskColor(
        view: View?,
        model: Any?,
        maskColor: Int,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // The mask is given as a plain color here. loadMaskDrawable sets a drawable and a blend
        // mode instead.
        config.coverMask = true
        config.maskColor = maskColor
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    override fun loadMaskDrawable(
        view: View?,
        model: Any?,
        maskDrawable: Drawable?,
        mode: PorterDuff.Mode,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // The drawable mask is paired with its PorterDuff mode, for example SRC_IN. How the two
        // are combined is left to ZYImageStrategy.
        config.coverMask = true
        config.maskDrawable = maskDrawable
        config.maskPorterDuffMode = mode
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    /**
     * The four Int parameters run paddingColor, paddingWidth, borderWidth, borderColor. Swapping
     * any of them still compiles, so callers must keep this order.
     */
    override fun loadCircleCropWithPadding(
        view: View?,
        model: Any?,
        paddingColor: Int,
        paddingWidth: Int,
        borderWidth: Int,
        borderColor: Int,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // A border ring, and inside it a padding ring.
        config.circleCrop = true
        config.borderColor = borderColor
        config.borderWidth = borderWidth
        // Padding width and color are set separately from the border. A width of 0 passes through
        // unchanged.
        config.paddingWidth = paddingWidth
        config.paddingColor = paddingColor
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    /**
     * Only the four per-corner radii are set. roundRadius keeps its default value from
     * getDefaultRequestConfig.
     */
    override fun loadRoundImageDetail(
        view: View?,
        model: Any?,
        topLeftRadius: Int,
        topRightRadius: Int,
        bottomLeftRadius: Int,
        bottomRightRadius: Int,
        placeHolderRes: Int,
        errorRes: Int,
        callback: ImageLoadListener?,
        imageCallback: ImageCallback?
    ) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        config.roundedCorners = true
        config.topLeftRadius = topLeftRadius
        config.topRightRadius = topRightRadius
        config.bottomLeftRadius = bottomLeftRadius
        config.bottomRightRadius = bottomRightRadius
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    /**
     * Only one ring is set here: paddingWidth and paddingColor in the config keep their default
     * values, unlike loadCircleCropWithPadding.
     */
    override fun loadCircleCrop(view: View?, model: Any?, paddingColor: Int, borderWidth: Int, placeHolderRes: Int, errorRes: Int, callback: ImageLoadListener?, imageCallback: ImageCallback?) {
        val config = getDefaultRequestConfig()
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // A circle with a ring of borderWidth in paddingColor.
        config.circleCrop = true
        config.borderColor = paddingColor
        config.borderWidth = borderWidth
        ZYImageStrategy.loadImageInto(view, model, callback, imageCallback, config)
    }

    override fun loadGif(view: View?, model: Any?, loopCount: Int, placeHolderRes: Int, errorRes: Int, callback: ImageLoadListener?) {
        val config = getDefaultRequestConfig()
        // The loop count is stored as given. Its meaning, for example for 0 or negative values, is
        // decided by ZYImageStrategy.
        config.loopCount = loopCount
        config.loadType = RequestOptionsConfig.RequestConfig.LoadType.GIF
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        // null is passed for imageCallback, so GIF loads report only through the
        // ImageLoadListener.
        ZYImageStrategy.loadImageInto(view, model, callback, null, config)
    }

    override fun loadWebp(view: View?, model: Any?, loopCount: Int, placeHolderRes: Int, errorRes: Int, callback: ImageLoadListener?) {
        val config = getDefaultRequestConfig()
        config.loopCount = loopCount
        // Same as loadGif apart from loadType WEP. This also passes no ImageCallback.
        config.loadType = RequestOptionsConfig.RequestConfig.LoadType.WEP
        if (placeHolderRes != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderRes)
        }
        if (errorRes != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorRes)
        }
        ZYImageStrategy.loadImageInto(view, model, callback, null, config)
    }

    /**
     * When requestConfig is given, transform is written onto that same object, so the caller's
     * config keeps the change. A null transformation leaves the config's existing transform in
     * place.
     */
    override fun preloadImageTransformed(context: Context, url: String, requestConfig: RequestOptionsConfig.RequestConfig?, callback: RequestListener<Drawable>?, transformation: Transformation<Bitmap>?) {
        val config = requestConfig ?: getDefaultRequestConfig()
        if (transformation != null) {
            config.transform = transformation
        }
        // Preloading here reports through Glide's RequestListener<Drawable> instead of
        // ImageLoadListener.
        ZYImageStrategy.preloadUrl(context, url, config, callback)
    }

    /**
     * Without a view, the drawables are resolved through the given context. All overrides go into
     * a single copy of the default config.
     */
    override fun preloadRoundImage(context: Context, url: String, roundRadius: Int, placeHolderRes: Int, errorRes: Int, width: Int, height: Int, callback: RequestListener<Drawable>?) {
        // A resource id of 0 gives a null drawable instead of a lookup.
        val placeholder = if (placeHolderRes != 0) context.getDrawable(placeHolderRes) else null
        val error = if (errorRes != 0) context.getDrawable(errorRes) else null

        // 创建圆角配置
        val config = getDefaultRequestConfig().copy(
            overrideWidth = width,
            overrideHeight = height,
            placeHolderDrawable = placeholder,
            errorDrawable = error,
            roundedCorners = true,  // 启用圆角功能
            roundRadius = roundRadius  // 设置圆角半径
        )

        // The radius applies to all corners. There is no per-corner preload variant.
        ZYImageStrategy.preloadUrl(context, url, config, callback)
    }

    /**
     * Like preloadRoundImage, but it sets circleCrop instead of rounded corners, and it sets no
     * border or padding rings.
     */
    override fun preloadCircleImage(
        context: Context,
        url: String,
        placeHolderRes: Int,
        errorRes: Int,
        width: Int,
        height: Int,
        callback: RequestListener<Drawable>?
    ) {
        // 获取占位符drawable
        val placeholder = if (placeHolderRes != 0) context.getDrawable(placeHolderRes) else null
        
        // 获取错误drawable
        val error = if (errorRes != 0) context.getDrawable(errorRes) else null
        
        // 创建圆形配置
        val config = getDefaultRequestConfig().copy(
            overrideWidth = width,
            overrideHeight = height,
            placeHolderDrawable = placeholder,
            errorDrawable = error,
            circleCrop = true
        )
        
        // Width and height from the copy become the override size of the preloaded image.
        ZYImageStrategy.preloadUrl(context, url, config, callback)
    }
}
