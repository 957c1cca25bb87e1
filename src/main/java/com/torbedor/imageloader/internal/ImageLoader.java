/*
 * Declares an image-loading contract and a set of static helpers that supply default arguments for
 * it. The interface covers several kinds of call: loading into a view, whether plain, sized, gray,
 * blurred, masked, rounded, circular, GIF or WebP; preloading from a Context with no view;
 * fetching a Bitmap synchronously; saving an image to disk; and getting a default request config.
 * ImageLoaderDefaults has one static helper per interface method that takes optional arguments.
 * Each helper takes the loader, the full argument list, an int bitmask and a trailing handler
 * object. It replaces each argument whose bit is set with a fixed default and then forwards the
 * call to the matching interface method. Bit 1<<n stands for the n-th interface parameter counting
 * from zero, so no helper checks bit 1 or bit 2.
 */
package com.torbedor.imageloader.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.torbedor.imageloader.annotations.Px;
import com.torbedor.imageloader.config.RequestOptionsConfig;
import com.torbedor.imageloader.strategy.BitmapLoadCallback;
import com.torbedor.imageloader.strategy.DownloadListener;
import com.torbedor.imageloader.strategy.ImageLoadListener;

import callback.ImageCallback;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DESC：图片加载库接口
 */
public interface ImageLoader {
    /**
     * DESC：获取指定 图片模型（imageModel） 的 Bitmap 对象
     *
     * @param imageModel    图片模型（图片地址/资源ID）
     * @param timeout       超时时间
     * @param timeUnit      超时时间单位
     * @param requestConfig 请求配置
     * @return {@link Bitmap} 位图对象
     */
    @Nullable
    Bitmap getBitmap(@NotNull Context context, @Nullable Object imageModel, long timeout, @NotNull TimeUnit timeUnit, @Nullable RequestOptionsConfig.RequestConfig requestConfig);

    /**
     * 按请求配置加载图片
     *
     * @param imageView     加载图片容器
     * @param imageModel    图片模型
     * @param requestConfig 图片配置
     * @param loadListener  图片加载监听
     * @param imageCallback 图片回调
     */
    void loadImageWithConfig(@Nullable View imageView, @Nullable Object imageModel, @Nullable RequestOptionsConfig.RequestConfig requestConfig,
                             @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 获取默认的 Glide 配置实例
     *
     * @return {@link RequestOptionsConfig.RequestConfig} 默认的图片请求配置项
     */
    @NotNull
    RequestOptionsConfig.RequestConfig getDefaultRequestConfig();

    /**
     * 获取图片模型的 Bitmap，结果通过回调返回
     *
     * @param context       上下文
     * @param imageModel    图片模型
     * @param loadCallback  Bitmap 加载回调
     * @param requestConfig 请求配置
     */
    void preloadImageWithStrategy(@NotNull Context context, @Nullable Object imageModel,
                                  @Nullable BitmapLoadCallback loadCallback,
                                  @Nullable RequestOptionsConfig.RequestConfig requestConfig);

    /**
     * 加载Gif
     *
     * @param imageModel 图片模型
     */
    void loadGif(@Nullable View imageView, @Nullable Object imageModel, int loopCount, int placeholderResId, int errorResId, @Nullable ImageLoadListener loadListener);

    /**
     * 保存指定图片到本地
     *
     * @param context         上下文
     * @param imageModel      图片模型
     * @param saveDir         保存至本地文件夹
     * @param saveFileName    保存文件名
     * @param overWriteFile   是否覆盖已存在的文件
     * @param downloadListener 下载监听
     */
    void saveBitmap(@NotNull Context context, @Nullable Object imageModel, @NotNull String saveDir, @NotNull String saveFileName, boolean overWriteFile, @Nullable DownloadListener downloadListener);

    /**
     * 加载Gif
     *
     * @param context    上下文
     * @param imageView  图片视图
     * @param imageModel 图片地址
     */
    void loadGifInto(@Nullable Context context, @Nullable ImageView imageView, @Nullable Object imageModel, @Nullable ImageLoadListener loadListener);


    /**
     * 加载Webp
     *
     * @param imageModel 图片模型
     */
    void loadWebp(@Nullable View imageView, @Nullable Object imageModel, int loopCount, int placeholderResId, int errorResId, @Nullable ImageLoadListener loadListener);

    /**
     * 加载灰度图片
     *
     * @param imageModel 图片模型（网络/本地）
     */
    void loadGray(@Nullable View imageView, @Nullable Object imageModel, @DrawableRes int placeholderResId, @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener,
                  @Nullable ImageCallback imageCallback);

    /**
     * 加载图片（设置模糊效果）
     *
     * @param imageModel 图片模型（网络/本地）
     * @param sampling   模糊程度（0-25）
     */
    void loadBlur(@Nullable View imageView, @Nullable Object imageModel, @IntRange(from = 0, to = 25) int sampling, @DrawableRes int placeholderResId,
                  @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 加载图片（设置遮罩效果）
     *
     * @param imageModel 图片模型（网络/本地）
     * @param maskDrawable 图片模型对应的蒙版
     * @param mode 绘制模式
     */
    void loadMaskDrawable(@Nullable View imageView, @Nullable Object imageModel, @Nullable Drawable maskDrawable, @NotNull PorterDuff.Mode mode, @DrawableRes int placeholderResId,
                          @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 加载图片（设置遮罩效果）
     *
     * @param imageModel 图片模型（网络/本地）
     * @param maskColor 图片模型需要绘制的颜色
     */
    void loadMaskColor(@Nullable View imageView, @Nullable Object imageModel, @ColorInt int maskColor, @DrawableRes int placeholderResId,
                       @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);


    /**
     * DESC：加载圆角图片，且可以单独指定4个角的半径大小
     *
     * @param imageModel       图片模型（网络/本地）
     * @param topLeftRadius    左上角半径
     * @param topRightRadius   右上角半径
     * @param bottomLeftRadius 左下角半径
     * @param bottomRightRadius 右下角半径
     */
    void loadRoundImageDetail(@Nullable View imageView, @Nullable Object imageModel, @Px int topLeftRadius, @Px int topRightRadius, @Px int bottomLeftRadius,
                              @Px int bottomRightRadius, @DrawableRes int placeholderResId, @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 加载圆角图片
     *
     * @param imageView  图片容器
     * @param imageModel 图片模型（网络/本地）
     * @param radius     圆角半径
     * @param borderColor     圆角边框颜色
     * @param borderWidth     圆角边框宽度
     */
    void loadRoundImage(@Nullable View imageView, @Nullable Object imageModel, @Px int radius, @ColorInt int borderColor, @Px int borderWidth, @DrawableRes int placeholderResId,
                        @DrawableRes int errorResId, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * DESC：加载圆形图片
     *
     * @param imageModel    图片模型（网络/本地）
     * @param paddingColor  外圈填充颜色
     * @param paddingWidth  外圈填充宽度
     * @param borderWidth   边框宽度
     * @param borderColor   边框颜色
     * @param placeholderId 默认加载图
     * @param errorId       加载错误图
     */
    void loadCircleCropWithPadding(@Nullable View imageView, @Nullable Object imageModel, @ColorInt int paddingColor, @Px int paddingWidth,
                                   @Px int borderWidth, @ColorInt int borderColor, @DrawableRes int placeholderId, @DrawableRes int errorId,
                                   @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 加载圆形图片
     *
     * @param imageModel   图片模型（网络/本地）
     * @param paddingColor 外圈填充颜色
     * @param borderWidth  边框的宽度
     */
    void loadCircleCrop(@Nullable View imageView, @Nullable Object imageModel, @ColorInt int paddingColor, @Px int borderWidth, @DrawableRes int placeholderId, @DrawableRes int errorId,
                        @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * 加载图片
     *
     * @param imageModel 图片模型（网络/本地）
     */
    void loadImageSized(@Nullable View imageView, @Nullable Object imageModel, int placeholderRes, int errorRes, int width, int height,
                        @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    void preloadImage(@NotNull Context context, @NotNull Object imageModel, @Nullable RequestOptionsConfig.RequestConfig requestConfig, @Nullable ImageLoadListener loadListener, @Nullable ImageCallback imageCallback);

    /**
     * Unlike preloadImage, the model must be a String, progress is reported through Glide's
     * RequestListener<Drawable> instead of ImageLoadListener, and a Glide Transformation<Bitmap>
     * can be applied.
     */
    void preloadImageTransformed(@NotNull Context context, @NotNull String imageModel, @Nullable RequestOptionsConfig.RequestConfig requestConfig, @Nullable RequestListener<Drawable> imageLoadListener, @Nullable Transformation<Bitmap> transformation);

    /**
     * 预加载圆形图片
     *
     * @param imageUrl    图片地址
     * @param borderWidth 圆形图片边框宽度
     */
    void preloadCircleImage(@NotNull Context context, @NotNull String imageUrl, int width, int height, int paddingColor, int borderWidth, @Nullable RequestListener<Drawable> imageLoadListener);

    /**
     * 预加载圆角图片
     *
     * @param imageUrl    图片地址
     * @param borderWidth 图片边框宽度
     */
    void preloadRoundImage(@NotNull Context context, @NotNull String imageUrl, int width, int height, int radius,
                           int borderColor, int borderWidth, @Nullable RequestListener<Drawable> imageLoadListener);

    // java 默认参数语法糖
    public final static class ImageLoaderDefaults {
        /**
         * Fills in defaults for getBitmap and returns its result unchanged. For example, mask 28
         * (4|8|16) turns any call into getBitmap(context, o, 0L, TimeUnit.MILLISECONDS, null), and
         * mask 0 forwards every argument as given.
         */
        public static Bitmap getBitmap(ImageLoader imageLoader, Context context, Object o, long l, TimeUnit timeUnit, RequestOptionsConfig.RequestConfig requestConfig, int mask, Object handler) {
            // handler must be null. A non-null value throws before any argument is changed or the
            // loader is called, so the bitmask is never read in that case.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBitmap");
            } else {
                // Bit values follow parameter position: timeout is the third interface parameter,
                // so it is bit 1<<2 = 4. Context (position 0) and model (position 1) have no
                // default, and their bits are ignored.
                if ((mask & 4) != 0) {
                    l = 0L;
                }

                if ((mask & 8) != 0) {
                    timeUnit = TimeUnit.MILLISECONDS;
                }

                if ((mask & 16) != 0) {
                    requestConfig = null;
                }

                // The loader's return value, which the interface marks @Nullable, is passed back
                // as is, and any exception from the loader propagates to the caller.
                return imageLoader.getBitmap(context, o, l, timeUnit, requestConfig);
            }
        }

        /**
         * Bit 4 drops the callback and bit 8 drops the request config, both to null. So mask 12
         * calls preloadImageWithStrategy(context, o, null, null).
         */
        public static void preloadImageWithStrategy(ImageLoader imageLoader, Context context, Object o, BitmapLoadCallback imageLoadListener, RequestOptionsConfig.RequestConfig requestConfig, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBitmap");
            } else {
                if ((mask & 4) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 8) != 0) {
                    requestConfig = null;
                }

                imageLoader.preloadImageWithStrategy(context, o, imageLoadListener, requestConfig);
            }
        }

        /**
         * sampling is the third parameter (bit 4) and has no default here, so the caller always
         * supplies it; the checks start at bit 8 for placeholderResId. For example, mask 120
         * (8|16|32|64) keeps sampling and zeroes or nulls the other four arguments.
         */
        public static void loadBlur(ImageLoader imageLoader, View view, Object o, int sampling, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadBlur");
            } else {
                // Placeholder and error ids default to 0 in every helper; Android never assigns 0
                // as a resource id.
                if ((mask & 8) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 16) != 0) {
                    errorResId = 0;
                }

                if ((mask & 32) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 64) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadBlur(view, o, sampling, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        /**
         * Every parameter after the model has a default, using bits 4 through 128 in parameter
         * order. With mask 252 the call becomes loadCircleCrop(view, o, 0, 0, 0, 0, null, null).
         */
        public static void loadCircleCrop(ImageLoader imageLoader, View view, Object o, int paddingColor, int borderWidth, int placeholderId, int errorId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadCircleCrop");
            } else {
                if ((mask & 4) != 0) {
                    paddingColor = 0;
                }

                if ((mask & 8) != 0) {
                    borderWidth = 0;
                }

                if ((mask & 16) != 0) {
                    placeholderId = 0;
                }

                if ((mask & 32) != 0) {
                    errorId = 0;
                }

                if ((mask & 64) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 128) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadCircleCrop(view, o, paddingColor, borderWidth, placeholderId, errorId, imageLoadListener, imageCallback);
            }
        }

        /**
         * Bits follow the ten interface parameters. borderWidth (bit 16) and borderColor (bit 32)
         * are not checked, so they always pass through as given. That puts placeholderId and
         * errorId at bits 64 and 128 rather than 16 and 32.
         */
        public static void loadCircleCropWithPadding(ImageLoader imageLoader, View view, Object o, int paddingColor, int paddingWidth, int borderWidth, int borderColor, int placeholderId, int errorId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadCircleCropWithPadding");
            } else {
                if ((mask & 4) != 0) {
                    paddingColor = 0;
                }

                if ((mask & 8) != 0) {
                    paddingWidth = 0;
                }

                // Bit 64 maps to placeholderId because paddingColor, paddingWidth, borderWidth and
                // borderColor take positions 2 to 5 ahead of it.
                if ((mask & 64) != 0) {
                    placeholderId = 0;
                }

                if ((mask & 128) != 0) {
                    errorId = 0;
                }

                if ((mask & 256) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 512) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadCircleCropWithPadding(view, o, paddingColor, paddingWidth, borderWidth, borderColor, placeholderId, errorId, imageLoadListener, imageCallback);
            }
        }

        /**
         * loopCount defaults to 1, as in the loadWebp helper, while every other int default in
         * this class is 0. What a count of 1 means for playback is left to the loader.
         */
        public static void loadGif(ImageLoader imageLoader, View view, Object o, int loopCount, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadGif");
            } else {
                if ((mask & 4) != 0) {
                    loopCount = 1;
                }

                if ((mask & 8) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 16) != 0) {
                    errorResId = 0;
                }

                if ((mask & 32) != 0) {
                    imageLoadListener = null;
                }

                imageLoader.loadGif(view, o, loopCount, placeholderResId, errorResId, imageLoadListener);
            }
        }

        /**
         * Here the model is the third parameter, after context and imageView, so the listener is
         * bit 8 and bit 4 is not read. Context, imageView and model always pass through unchanged.
         */
        public static void loadGifInto(ImageLoader imageLoader, Context context, ImageView imageView, Object o, ImageLoadListener imageLoadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadGif");
            } else {
                if ((mask & 8) != 0) {
                    imageLoadListener = null;
                }

                imageLoader.loadGifInto(context, imageView, o, imageLoadListener);
            }
        }

        /**
         * Bits 4, 8, 16 and 32 map, in that order, to placeholderResId, errorResId, listener and
         * callback, the parameters that directly follow the model.
         */
        public static void loadGray(ImageLoader imageLoader, View view, Object o, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadGray");
            } else {
                if ((mask & 4) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 8) != 0) {
                    errorResId = 0;
                }

                if ((mask & 16) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 32) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadGray(view, o, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        /**
         * Forwards to loadImageSized. width and height default to 0 under bits 16 and 32, so mask
         * 48 keeps the resources and callbacks and passes width 0 and height 0.
         */
        public static void loadImage(ImageLoader imageLoader, View view, Object o, int placeholderRes, int errorRes, int width, int height, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadImage");
            } else {
                if ((mask & 4) != 0) {
                    placeholderRes = 0;
                }

                if ((mask & 8) != 0) {
                    errorRes = 0;
                }

                if ((mask & 16) != 0) {
                    width = 0;
                }

                if ((mask & 32) != 0) {
                    height = 0;
                }

                if ((mask & 64) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 128) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadImageSized(view, o, placeholderRes, errorRes, width, height, imageLoadListener, imageCallback);
            }
        }

        public static void loadImageWithConfig(ImageLoader imageLoader, View view, Object o, RequestOptionsConfig.RequestConfig requestConfig, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadImage");
            } else {
                // Unlike the other helpers, this config default is not null: the loader's @NotNull
                // getDefaultRequestConfig() is called. A defaulted call therefore always hands
                // loadImageWithConfig a non-null config, and the loader is consulted once per call
                // whenever bit 4 is set.
                if ((mask & 4) != 0) {
                    requestConfig = imageLoader.getDefaultRequestConfig();
                }

                if ((mask & 8) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 16) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadImageWithConfig(view, o, requestConfig, imageLoadListener, imageCallback);
            }
        }

        /**
         * maskColor defaults to 0, which as an ARGB int is fully transparent black. Bits 4 to 64
         * cover maskColor through the callback in parameter order.
         */
        public static void loadMaskColor(ImageLoader imageLoader, View view, Object o, int maskColor, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadMaskColor");
            } else {
                if ((mask & 4) != 0) {
                    maskColor = 0;
                }

                if ((mask & 8) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 16) != 0) {
                    errorResId = 0;
                }

                if ((mask & 32) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 64) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadMaskColor(view, o, maskColor, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        public static void loadMaskDrawable(ImageLoader imageLoader, View view, Object o, Drawable maskDrawable, PorterDuff.Mode mode, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadMaskDrawable");
            } else {
                if ((mask & 4) != 0) {
                    maskDrawable = null;
                }

                if ((mask & 8) != 0) {
                    mode = PorterDuff.Mode.SRC_IN;
                }

                if ((mask & 16) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 32) != 0) {
                    errorResId = 0;
                }

                if ((mask & 64) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 128) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadMaskDrawable(view, o, maskDrawable, mode, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        /**
         * With mask 4 alone, radius is forced to 0 while border color and width come from the
         * caller. Mask 508 (4 through 256) defaults every parameter after the model.
         */
        public static void loadRoundImage(ImageLoader imageLoader, View view, Object o, int radius, int borderColor, int borderWidth, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadRoundImage");
            } else {
                if ((mask & 4) != 0) {
                    radius = 0;
                }

                if ((mask & 8) != 0) {
                    borderColor = 0;
                }

                if ((mask & 16) != 0) {
                    borderWidth = 0;
                }

                if ((mask & 32) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 64) != 0) {
                    errorResId = 0;
                }

                if ((mask & 128) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 256) != 0) {
                    imageCallback = null;
                }

                imageLoader.loadRoundImage(view, o, radius, borderColor, borderWidth, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        /**
         * Each corner radius has its own bit: 4 for top-left, 8 for top-right, 16 for bottom-left
         * and 32 for bottom-right. Corners can therefore be defaulted separately; for example,
         * mask 12 zeroes both top corners and keeps the bottom ones.
         */
        public static void loadRoundImageDetail(ImageLoader imageLoader, View view, Object o, int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadRoundImageDetail");
            } else {
                if ((mask & 4) != 0) {
                    topLeftRadius = 0;
                }

                if ((mask & 8) != 0) {
                    topRightRadius = 0;
                }

                if ((mask & 16) != 0) {
                    bottomLeftRadius = 0;
                }

                if ((mask & 32) != 0) {
                    bottomRightRadius = 0;
                }

                if ((mask & 64) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 128) != 0) {
                    errorResId = 0;
                }

                if ((mask & 256) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 512) != 0) {
                    imageCallback = null;
                }

                // Arguments must stay in the interface's corner order (top-left, top-right,
                // bottom-left, bottom-right). Since all four are ints, swapping two would still
                // compile and round the wrong corners.
                imageLoader.loadRoundImageDetail(view, o, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, placeholderResId, errorResId, imageLoadListener, imageCallback);
            }
        }

        /**
         * Uses the same layout and defaults as the loadGif helper: loopCount 1 under bit 4,
         * resources 0 under bits 8 and 16, and a null listener under bit 32.
         */
        public static void loadWebp(ImageLoader imageLoader, View view, Object o, int loopCount, int placeholderResId, int errorResId, ImageLoadListener imageLoadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadWebp");
            } else {
                if ((mask & 4) != 0) {
                    loopCount = 1;
                }

                if ((mask & 8) != 0) {
                    placeholderResId = 0;
                }

                if ((mask & 16) != 0) {
                    errorResId = 0;
                }

                if ((mask & 32) != 0) {
                    imageLoadListener = null;
                }

                imageLoader.loadWebp(view, o, loopCount, placeholderResId, errorResId, imageLoadListener);
            }
        }

        /**
         * Only overWriteFile, the fifth parameter (bit 16), has a default, which is false. saveDir
         * and saveFileName must always be supplied, and downloadListener is forwarded as given
         * whatever the mask.
         */
        public static void saveBitmap(ImageLoader imageLoader, Context context, Object o, String saveDir, String saveFileName, boolean overWriteFile, DownloadListener downloadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: saveBitmap");
            } else {
                if ((mask & 16) != 0) {
                    overWriteFile = false;
                }

                imageLoader.saveBitmap(context, o, saveDir, saveFileName, overWriteFile, downloadListener);
            }
        }

        /**
         * All three optional arguments default to null here, including the config. The
         * loadImageWithConfig helper, by contrast, substitutes the loader's default config.
         */
        public static void preloadImage(ImageLoader imageLoader, Context context, Object o, RequestOptionsConfig.RequestConfig requestConfig, ImageLoadListener imageLoadListener, ImageCallback imageCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: preloadImage");
            } else {
                if ((mask & 4) != 0) {
                    requestConfig = null;
                }

                if ((mask & 8) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 16) != 0) {
                    imageCallback = null;
                }

                imageLoader.preloadImage(context, o, requestConfig, imageLoadListener, imageCallback);
            }
        }

        /**
         * width and height default to 0 under bits 4 and 8. Mask 124 (4|8|16|32|64) defaults every
         * optional value, leaving only context and imageUrl as the caller's.
         */
        public static void preloadCircleImage(ImageLoader imageLoader, Context context, String imageUrl, int width, int height, int paddingColor, int borderWidth, RequestListener imageLoadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: preloadCircleImage");
            } else {
                if ((mask & 4) != 0) {
                    width = 0;
                }

                if ((mask & 8) != 0) {
                    height = 0;
                }

                if ((mask & 16) != 0) {
                    paddingColor = 0;
                }

                if ((mask & 32) != 0) {
                    borderWidth = 0;
                }

                if ((mask & 64) != 0) {
                    imageLoadListener = null;
                }

                imageLoader.preloadCircleImage(context, imageUrl, width, height, paddingColor, borderWidth, imageLoadListener);
            }
        }

        /**
         * requestConfig, the third parameter, has no checked bit, so it is forwarded exactly as
         * supplied; bits 8 and 16 set the listener and the transformation to null.
         */
        public static void preloadImageTransformed(ImageLoader imageLoader, Context context, String imageModel, RequestOptionsConfig.RequestConfig requestConfig, RequestListener imageLoadListener, Transformation transformation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: preloadImage");
            } else {
                if ((mask & 8) != 0) {
                    imageLoadListener = null;
                }

                if ((mask & 16) != 0) {
                    transformation = null;
                }

                imageLoader.preloadImageTransformed(context, imageModel, requestConfig, imageLoadListener, transformation);
            }
        }

        /**
         * Defaults cover width, height, radius, borderColor and borderWidth (bits 4 to 64, each
         * set to 0) and the listener (bit 128). Mask 252 leaves only context and imageUrl as
         * given.
         */
        public static void preloadRoundImage(ImageLoader imageLoader, Context context, String imageUrl, int width, int height, int radius, int borderColor, int borderWidth, RequestListener imageLoadListener, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: preloadRoundImage");
            } else {
                if ((mask & 4) != 0) {
                    width = 0;
                }

                if ((mask & 8) != 0) {
                    height = 0;
                }

                if ((mask & 16) != 0) {
                    radius = 0;
                }

                if ((mask & 32) != 0) {
                    borderColor = 0;
                }

                if ((mask & 64) != 0) {
                    borderWidth = 0;
                }

                if ((mask & 128) != 0) {
                    imageLoadListener = null;
                }

                // Arguments are forwarded in interface order. Because width, height, radius,
                // borderColor and borderWidth are all ints, reordering them here would compile and
                // silently pass the wrong values.
                imageLoader.preloadRoundImage(context, imageUrl, width, height, radius, borderColor, borderWidth, imageLoadListener);
            }
        }
    }
}
