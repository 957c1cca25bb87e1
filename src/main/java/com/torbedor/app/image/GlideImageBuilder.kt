/*
 * Collects image-loading settings through setters into mutable fields, then turns them into a
 * Glide request when into, preload or fetchBitmap is called. Each of those builds a request typed
 * as Drawable or Bitmap via createRequest, nests an optional thumbnail request for thumbnailModel,
 * and applies placeholders, error images, size override and a chain of bitmap transformations in
 * applyOptions. Settings are read only when that request is built, so they must be made before the
 * final call. Results reach the caller through a wrapped listener and, for views, through a target
 * chosen by the view's type.
 */
package com.torbedor.app.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.transform.BlurTransformation
import app.transform.CircleBorderTransformation
import app.transform.CircleCropTransformation
import app.transform.ColorFillTransformation
import app.transform.DrawableOverlayTransformation
import app.transform.GrayscaleTransformation
import app.transform.RoundedBorderTransformation
import app.transform.RoundedCornersTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.torbedor.app.image.api.ImageBuilder
import com.torbedor.app.image.api.ImageLoadListener
import com.torbedor.app.image.api.ImageLoadTarget
import com.torbedor.app.image.api.ImageSource
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouteService
import java.util.concurrent.ExecutionException

@Module("image")
@Route(path = "/main/image/builder")
class GlideImageBuilder : ImageBuilder, RouteService {

    /**
     * Passed unchanged to Glide's load; fetchBitmap returns null while it is null.
     */
    private var model: Any? = null
    private var thumbnailModel: Any? = null
    /**
     * Set by setContext, or filled from the target view on the first into call so that later
     * preload or fetchBitmap calls can reuse it.
     */
    private var context: Context? = null

    // Placeholder
    private var placeholderResId: Int = 0
    /**
     * A drawable placeholder wins over placeholderResId in applyOptions; resource ids count only
     * when greater than 0.
     */
    private var placeholderDrawable: Drawable? = null
    private var errorResId: Int = 0
    private var errorDrawable: Drawable? = null

    // Size
    private var overrideWidth: Int = 0
    private var overrideHeight: Int = 0

    // Transformations
    private var circleCrop = false
    private var grayscale = false
    /**
     * 0 disables blur; a positive radius adds BlurTransformation only when a context is known.
     */
    private var blurRadius = 0f
    /**
     * 0 means no color fill, so setTintDrawable resets it to 0 and setTintColor clears
     * tintDrawable, keeping only one kind of tint active at a time.
     */
    private var tintColor = 0
    private var tintDrawable: Drawable? = null
    private var tintMode: PorterDuff.Mode? = null
    /**
     * Corner radii, all zero meaning no rounding; they are ignored when circleCrop is set, while
     * cornerTopLeft is also passed to RoundedBorderTransformation.
     */
    private var cornerTopLeft = 0
    private var cornerTopRight = 0
    private var cornerBottomRight = 0
    private var cornerBottomLeft = 0
    private var borderWidth = 0f
    private var borderColor = 0

    // Config
    private var bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888
    /**
     * Wrapped in RequestListenerWrapper and attached to the main request in applyOptions.
     */
    private var listener: ImageLoadListener? = null

    override fun addTarget(target: ImageLoadTarget) {

    }

    override fun setModel(model: Any?): GlideImageBuilder {
        this.model = model
        return this
    }

    override fun setPlaceholderResId(resId: Int): GlideImageBuilder {
        this.placeholderResId = resId
        // A positive id replaces any earlier drawable so the latest call wins; 0 or a negative id
        // leaves a set drawable in place.
        if (resId > 0) this.placeholderDrawable = null
        return this
    }

    override fun setPlaceholderDrawable(placeHolder: Drawable): GlideImageBuilder {
        this.placeholderDrawable = placeHolder
        return this
    }

    override fun setErrorResId(resId: Int): GlideImageBuilder {
        this.errorResId = resId
        // Same rule as setPlaceholderResId: a positive id drops the earlier error drawable.
        if (resId > 0) this.errorDrawable = null
        return this
    }

    override fun setErrorDrawable(errorDrawable: Drawable): GlideImageBuilder {
        this.errorDrawable = errorDrawable
        return this
    }

    override fun setSize(size: Int): GlideImageBuilder {
        // Square override, e.g. 64 gives 64 x 64.
        return setOverrideSize(size, size)
    }

    override fun setOverrideSize(width: Int, height: Int): GlideImageBuilder {
        this.overrideWidth = width
        this.overrideHeight = height
        return this
    }

    override fun setCircleCrop(flag: Boolean) {
        circleCrop = flag
    }

    override fun setBlurRadius(flag: Float) {
        this.blurRadius = flag
    }

    override fun setGrayscale(flag: Boolean) {
        this.grayscale = flag
    }

    override fun setRoundedCorners(
        topLeftSize: Int,
        topRightSize: Int,
        bottomRightSize: Int,
        bottomLeftSize: Int,
    ) {
        this.cornerTopLeft = topLeftSize
        this.cornerTopRight = topRightSize
        this.cornerBottomRight = bottomRightSize
        this.cornerBottomLeft = bottomLeftSize
    }

    override fun setBorder(width: Float, color: Int) {
        this.borderWidth = width
        this.borderColor = color
    }

    override fun setTintColor(color: Int, mode: PorterDuff.Mode) {
        this.tintColor = color
        this.tintDrawable = null
        this.tintMode = mode
    }

    override fun setTintDrawable(drawable: Drawable?, mode: PorterDuff.Mode) {
        this.tintColor = 0
        this.tintDrawable = drawable
        this.tintMode = mode
    }

    override fun setBitmapConfig(config: Bitmap.Config): GlideImageBuilder {
        this.bitmapConfig = config
        return this
    }

    override fun setListener(listener: ImageLoadListener) {
        this.listener = listener
    }

    override fun setThumbnailModel(model: Any?): GlideImageBuilder {
        this.thumbnailModel = model
        return this
    }

    override fun setContext(context: Context) {
        this.context = context
    }

    override fun into(target: View) {
        // The view's context is stored so that later preload or fetchBitmap calls on this builder
        // have one.
        val context = context ?: target.context.also { this.context = it }
        // Drawable transcode matches the Target<Drawable> returned by createTarget.
        createRequest<Drawable>(context)?.into(target.createTarget())
    }

    override fun preload() {
        createRequest<Bitmap>(context!!)?.preload()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override suspend fun fetchBitmap(): Bitmap? {
        // Without a context or a model there is nothing to load, so null is returned before any
        // request is made.
        val context = context ?: return null
        if (model == null) return null

        val request = createRequest<Bitmap>(context)
        // get waits on the calling thread until the load finishes; failures surface as
        // ExecutionException.
        return request?.submit()?.get()
    }

    /**
     * Builds the main request, nests a thumbnail request of the same transcode type when
     * thumbnailModel is set, then applies this builder's options to the main request only. Returns
     * null when TranscodeType is neither Bitmap nor Drawable.
     */
    private inline fun <reified TranscodeType> createRequest(context: Context): RequestBuilder<TranscodeType>? {
        val main = createRequestForModel<TranscodeType>(context, model)
        if (thumbnailModel != null && main != null) {
            val thumb = createRequestForModel<TranscodeType>(context, thumbnailModel)
            main.thumbnail(thumb)
        }
        return main?.applyOptions()
    }

    private inline fun <reified TranscodeType> createRequestForModel(
        context: Context,
        data: Any?,
    ): RequestBuilder<TranscodeType>? {
        // The reified type picks asBitmap or asDrawable, and each cast matches its branch; any
        // other type yields null before load is reached.
        @Suppress("UNCHECKED_CAST")
        return when (TranscodeType::class) {
            Bitmap::class -> Glide.with(context).asBitmap() as RequestBuilder<TranscodeType>
            Drawable::class -> Glide.with(context).asDrawable() as RequestBuilder<TranscodeType>
            else -> null
        }?.load(data)
    }

    @SuppressLint("CheckResult")
    fun <TranscodeType> RequestBuilder<TranscodeType>.applyOptions(): RequestBuilder<TranscodeType> {
        // RequestBuilder has getters of these names, which would shadow this builder's fields.
        val overrideWidth = this@GlideImageBuilder.overrideWidth
        val overrideHeight = this@GlideImageBuilder.overrideHeight
        val placeholderDrawable = this@GlideImageBuilder.placeholderDrawable
        // Apply Listener
        val finalListener = listener
        if (finalListener != null) {
            // Added before the options are applied, so it reports on the main request's results.
            this.addListener(RequestListenerWrapper(finalListener))
        }

        val options = RequestOptions()

        // The drawable takes priority; the resource id is used only when no drawable is set and
        // the id is positive.
        placeholderDrawable?.let { options.placeholder(it) }
            ?: if (placeholderResId > 0) options.placeholder(placeholderResId) else null

        errorDrawable?.let { options.error(it) }
            ?: if (errorResId > 0) options.error(errorResId) else null

        // Override needs both sizes; one positive and one zero leaves Glide's own sizing.
        if (overrideWidth > 0 && overrideHeight > 0) {
            options.override(overrideWidth, overrideHeight)
        }

        // MultiTransformation runs these in the order added: blur, grayscale, circle or rounded
        // shape, border, then tint last.
        val transformations = mutableListOf<Transformation<Bitmap>>()
        val context = context
        // Blur is skipped when no context has been set yet.
        if (blurRadius > 0f && context != null) {
            transformations.add(BlurTransformation(context, blurRadius))
        }
        if (grayscale) {
            transformations.add(GrayscaleTransformation())
        }
        if (circleCrop) {
            // The smaller override side becomes the square size, e.g. 200 x 120 gives 120 x 120.
            options.override(overrideWidth.coerceAtMost(overrideHeight))
            transformations.add(CircleCropTransformation())
        } else if (cornerTopLeft > 0 || cornerTopRight > 0 || cornerBottomRight > 0 || cornerBottomLeft > 0) {
            // Rounded corners apply only without circleCrop and when at least one radius is
            // positive.
            transformations.add(
                RoundedCornersTransform(
                    cornerTopLeft.toFloat(),
                    cornerTopRight.toFloat(),
                    cornerBottomRight.toFloat(),
                    cornerBottomLeft.toFloat(),
                ),
            )
        }

        if (borderWidth > 0) {
            // The border shape follows the crop: a circular border for circleCrop, otherwise a
            // rounded border given cornerTopLeft, borderWidth and borderColor.
            if (circleCrop) {
                transformations.add(CircleBorderTransformation(borderWidth, borderColor))
            } else {
                transformations.add(
                    RoundedBorderTransformation(
                        cornerTopLeft.toFloat(),
                        borderWidth,
                        borderColor,
                    ),
                )
            }
        }

        val tintDrawable = tintDrawable
        // A tint drawable wins over a tint color; without a mode it is combined using SRC_IN.
        if (tintDrawable != null) {
            transformations.add(
                DrawableOverlayTransformation(
                    tintDrawable,
                    tintMode ?: PorterDuff.Mode.SRC_IN,
                ),
            )
        } else if (tintColor != 0) {
            transformations.add(ColorFillTransformation(tintColor))
        }

        // Options get a transform only when something was collected, leaving the request
        // untransformed otherwise.
        if (transformations.isNotEmpty()) {
            options.transform(MultiTransformation(transformations))
        }

        return this.apply(options)
    }

    /**
     * Chooses how the Drawable is shown: ImageViews that also implement ImageLoadTarget get their
     * callbacks forwarded, plain ImageViews get Glide's image target, and any other view shows the
     * result as its background.
     */
    fun View.createTarget(): Target<Drawable> {
        return if (this is ImageView) {
            if (this is ImageLoadTarget) {
                DrawableTargetWrapper(this, this)
            } else {
                DrawableImageViewTarget(this)
            }
        } else {
            ViewBackgroundTarget(this)
        }
    }

    /**
     * Each override calls the superclass first, so the ImageView is updated before the
     * ImageLoadTarget hears about that load state.
     */
    class DrawableTargetWrapper(
        view: ImageView,
        private val loadTarget: ImageLoadTarget,
    ) : DrawableImageViewTarget(view) {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?,
        ) {
            super.onResourceReady(resource, transition)
            loadTarget.onLoadSuccess(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadTarget.onLoadFailed(errorDrawable)
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            loadTarget.onLoadStarted(placeholder)
        }
    }

    class RequestListenerWrapper<TranscodeType>(private val inner: ImageLoadListener) :
        RequestListener<TranscodeType> {
        /**
         * MEMORY_CACHE and REMOTE map directly; every other DataSource value is reported as DISK.
         */
        private fun toImageSource(dataSource: DataSource): ImageSource {
            return when (dataSource) {
                DataSource.MEMORY_CACHE -> ImageSource.MEMORY
                DataSource.REMOTE -> ImageSource.REMOTE
                else -> ImageSource.DISK
            }
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<TranscodeType>,
            isFirstResource: Boolean,
        ): Boolean {
            inner.onLoadFailed(model, isFirstResource, e)
            // Returning false lets Glide go on to pass the failure to the target, which can show
            // the error drawable.
            return false
        }

        override fun onResourceReady(
            resource: TranscodeType & Any,
            model: Any,
            target: Target<TranscodeType>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            inner.onLoadSuccess(model, resource, toImageSource(dataSource), isFirstResource)
            // Returning false lets Glide still hand the resource to the target.
            return false
        }
    }

    /**
     * Shows results as the view background; on clear the placeholder replaces the image, so the
     * view no longer holds the cleared resource.
     */
    class ViewBackgroundTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?,
        ) {
            view.setBackgroundDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.setBackgroundDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            view.setBackgroundDrawable(placeholder)
        }
    }
}
