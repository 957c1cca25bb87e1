/*
 * Starts image loads on an ImageView by forwarding arguments to a small set of loader calls. The
 * targets are methods on the shared ZYImageLoader object or on a new ZYInternalImageLoader
 * instance per call: circle crop with padding, round image, circle image, display, per-corner
 * round detail, gray, config, blur, mask color, circle crop and mask drawable. One base function
 * per target declares every parameter, mostly with defaults, and the many short functions below
 * call a base with a leading run of positional arguments or a few named ones, leaving the rest at
 * those defaults. The file also holds helpers: a Glide builder for PictureDrawable, a dp-to-px
 * call, a two-value null guard and suffix checks for gif, svg and webp strings.
 */
package device.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import callback.ImageCallback
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.imageloader.annotations.Px
import com.torbedor.imageloader.config.RequestOptionsConfig
import com.torbedor.imageloader.internal.ZYInternalImageLoader
import com.torbedor.imageloader.strategy.ImageLoadListener

@JvmOverloads
fun ImageView.loadWithSizeOptions(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // effect
    @ColorInt paddingColor: Int = 0,
    @Px paddingWidth: Int = 0,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int,
    // callback
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYInternalImageLoader().loadCircleCropWithPadding(
    hostView,
    model,
    paddingColor,
    paddingWidth,
    borderWidth,
    borderColor,

    placeholder,
    errorRes,
    customListener,
    imageLoadCallback
)

/**
 * Base of the loadRoundImage group. It forwards width, color and padding, then the two drawables
 * and both callbacks, in declaration order. Every parameter after model is optional, so wrappers
 * pass just a leading run of values.
 */
@JvmOverloads
fun ImageView.loadWithPxSizeOptions(
    hostView: View?,
    model: Any?,
    @Px width: Int = 0,
    @ColorInt color: Int = 0,
    @Px padding: Int = 0,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // callback
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYInternalImageLoader().loadRoundImage(
    hostView,
    model,

    width,
    color,
    padding,

    placeholder,
    errorRes,
    customListener,
    imageLoadCallback
)

/**
 * Base of the circle-image group. model is non-null here, and the call goes to the shared
 * ZYImageLoader object rather than a new instance. color and borderWidth are forwarded after the
 * two drawables.
 */
@JvmOverloads
fun ImageView.loadWithAnyAndListener(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // effect
    @ColorInt color: Int = 0,
    borderWidth: Int = 0,
    // callback
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYImageLoader.displayCircleImage(
    hostView,
    model,
    placeholder,
    errorRes,
    color,
    borderWidth,
    customListener,
    imageLoadCallback
)

/**
 * Base of the displayImage group. width defaults to -1 rather than 0, and there is no
 * ImageCallback parameter, so only a listener can observe the result. loadWithPlaceholderAndConfig
 * below has the same body.
 */
@JvmOverloads
fun ImageView.loadWithTransformConfig(
    hostView: View?,
    model: Any,
    width: Int = -1,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // callback
    customListener: ImageLoadListener? = null
) = ZYImageLoader.displayImage(
    hostView,
    model,
    width,

    placeholder,
    errorRes,

    customListener
)

/**
 * Base of the loadRoundImageDetail group. It takes one radius per corner in the order top-left,
 * top-right, bottom-left, bottom-right, each defaulting to 0.
 */
@JvmOverloads
fun ImageView.loadWithSizeBounds(
    hostView: View?,
    model: Any?,
    @Px topLeftRadius: Int = 0,
    @Px topRightRadius: Int = 0,
    @Px bottomLeftRadius: Int = 0,
    @Px bottomRightRadius: Int = 0,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // callback
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYInternalImageLoader().loadRoundImageDetail(
    hostView,
    model,

    topLeftRadius,
    topRightRadius,
    bottomLeftRadius,
    bottomRightRadius,

    placeholder,
    errorRes,
    customListener,
    imageLoadCallback
)

/**
 * Base of the loadGray group. It takes no effect values, only the two drawables and the two
 * callbacks.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderOptions(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYInternalImageLoader().loadGray(
    hostView,
    model,
    placeholder,
    errorRes,
    customListener,
    imageLoadCallback
)

/**
 * Takes the same parameters as loadWithTransformConfig and loads the same way.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderAndConfig(
    hostView: View?,
    model: Any,
    width: Int = -1,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    // callback
    customListener: ImageLoadListener? = null
) = ZYImageLoader.displayImage(
    hostView,
    model,
    width,

    placeholder,
    errorRes,

    customListener
)

/**
 * Base of the config group. config has no default, so it must always be given, even as null.
 * Whatever a null config leads to is decided inside loadImageWithConfig.
 */
@JvmOverloads
fun ImageView.loadWithRequestConfig(
    hostView: View?,
    model: Any?,
    config: RequestOptionsConfig.RequestConfig?,
    // callback
    customListener: ImageLoadListener? = null,
    imageLoadCallback: ImageCallback? = null
) = ZYInternalImageLoader().loadImageWithConfig(
    hostView,
    model,
    config,
    customListener,
    imageLoadCallback
)

/**
 * Glide's `as` returns a builder whose loads decode into the given resource class, here
 * PictureDrawable. Backticks are needed because `as` is a Kotlin keyword. Glide can only complete
 * such a load if a decoder or transcoder producing that class is registered.
 */
fun RequestManager.asPictureDrawable(): RequestBuilder<PictureDrawable> {
    return `as`(PictureDrawable::class.java)
}

/**
 * Only reorders the arguments for DeviceUtils.dpToPx, which takes the context first. Any rounding
 * or density handling comes from that call.
 */
fun resolveDimension(dp: Int, context: Context): Int {
    return DeviceUtils.dpToPx(context, dp)
}

/**
 * Runs the block at most once, and only when both values are non-null. The block's result is
 * discarded and nothing is returned. For example, ifBothNotNull(view, url) { v, u -> ... } skips
 * the block when either argument is null.
 */
fun <T1, T2> ifBothNotNull(param1: T1?, param2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (param1 != null && param2 != null) {
        // Inside the if, both parameters are smart-cast to their non-null types, so they can be
        // passed as T1 and T2.
        bothNotNull(param1, param2)
    }
}

/**
 * True only for String receivers whose text ends in ".gif", ignoring case: "a.GIF" gives true. A
 * Uri, File or resource id gives false even if it points to a gif. The check is on the literal
 * tail, so "a.gif?w=100" gives false.
 */
val Any.isGifPath: Boolean
    get() = if (this is String) {
        // The dot is part of the suffix, so "photogif" gives false.
        endsWith(".gif", ignoreCase = true)
    } else {
        // Any non-String model lands here, whatever it refers to.
        false
    }

/**
 * Same rule as isGifPath with ".svg": "icon.Svg" gives true, and a non-String receiver gives
 * false.
 */
val Any.isSvgPath: Boolean
    get() = if (this is String) {
        // Case-insensitive literal suffix match, so a trailing query or fragment makes this false.
        endsWith(".svg", ignoreCase = true)
    } else {
        // Any non-String model is reported as not svg.
        false
    }

/**
 * Same rule with ".webp": "x.WEBP" gives true, "x.web" gives false.
 */
val Any.isWebpPath: Boolean
    get() = if (this is String) {
        // The full five-character suffix must match, ignoring case.
        endsWith(".webp", ignoreCase = true)
    } else {
        // Any non-String model is reported as not webp.
        false
    }

/**
 * 加载指定了宽高、占位图和回调的图片。
 */
@JvmOverloads
fun ImageView.loadWithSizeAndOptions(
    model: Any,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    width: Int = 0,
    height: Int = 0,
    listener: ImageLoadListener? = null,
    callback: ImageCallback? = null
) = ZYImageLoader.displayImageWithSize(
    this,
    model,
    placeholder,
    errorRes,
    width,
    height,
    listener,
    callback
)

/**
 * 加载指定了模糊半径、占位图和回调的图片。
 */
@JvmOverloads
fun ImageView.loadBlurred(
    hostView: View?,
    model: Any,
    @IntRange(from = 0, to = 25) radius: Int = 25,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    listener: ImageLoadListener? = null,
    callback: ImageCallback? = null
) = ZYImageLoader.displayBlurredImage(
    hostView,
    model,
    radius,
    placeholder,
    errorRes,
    listener,
    callback
)

/**
 * 加载指定了覆盖色、占位图和回调的图片。
 */
@JvmOverloads
fun ImageView.loadWithFallbackColor(
    hostView: View?,
    model: Any?,
    @ColorInt color: Int = 0,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    listener: ImageLoadListener? = null,
    callback: ImageCallback? = null
) = ZYInternalImageLoader().loadMaskColor(
    hostView,
    model,
    color,
    placeholder,
    errorRes,
    listener,
    callback
)

/**
 * 加载带圆角的图片，支持设置圆角半径和填充颜色。
 */
@JvmOverloads
fun ImageView.loadWithRadius(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    @ColorInt color: Int = 0,
    @Px radius: Int = 0,
    listener: ImageLoadListener? = null,
    callback: ImageCallback? = null
) = ZYInternalImageLoader().loadCircleCrop(
    hostView,
    model,
    color,
    radius,
    placeholder,
    errorRes,
    listener,
    callback
)

/**
 * 加载带效果的图片。
 */
@JvmOverloads
fun ImageView.loadWithTint(
    hostView: View?,
    model: Any?,
    drawable: Drawable? = null,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes errorRes: Int = 0,
    listener: ImageLoadListener? = null,
    callback: ImageCallback? = null
) = ZYInternalImageLoader().loadMaskDrawable(hostView, model, drawable, mode, placeholder, errorRes, listener, callback)

/**
 * Every parameter is required, and all of them are passed to loadWithSizeOptions by name. The
 * argument order here can therefore differ from the callee's without shifting values.
 * imageLoadCallback stays null.
 */
@JvmOverloads
fun ImageView.loadWithSizesAndConfig(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt paddingColor: Int,
    @Px paddingWidth: Int,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int,
    customListener: ImageLoadListener?,
) =
    loadWithSizeOptions(
        hostView,
        model = model,

        placeholder = placeholder,
        errorRes = errorRes,

        borderWidth = borderWidth,
        borderColor = borderColor,

        paddingWidth = paddingWidth,
        paddingColor = paddingColor,

        customListener = customListener,
    )

/**
 * Passes width and color positionally into loadWithPxSizeOptions. Padding and both drawables keep
 * 0, and both callbacks stay null.
 */
@JvmOverloads
fun ImageView.loadWithBorderWidth(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @ColorInt color: Int,
) =
    loadWithPxSizeOptions(hostView, model, width, color)

/**
 * Fills the first three slots of loadWithPxSizeOptions positionally in the order given. Drawables
 * and callbacks keep their defaults.
 */
@JvmOverloads
fun ImageView.loadWithBorderRadius(
    hostView: View?,
    model: Any?,
    @Px radius: Int,
    @ColorInt color: Int,
    @Px padding: Int,
) =
    loadWithPxSizeOptions(hostView, model, radius, color, padding)

/**
 * Same positional run as above plus placeholder. errorRes keeps 0 and both callbacks stay null.
 */
@JvmOverloads
fun ImageView.loadWithBorderAndPlaceholder(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @ColorInt color: Int,
    @Px padding: Int,
    @DrawableRes placeholder: Int
) = loadWithPxSizeOptions(hostView, model, width, color, padding, placeholder)

/**
 * Uses displayCircleImage with every option at its default: no drawables, color 0, borderWidth 0
 * and no callbacks.
 */
@JvmOverloads
fun ImageView.loadAny(
    hostView: View?,
    model: Any,
) = loadWithAnyAndListener(hostView, model)

/**
 * Positional run through errorRes. The listener and the ImageCallback stay null.
 */
@JvmOverloads
fun ImageView.loadWithBorderAndPlaceholders(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @ColorInt color: Int,
    @Px padding: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) = loadWithPxSizeOptions(hostView, model, width, color, padding, placeholder, errorRes)

/**
 * Only placeholder is added. errorRes, color and borderWidth keep 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholder(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int
) = loadWithAnyAndListener(hostView, model, placeholder)

/**
 * Passes everything except the ImageCallback, which stays null.
 */
@JvmOverloads
fun ImageView.loadWithBorderAndListener(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @ColorInt color: Int,
    @Px padding: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    customListener: ImageLoadListener?
) =
    loadWithPxSizeOptions(hostView, model, width, color, padding, placeholder, errorRes, customListener)

/**
 * Positional run ending at errorRes. Effect values keep 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderAndError(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) = loadWithAnyAndListener(hostView, model, placeholder, errorRes)

/**
 * The color lands in the circle-image color slot, and borderWidth keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndColor(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int
) = loadWithAnyAndListener(hostView, model, placeholder, errorRes, color)

/**
 * Positional run that fills all six leading slots of loadWithAnyAndListener. Both callbacks stay
 * null.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndSize(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int,
    width: Int
) = loadWithAnyAndListener(hostView, model, placeholder, errorRes, color, width)

/**
 * Calls loadRoundImageDetail with all four corner values at 0 and no drawables or callbacks.
 */
@JvmOverloads
fun ImageView.loadPlain(
    hostView: View?,
    model: Any?
) = loadWithSizeBounds(hostView, model)

/**
 * Positional run through the listener. Only the ImageCallback keeps its null default.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndListener(
    hostView: View?,
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int,
    width: Int,
    listener: ImageLoadListener?
) = loadWithAnyAndListener(hostView, model, placeholder, errorRes, color, width, listener)

/**
 * Forwards its single value positionally as the first Int after model. Every other slot keeps its
 * default.
 */
@JvmOverloads
fun ImageView.loadWithSize(
    hostView: View?,
    model: Any?,
    @Px width: Int
) = loadWithSizeBounds(hostView, model, width)

/**
 * Two positional Ints fill the first two slots after model. The remaining slots keep their
 * defaults.
 */
@JvmOverloads
fun ImageView.loadWithTwoSizes(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int
) =
    loadWithSizeBounds(hostView, model, width, height)

/**
 * Three positional Ints fill the first three slots after model, in order.
 */
@JvmOverloads
fun ImageView.loadWithThreeSizes(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int,
    @Px padding: Int
) = loadWithSizeBounds(hostView, model, width, height, padding)

/**
 * displayImage with width -1, no drawables and no listener.
 */
@JvmOverloads
fun ImageView.loadAnyNoOptions(
    hostView: View?,
    model: Any
) = loadWithTransformConfig(hostView, model)

/**
 * Four positional Ints fill all four corner slots in order. Drawables and callbacks stay at
 * defaults.
 */
@JvmOverloads
fun ImageView.loadWithFourSizes(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int,
    @Px padding: Int,
    @Px margin: Int
) = loadWithSizeBounds(hostView, model, width, height, padding, margin)

/**
 * Forwards width unchanged, including any negative value. Both drawables keep 0.
 */
@JvmOverloads
fun ImageView.loadWithResId(
    hostView: View?,
    model: Any,
    width: Int
) = loadWithTransformConfig(hostView, model, width)

/**
 * Four positional Ints plus placeholder. errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithSizesAndPlaceholder(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int,
    @Px padding: Int,
    @Px margin: Int,
    @DrawableRes placeholder: Int
) = loadWithSizeBounds(hostView, model, width, height, padding, margin, placeholder)

/**
 * Forwards width and placeholder. errorRes keeps 0 and there is no listener.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderAndFallback(
    hostView: View?,
    model: Any,
    width: Int,
    @DrawableRes placeholder: Int
) = loadWithTransformConfig(hostView, model, width, placeholder)

/**
 * All positional slots through errorRes are filled. Both callbacks stay null.
 */
@JvmOverloads
fun ImageView.loadWithSizesAndTwoDrawables(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int,
    @Px padding: Int,
    @Px margin: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadWithSizeBounds(hostView, model, width, height, padding, margin, placeholder, errorRes)

/**
 * All displayImage inputs except the listener are given.
 */
@JvmOverloads
fun ImageView.loadWithTwoPlaceholders(
    hostView: View?,
    model: Any,
    width: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) = loadWithTransformConfig(hostView, model, width, placeholder, errorRes)

/**
 * Positional run through the listener. The ImageCallback stays null.
 */
@JvmOverloads
fun ImageView.loadWithSizesAndTwoDrawablesListener(
    hostView: View?,
    model: Any?,
    @Px width: Int,
    @Px height: Int,
    @Px padding: Int,
    @Px margin: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    listener: ImageLoadListener?
) =
    loadWithSizeBounds(hostView, model, width, height, padding, margin, placeholder, errorRes, listener)

/**
 * loadGray with no drawables and no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithDefaults(
    hostView: View?,
    model: Any?
) = loadWithPlaceholderOptions(hostView, model)

/**
 * Reaches displayImage with width -1, the same as loadAnyNoOptions.
 */
@JvmOverloads
fun ImageView.loadAnyWithDefaults(
    hostView: View?,
    model: Any
) = loadWithPlaceholderAndConfig(hostView, model)

/**
 * Gray load with a placeholder only. errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderDefaults(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int
) =
    loadWithPlaceholderOptions(hostView, model, placeholder)

/**
 * Forwards width, and both drawables keep 0.
 */
@JvmOverloads
fun ImageView.loadAnyWithPlaceholder(
    hostView: View?,
    model: Any,
    width: Int
) =
    loadWithPlaceholderAndConfig(hostView, model, width)

/**
 * Gray load with both drawables and no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersDefaults(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadWithPlaceholderOptions(hostView, model, placeholder, errorRes)

/**
 * Forwards width and placeholder. errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadAnyWithPlaceholders(
    hostView: View?,
    model: Any,
    width: Int,
    @DrawableRes placeholder: Int
) =
    loadWithPlaceholderAndConfig(hostView, model, width, placeholder)

/**
 * Only the ImageCallback is left at null.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndListener2(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    listener: ImageLoadListener?
) = loadWithPlaceholderOptions(hostView, model, placeholder, errorRes, listener)

/**
 * Forwards width and both drawables, with no listener.
 */
@JvmOverloads
fun ImageView.loadAnyWithTwoPlaceholders(
    hostView: View?,
    model: Any,
    width: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadWithPlaceholderAndConfig(hostView, model, width, placeholder, errorRes)

/**
 * Config load with no listener and no ImageCallback.
 */
@JvmOverloads
fun ImageView.loadWithConfigOnly(
    hostView: View?,
    model: Any?,
    config: RequestOptionsConfig.RequestConfig?
) = loadWithRequestConfig(hostView, model, config)

/**
 * The ImageCallback stays null.
 */
@JvmOverloads
fun ImageView.loadWithConfigAndListener(
    hostView: View?,
    model: Any?,
    config: RequestOptionsConfig.RequestConfig?,
    listener: ImageLoadListener?
) = loadWithRequestConfig(hostView, model, config, listener)

/**
 * Goes through loadWithSizeAndOptions, which passes the receiver ImageView itself rather than a
 * hostView. width and height keep 0.
 */
@JvmOverloads
fun ImageView.loadAnyNoPlaceholder(
    model: Any
) = loadWithSizeAndOptions(model)

/**
 * Only placeholder is set. errorRes, width and height keep 0.
 */
@JvmOverloads
fun ImageView.loadAnyWithPlaceholderId(
    model: Any,
    @DrawableRes placeholder: Int,
) = loadWithSizeAndOptions(model, placeholder)

/**
 * Both drawables are set, with width and height left at 0.
 */
@JvmOverloads
fun ImageView.loadAnyWithPlaceholderAndError(
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
) = loadWithSizeAndOptions(model, placeholder, errorRes)

/**
 * width is given while height keeps 0.
 */
@JvmOverloads
fun ImageView.loadAnyWithSizedPlaceholders(
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    width: Int,
) = loadWithSizeAndOptions(model, placeholder, errorRes, width)

/**
 * Both sizes are given, with no listener or callback.
 */
@JvmOverloads
fun ImageView.loadAnyWithSizes(
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    width: Int,
    height: Int,
) = loadWithSizeAndOptions(model, placeholder, errorRes, width, height)

/**
 * Only the ImageCallback keeps its null default.
 */
@JvmOverloads
fun ImageView.loadAnyWithSizesAndListener(
    model: Any,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    width: Int,
    height: Int,
    listener: ImageLoadListener?,
) = loadWithSizeAndOptions(model, placeholder, errorRes, width, height, listener)

@JvmOverloads
fun ImageView.loadBlurDefault(
    hostView: View?,
    model: Any,
) = loadBlurred(hostView, model)

/**
 * The radius is forwarded as given. Values outside 0..25 are only flagged by lint.
 */
@JvmOverloads
fun ImageView.loadBlurWithRadius(
    hostView: View?,
    model: Any,
    @IntRange(from = 0, to = 25) radius: Int
) =
    loadBlurred(hostView, model, radius)

/**
 * Radius and placeholder are set. errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadBlurWithPlaceholder(
    hostView: View?,
    model: Any,
    @IntRange(from = 0, to = 25) radius: Int,
    @DrawableRes placeholder: Int,
) =
    loadBlurred(hostView, model, radius, placeholder)

/**
 * Both drawables are set, with no callbacks.
 */
@JvmOverloads
fun ImageView.loadBlurWithPlaceholders(
    hostView: View?,
    model: Any,
    @IntRange(from = 0, to = 25) radius: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadBlurred(hostView, model, radius, placeholder, errorRes)

/**
 * loadMaskColor with color 0, which as a ColorInt is fully transparent black, and no drawables.
 */
@JvmOverloads
fun ImageView.loadWithNoOptions(
    hostView: View?,
    model: Any?
) = loadWithFallbackColor(hostView, model)

/**
 * Only the ImageCallback stays null.
 */
@JvmOverloads
fun ImageView.loadBlurWithPlaceholdersAndListener(
    hostView: View?,
    model: Any,
    @IntRange(from = 0, to = 25) radius: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    listener: ImageLoadListener?
) =
    loadBlurred(hostView, model, radius, placeholder, errorRes, listener)

/**
 * Mask color load with no drawables or callbacks.
 */
@JvmOverloads
fun ImageView.loadWithColor(
    hostView: View?,
    model: Any?,
    @ColorInt color: Int
) = loadWithFallbackColor(hostView, model, color)

/**
 * Color and placeholder are set. errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithColorAndPlaceholder(
    hostView: View?,
    model: Any?,
    @ColorInt color: Int,
    @DrawableRes placeholder: Int
) =
    loadWithFallbackColor(hostView, model, color, placeholder)

/**
 * Color and both drawables are set, with no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithColorAndPlaceholders(
    hostView: View?,
    model: Any?,
    @ColorInt color: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadWithFallbackColor(hostView, model, color, placeholder, errorRes)

/**
 * loadCircleCrop with color 0, radius 0, no drawables and no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithEmptyOptions(
    hostView: View?,
    model: Any?
) =
    loadWithRadius(hostView, model)

/**
 * Only the ImageCallback keeps its null default.
 */
@JvmOverloads
fun ImageView.loadWithColorPlaceholdersAndListener(
    hostView: View?,
    model: Any?,
    @ColorInt color: Int,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    listener: ImageLoadListener?
) = loadWithFallbackColor(hostView, model, color, placeholder, errorRes, listener)

/**
 * Circle crop with a placeholder only. color and radius keep 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderOnly(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int
) =
    loadWithRadius(hostView, model, placeholder)

/**
 * Both drawables are set. color and radius keep 0.
 */
@JvmOverloads
fun ImageView.loadWithTwoPlaceholderIds(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) =
    loadWithRadius(hostView, model, placeholder, errorRes)

/**
 * Color is set while radius keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndColorId(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int
) = loadWithRadius(hostView, model, placeholder, errorRes, color)

/**
 * loadMaskDrawable with a null drawable and mode SRC_IN.
 */
@JvmOverloads
fun ImageView.loadWithNoDrawable(
    hostView: View?,
    model: Any?
) = loadWithTint(hostView, model)

/**
 * Color and radius are set, with no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersColorAndSize(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int,
    @Px radius: Int
) =
    loadWithRadius(hostView, model, placeholder, errorRes, color, radius)

/**
 * The given Drawable goes to the drawable slot, and mode stays SRC_IN.
 */
@JvmOverloads
fun ImageView.loadWithDrawable(
    hostView: View?,
    model: Any?,
    maskOverlayColor: Drawable?
) =
    loadWithTint(hostView, model, maskOverlayColor)

/**
 * Only the ImageCallback stays null.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersColorSizeAndListener(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt color: Int,
    @Px radius: Int,
    listener: ImageLoadListener?
) = loadWithRadius(hostView, model, placeholder, errorRes, color, radius, listener)

/**
 * Drawable and PorterDuff mode are set. Both drawables keep 0.
 */
@JvmOverloads
fun ImageView.loadWithDrawableAndTint(
    hostView: View?,
    model: Any?,
    maskOverlayColor: Drawable?,
    mode: PorterDuff.Mode
) =
    loadWithTint(hostView, model, maskOverlayColor, mode)

/**
 * Adds a placeholder, and errorRes keeps 0.
 */
@JvmOverloads
fun ImageView.loadWithDrawableTintAndPlaceholder(
    hostView: View?,
    model: Any?,
    maskOverlayColor: Drawable?,
    mode: PorterDuff.Mode,
    @DrawableRes placeholder: Int
) =
    loadWithTint(hostView, model, maskOverlayColor, mode, placeholder)

/**
 * Both drawables are set, with no callbacks.
 */
@JvmOverloads
fun ImageView.loadWithDrawableTintAndPlaceholders(
    hostView: View?,
    model: Any?,
    maskOverlayColor: Drawable?,
    mode: PorterDuff.Mode,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int
) = loadWithTint(hostView, model, maskOverlayColor, mode, placeholder, errorRes)

/**
 * Named arguments leave placeholder, errorRes, paddingColor and paddingWidth at 0.
 */
@JvmOverloads
fun ImageView.loadWithBorder(
    hostView: View?,
    model: Any?,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int
) =
    loadWithSizeOptions(hostView, model, borderWidth = borderWidth, borderColor = borderColor)

/**
 * Only the ImageCallback keeps its null default.
 */
@JvmOverloads
fun ImageView.loadWithDrawableTintPlaceholdersAndListener(
    hostView: View?,
    model: Any?,
    maskOverlayColor: Drawable?,
    mode: PorterDuff.Mode,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    listener: ImageLoadListener?
) = loadWithTint(hostView, model, maskOverlayColor, mode, placeholder, errorRes, listener)

/**
 * paddingColor, paddingWidth and errorRes keep 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderBorder(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int
) =
    loadWithSizeOptions(
        hostView,
        model,
        placeholder = placeholder,
        borderWidth = borderWidth,
        borderColor = borderColor
    )

/**
 * Both drawables and the border are set. Padding color and width keep 0.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersBorder(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int
) =
    loadWithSizeOptions(
        hostView,
        model,
        placeholder = placeholder,
        errorRes = errorRes,
        borderWidth = borderWidth,
        borderColor = borderColor
    )

/**
 * paddingWidth keeps 0 while paddingColor is forwarded.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersColorBorder(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt paddingColor: Int,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int
) =
    loadWithSizeOptions(
        hostView,
        model,
        placeholder = placeholder,
        errorRes = errorRes,
        paddingColor = paddingColor,
        borderWidth = borderWidth,
        borderColor = borderColor,
    )

/**
 * loadRoundImage with width, color and padding all 0 and no drawables or callbacks.
 */
@JvmOverloads
fun ImageView.loadWithNoSizes(
    hostView: View?,
    model: Any?
) = loadWithPxSizeOptions(hostView, model)

/**
 * The positional order matches loadWithSizeOptions' declaration exactly, so each value keeps its
 * meaning. Both callbacks stay null.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholdersAndBorder(
    hostView: View?,
    model: Any?,
    @DrawableRes placeholder: Int,
    @DrawableRes errorRes: Int,
    @ColorInt paddingColor: Int,
    @Px paddingWidth: Int,
    @Px borderWidth: Int,
    @ColorInt borderColor: Int
) = loadWithSizeOptions(
    hostView, model,
    placeholder, errorRes,
    paddingColor, paddingWidth,
    borderWidth, borderColor,
)

/**
 * Only width is set. color, padding, the drawables and the callbacks keep their defaults.
 */
@JvmOverloads
fun ImageView.loadWithSizeOnly(
    hostView: View?,
    model: Any?,
    @Px width: Int
) =
    loadWithPxSizeOptions(hostView, model, width)
