/*
 * Holds the process-wide default image request settings as one replaceable RequestConfig and logs
 * which values differ whenever that default is replaced. RequestConfig is a mutable data class of
 * request flags, sizes, placeholders, cache and transform choices, and shape and mask styling.
 * Callers get a RequestConfigBuilder from an existing config with toBuilder(), chain setters, and
 * call build(). build() copies the current global defaultConfig and overrides it with the
 * builder's values. Assigning defaultConfig runs the custom setter, which compares old and new
 * field by field through reflection and writes a debug line.
 */
package com.torbedor.imageloader.config

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.torbedor.imageloader.annotations.Px
import device.util.ComponentLogs

/**
 * 全局默认配置
 */
object RequestOptionsConfig {
    /**
     * Volatile makes a newly assigned config visible to other threads, and JvmStatic gives Java
     * callers a static accessor. Only assigning a whole new instance goes through the setter and
     * its logging. Changing a var on the current instance alters the shared default in place and
     * logs nothing.
     */
    @Volatile
    @JvmStatic
    public var defaultConfig: RequestConfig = RequestConfig()
        get() {
            return field
        }
        set(value) {
            // The previous instance is kept before the field is overwritten, so logUpdates can
            // compare the old values with the new ones.
            val oldConfig: RequestConfig = field
            field = value
            // The new value is already stored when logging runs, so any failure inside logUpdates
            // happens after the default has been replaced.
            logUpdates(oldConfig, value)
        }

    /**
     * 请求的默认配置
     */
    public data class RequestConfig(
        var allowHardware: Boolean = true,
        var skipMemoryCache: Boolean = false,
        var diskCacheStrategy: DiskCache = DiskCache.AUTOMATIC,
        var priority: LoadPriority = LoadPriority.HIGH,

        var loopCount: Int = -1,//gif的重复次数
        var onlyCache: Boolean = false,//仅会从缓存中加载资源,

        @Px var overrideWidth: Int = 0,//指示加载的资源的宽度
        @Px var overrideHeight: Int = 0,//指示加载的资源的高度

        @DrawableRes var placeHolderResId: Int = 0,
        var placeHolderDrawable: Drawable? = null,

        @DrawableRes var errorResId: Int = 0,
        var errorDrawable: Drawable? = null,

        var thumbnailUrl: String = "",

        var dontAnim: Boolean = false,//禁止GLide执行转换动画

        var loadType: LoadType = LoadType.DRAWABLE,

        var blur: Boolean = false,//模糊
        var blurRadius: Float = 25.0f,//模糊半径默认25
        var grayScale: Boolean = false,//是否灰度

        var circleCrop: Boolean = false,//是否圆形
        @Px var roundedCorners: Boolean = false,//是否圆角
        @Px var roundRadius: Int = 0,//圆角半径

        @Px var topLeftRadius: Int = 0,
        @Px var topRightRadius: Int = 0,
        @Px var bottomLeftRadius: Int = 0,
        @Px var bottomRightRadius: Int = 0,

        var paddingColor: Int = 0,
        @Px var paddingWidth: Int = 0,//Padding宽度

        @Px var borderWidth: Int = 0,//边框宽度
        @ColorInt var borderColor: Int = Color.BLACK,//边框颜色

        var coverMask: Boolean = false,//是否覆盖蒙层
        @ColorInt var maskColor: Int = 0,
        var maskDrawable: Drawable? = null,
        var maskPorterDuffMode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN,

        var decodeFormat: DecodeFormat? = null,
        var transform: Transformation<Bitmap>? = null,
        var multiTransformation: List<Transformation<Bitmap>>? = null,
        var scaleType: ScaleType = ScaleType.RESOURCE,
        var signature: Key? = null,

        var screenDensity: Boolean = false,//是否需要屏幕密度

        ) {

        /**
         * 转建造者
         */
        fun toBuilder() = RequestConfigBuilder(this)


        /**
         * 请求配置建造者
         */
        public class RequestConfigBuilder(requestConfig: RequestConfig) {


            // Each private var is a snapshot of the config passed in, taken when the builder is
            // created. Later changes to that config do not reach this builder, and setter calls
            // never touch the source config.
            private var loadType: LoadType = requestConfig.loadType

            private var allowHardware: Boolean = requestConfig.allowHardware

            private var skipMemoryCache: Boolean = requestConfig.skipMemoryCache

            private var diskCacheStrategy: DiskCache = requestConfig.diskCacheStrategy

            private var priority: LoadPriority = requestConfig.priority

            private var loopCount: Int = requestConfig.loopCount

            private var overrideWidth: Int = requestConfig.overrideWidth

            private var overrideHeight: Int = requestConfig.overrideHeight

            private var placeHolderResId: Int = requestConfig.placeHolderResId

            // These nullable fields start from the source config, but their setters accept only
            // non-null values. A builder can replace a placeholder, error or mask drawable, but
            // cannot clear one back to null. To get null, start from a config that already holds
            // null.
            private var placeHolderDrawable: Drawable? = requestConfig.placeHolderDrawable

            private var errorResId: Int = requestConfig.errorResId

            private var errorDrawable: Drawable? = requestConfig.errorDrawable

            private var dontAnim: Boolean = requestConfig.dontAnim

            private var blur: Boolean = requestConfig.blur

            private var blurRadius: Float = requestConfig.blurRadius

            private var grayScale: Boolean = requestConfig.grayScale

            private var borderWidth: Int = requestConfig.borderWidth

            private var borderColor: Int = requestConfig.borderColor

            private var roundedCorners: Boolean = requestConfig.roundedCorners

            private var roundRadius: Int = requestConfig.roundRadius

            private var thumbnailUrl: String = requestConfig.thumbnailUrl

            private var topLeftRadius: Int = requestConfig.topLeftRadius

            private var topRightRadius: Int = requestConfig.topRightRadius

            private var bottomLeftRadius: Int = requestConfig.bottomLeftRadius

            private var bottomRightRadius: Int = requestConfig.bottomRightRadius

            private var paddingColor: Int = requestConfig.paddingColor

            private var paddingWidth: Int = requestConfig.paddingWidth

            private var coverMask: Boolean = requestConfig.coverMask

            private var maskDrawable: Drawable? = requestConfig.maskDrawable

            private var maskColor: Int = requestConfig.maskColor

            private var maskPorterDuffMode: PorterDuff.Mode = requestConfig.maskPorterDuffMode

            private var onlyCache: Boolean = requestConfig.onlyCache

            private var decodeFormat: DecodeFormat? = requestConfig.decodeFormat

            private var circleCrop: Boolean = requestConfig.circleCrop

            private var transform: Transformation<Bitmap>? = requestConfig.transform

            // Only the list reference is copied, so the builder, the source config and every built
            // config share the same list object and its transformations.
            private var multiTransformation: List<Transformation<Bitmap>>? =
                requestConfig.multiTransformation
            private var scaleType: ScaleType = requestConfig.scaleType

            private var signature: Key? = requestConfig.signature

            private var screenDensity: Boolean = requestConfig.screenDensity

            fun setLoadType(loadType: LoadType): RequestConfigBuilder {
                this.loadType = loadType
                return this
            }

            fun setAllowHardware(allowHardware: Boolean): RequestConfigBuilder {
                this.allowHardware = allowHardware
                return this
            }

            fun setSkipMemoryCache(skipMemoryCache: Boolean): RequestConfigBuilder {
                this.skipMemoryCache = skipMemoryCache
                return this
            }

            fun setDiskCacheStrategy(diskCacheStrategy: DiskCache): RequestConfigBuilder {
                this.diskCacheStrategy = diskCacheStrategy
                return this
            }

            fun setPriority(priority: LoadPriority): RequestConfigBuilder {
                this.priority = priority
                return this
            }

            // The value is stored unchecked; no range check is done here for loopCount or any
            // other numeric setter.
            fun setLoopCount(loopCount: Int): RequestConfigBuilder {
                this.loopCount = loopCount
                return this
            }

            // Width and height are stored independently and are not validated, so a zero or
            // negative value passes straight through to the built config.
            fun setOverrideWidth(overrideWidth: Int): RequestConfigBuilder {
                this.overrideWidth = overrideWidth
                return this
            }

            fun setOverrideHeight(overrideHeight: Int): RequestConfigBuilder {
                this.overrideHeight = overrideHeight
                return this
            }

            // A resource id and a drawable can both be set for the placeholder. The builder keeps
            // both and does not choose between them.
            fun setPlaceHolderResId(placeHolderResId: Int): RequestConfigBuilder {
                this.placeHolderResId = placeHolderResId
                return this
            }

            fun setPlaceHolderDrawable(placeHolderDrawable: Drawable): RequestConfigBuilder {
                this.placeHolderDrawable = placeHolderDrawable
                return this
            }

            fun setErrorResId(errorResId: Int): RequestConfigBuilder {
                this.errorResId = errorResId
                return this
            }

            fun setErrorDrawable(errorDrawable: Drawable): RequestConfigBuilder {
                this.errorDrawable = errorDrawable
                return this
            }

            fun setThumbnailUrl(thumbnailUrl: String): RequestConfigBuilder {
                this.thumbnailUrl = thumbnailUrl
                return this
            }

            fun setDontAnim(dontAnim: Boolean): RequestConfigBuilder {
                this.dontAnim = dontAnim
                return this
            }

            fun setBlur(blur: Boolean): RequestConfigBuilder {
                this.blur = blur
                return this
            }

            fun setBlurRadius(blurRadius: Float): RequestConfigBuilder {
                this.blurRadius = blurRadius
                return this
            }

            fun setGrayScale(grayScale: Boolean): RequestConfigBuilder {
                this.grayScale = grayScale
                return this
            }

            fun setCircleCrop(circleCrop: Boolean): RequestConfigBuilder {
                this.circleCrop = circleCrop
                return this
            }

            fun setRoundedCorners(roundedCorners: Boolean): RequestConfigBuilder {
                this.roundedCorners = roundedCorners
                return this
            }

            fun setRoundRadius(roundRadius: Int): RequestConfigBuilder {
                this.roundRadius = roundRadius
                return this
            }

            // The four corner radii are stored separately from roundRadius, roundedCorners and
            // circleCrop. Nothing in the builder keeps these settings consistent with one another.
            fun setTopLeftRadius(topLeftRadius: Int): RequestConfigBuilder {
                this.topLeftRadius = topLeftRadius
                return this
            }

            fun setTopRightRadius(topRightRadius: Int): RequestConfigBuilder {
                this.topRightRadius = topRightRadius
                return this
            }


            fun setPaddingWidth(paddingWidth: Int): RequestConfigBuilder {
                this.paddingWidth = paddingWidth
                return this
            }

            fun setPaddingColor(paddingColor: Int): RequestConfigBuilder {
                this.paddingColor = paddingColor
                return this
            }


            fun setBottomLeftRadius(bottomLeftRadius: Int): RequestConfigBuilder {
                this.bottomLeftRadius = bottomLeftRadius
                return this
            }



            fun setBottomRightRadius(bottomRightRadius: Int): RequestConfigBuilder {
                this.bottomRightRadius = bottomRightRadius
                return this
            }

            // borderColor defaults to Color.BLACK in RequestConfig, so a builder made from a
            // default config keeps black unless this setter is called.
            fun setBorderColor(borderColor: Int): RequestConfigBuilder {
                this.borderColor = borderColor
                return this
            }

            fun setBorderWidth(borderWidth: Int): RequestConfigBuilder {
                this.borderWidth = borderWidth
                return this
            }

            fun setCoverMask(coverMask: Boolean): RequestConfigBuilder {
                this.coverMask = coverMask
                return this
            }

            // maskColor, maskDrawable and maskPorterDuffMode are stored side by side with
            // coverMask. Setting them does not turn coverMask on.
            fun setMaskColor(maskColor: Int): RequestConfigBuilder {
                this.maskColor = maskColor
                return this
            }

            fun setMaskDrawable(maskDrawable: Drawable): RequestConfigBuilder {
                this.maskDrawable = maskDrawable
                return this
            }

            fun setMaskPorterDuffMode(maskPorterDuffMode: PorterDuff.Mode): RequestConfigBuilder {
                this.maskPorterDuffMode = maskPorterDuffMode
                return this
            }


            fun setOnlyCache(onlyCache: Boolean): RequestConfigBuilder {
                this.onlyCache = onlyCache
                return this
            }

            // In a default config decodeFormat, transform, multiTransformation and signature are
            // null. Their setters accept only non-null values, so the builder cannot reset them to
            // null.
            fun setDecodeFormat(decodeFormat: DecodeFormat): RequestConfigBuilder {
                this.decodeFormat = decodeFormat
                return this
            }

            fun setTransform(transform: Transformation<Bitmap>): RequestConfigBuilder {
                this.transform = transform
                return this
            }

            fun setMultiTransformation(multiTransformation: List<Transformation<Bitmap>>): RequestConfigBuilder {
                this.multiTransformation = multiTransformation
                return this
            }

            fun setSignature(signature: Key): RequestConfigBuilder {
                this.signature = signature
                return this
            }

            fun setScaleType(scaleType: ScaleType): RequestConfigBuilder {
                this.scaleType = scaleType
                return this
            }

            fun setScreenDensity(isScreenDensity: Boolean): RequestConfigBuilder {
                this.screenDensity = isScreenDensity
                return this
            }

            // The result is a new RequestConfig made by copying the global default and then
            // replacing the fields named in the copy call with the builder's values. Calling
            // build() again after more setter calls gives another independent instance. Configs
            // built earlier are not affected.
            fun build(): RequestConfig {
                // The local copy shadows the object property and reads the volatile field once.
                // Every value taken from the default therefore comes from the same instance, even
                // if another thread assigns defaultConfig during build().
                val defaultConfig = defaultConfig
                // A data class copy is shallow. Drawables, Transformation objects, lists and the
                // Key are shared by reference with both the default and the builder, not cloned.
                return defaultConfig.copy(
                    allowHardware = (allowHardware),
                    skipMemoryCache = (skipMemoryCache),
                    diskCacheStrategy = (diskCacheStrategy),
                    priority = (priority),
                    loopCount = (loopCount),
                    onlyCache = (onlyCache),
                    overrideWidth = (overrideWidth),
                    overrideHeight = (overrideHeight),
                    placeHolderResId = (placeHolderResId),
                    placeHolderDrawable = (placeHolderDrawable),
                    errorResId = (errorResId),
                    errorDrawable = (errorDrawable),
                    thumbnailUrl = (thumbnailUrl),
                    dontAnim = (dontAnim),
                    blur = (blur),
                    blurRadius = (blurRadius),
                    grayScale = (grayScale),
                    circleCrop = (circleCrop),
                    roundedCorners = (roundedCorners),
                    roundRadius = (roundRadius),
                    topLeftRadius = (topLeftRadius),
                    topRightRadius = (topRightRadius),
                    bottomLeftRadius = (bottomLeftRadius),
                    bottomRightRadius = (bottomRightRadius),
                    paddingColor = (paddingColor),
                    paddingWidth = (paddingWidth),
                    borderWidth = (borderWidth),
                    borderColor = (borderColor),
                    coverMask = (coverMask),
                    maskColor = (maskColor),
                    maskDrawable = (maskDrawable),
                    maskPorterDuffMode = (maskPorterDuffMode),
                    decodeFormat = (decodeFormat),
                    transform = (transform),
                    multiTransformation = (multiTransformation),
                    scaleType = (scaleType),
                    signature = (signature),
                    screenDensity = (screenDensity),
                )
            }
        }


        // Each load type carries an int code, from DRAWABLE=1 up to SVG=4 in declaration order.
        // RequestConfig defaults to DRAWABLE.
        public enum class LoadType(val type: Int) {
            DRAWABLE(1),

            GIF(2),

            WEP(3),

            SVG(4);

        }

        /**
         * 缓存策略
         */
        public enum class DiskCache(val strategy: Int) {
            /**
             * The strategies are numbered 1 to 5 in declaration order. RequestConfig defaults to
             * AUTOMATIC, code 2.
             */
            NONE(1),
            AUTOMATIC(2),
            RESOURCE(3),
            DATA(4),
            ALL(5)

        }

        /**
         * 加载优先级
         */
        public enum class LoadPriority(val priority: Int) {
            /**
             * Priorities increase from LOW=1 to IMMEDIATE=4. RequestConfig defaults to HIGH, code
             * 3.
             */
            LOW(1),

            NORMAL(2),

            HIGH(3),

            IMMEDIATE(4),
        }


        /**
         * 缩放类型
         */
        public enum class ScaleType(val scaleType: Int) {
            /**
             * Scale types are numbered 1 to 4. RequestConfig defaults to RESOURCE, code 1.
             */
            RESOURCE(1),

            CENTER_CROP(2),

            FIT_CENTER(3),

            CENTER_INSIDE(4);

        }

    }

    /**
     * 打印默认配置中发生变化的字段
     */
    private fun logUpdates(config: RequestConfig, config1: RequestConfig) {
        // The safe call runs the block only when Logger.d() returns non-null. When it returns
        // null, no reflection or comparison work is done at all.
        ComponentLogs.Logger.d()?.apply {
            val list = mutableListOf<String>()
            // getDeclaredFields lists the class's own fields in no guaranteed order, so the
            // changed fields may appear in the log in any order.
            for (field in RequestConfig::class.java.declaredFields) {
                // Kotlin property backing fields are private, so access must be enabled before the
                // values can be read reflectively.
                field.isAccessible = true
                // The Kotlin indexing operator on java.lang.reflect.Field calls Field.get.
                // Primitive values come back boxed, for example a Boolean or a Float.
                val o1 = field[config]
                val o2 = field[config1]
                // The comparison uses equals on the boxed values. For example, going from the
                // defaults to a config with blur=true and blurRadius=10f records "blur=true" and
                // "blurRadius=10.0". Objects such as drawables are compared with their own equals.
                if (o1 != o2) {
                    list.add("${field.name}=$o2")
                }
            }
            // Only new values are printed. With no differences the line reads "Config(no
            // changes)", and for the example above it reads "Config(blur=true, blurRadius=10.0)",
            // with the fields possibly in another order.
            this.d("Updated Default RequestOptionsConfig: Config(${if (list.isEmpty()) "no changes" else list.joinToString(", ")})")
        }
    }


}
