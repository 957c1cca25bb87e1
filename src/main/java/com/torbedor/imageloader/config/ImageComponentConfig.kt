/*
 * Holds one process-wide image loading configuration and logs what changes when a new one is
 * assigned. Callers start from Config.toBuilder, set values, then call build or apply and assign
 * the result to config. Both build and apply copy the current global value, but they pass every
 * constructor argument, so the result carries only the caller's own values.
 */
package com.torbedor.imageloader.config

import android.content.Context
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.LibraryGlideModule
import device.util.ComponentLogs
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic

object ImageComponentConfig {
    /**
     * Volatile makes a newly assigned Config visible to other threads; the swap and the log that
     * follows are not one atomic step.
     */
    @Volatile
    @JvmStatic
    var config: Config = Config()
        set(newConfig) {
            // The old value is captured before the write so logChanges can compare both.
            val oldConfig = field
            field = newConfig
            logChanges(oldConfig, newConfig)
        }

    private fun logChanges(oldConfig: Config, newConfig: Config) {
        // The whole diff, reflection included, runs only when d() returns a logger.
        ComponentLogs.Logger.d()?.let { logger ->
            val changes = Config::class.java.declaredFields.mapNotNull { field ->
                field.isAccessible = true
                // Every declared field is read on both objects and compared with equals, so a
                // diskCacheSize going from 262144000 to 104857600 yields
                // "diskCacheSize=104857600".
                val oldValue = field.get(oldConfig)
                val newValue = field.get(newConfig)

                if (oldValue != newValue) "${field.name}=$newValue" else null
            }

            // Assigning an equal Config logs "Config(no changes)".
            val changesLog =
                if (changes.isNotEmpty()) changes.joinToString(", ") else "no changes"
            logger.d("Updated YWImageComponent.config: Config($changesLog)")
        }
    }

    /**
     * The default disk cache is 250 MiB, or 262144000 bytes, which fits in Int.
     */
    data class Config(
            val diskCachePath: String = "",
            val diskCacheSize: Int = 250 * 1024 * 1024,
            val memoryCacheSize: Int = 0,
            var decodeFormat: DecodeFormat = DecodeFormat.PREFER_ARGB_8888,
            var context: Context? = null,
            var executor: Executor? = null,
            var libraryGlideModules: List<LibraryGlideModule>? = null,
            var reportRepeatLoad: Boolean = false,
            var analysisImgLoad: Boolean = false,
    ) {

        /**
         * 返回一个包含这些配置的新配置对象
         */
        fun apply(): Config {
            // Here config names the object's global property, not this; with all nine arguments
            // given in constructor order the copy equals this, and nothing is assigned back.
            return config.copy(
                diskCachePath,
                diskCacheSize,
                memoryCacheSize,
                decodeFormat,
                context,
                executor,
                libraryGlideModules,
                reportRepeatLoad,
                analysisImgLoad,
            )
        }

        /**
         * 返回一个配置建造器
         */
        fun toBuilder(): Builder {
            return Builder(this)
        }

        /**
         * Each field starts from the given config so untouched settings carry over; every with
         * method returns this builder through the standard apply scope function.
         */
        class Builder(config: Config) {
            // reportRepeatLoad and analysisImgLoad are taken from the source config
            private var reportRepeatLoad: Boolean = config.reportRepeatLoad
            private var analysisImgLoad: Boolean = config.analysisImgLoad
            private var diskCachePath: String = config.diskCachePath
            private var diskCacheSize: Int = config.diskCacheSize
            private var memoryCacheSize: Int = config.memoryCacheSize
            private var decodeFormat: DecodeFormat = config.decodeFormat
            private var context: Context? = config.context
            private var executor: Executor? = config.executor
            private var libraryGlideModules: List<LibraryGlideModule>? =
                config.libraryGlideModules

            fun withDiskCachePath(path: String): Builder =
                apply { this.diskCachePath = path }

            fun withDiskCacheSize(size: Int): Builder =
                apply { this.diskCacheSize = size }

            fun withMemoryCacheSize(size: Int): Builder =
                apply { this.memoryCacheSize = size }

            fun withDecodeFormat(format: DecodeFormat): Builder =
                apply { this.decodeFormat = format }

            fun withContext(context: Context): Builder =
                apply { this.context = context }

            fun withReportRepeatLoad(reportRepeatLoad: Boolean): Builder =
                apply { this.reportRepeatLoad = reportRepeatLoad }

            fun withExecutor(executor: Executor): Builder =
                apply { this.executor = executor }

            fun withLibraryGlideModules(modules: List<LibraryGlideModule>): Builder =
                apply { this.libraryGlideModules = modules }

            fun withAnalysisImgLoad(analysisImgLoad: Boolean): Builder =
                apply { this.analysisImgLoad = analysisImgLoad }

            /**
             * A nested class cannot see its constructor parameter here, so config again means the
             * global property, and the arguments must keep the Config constructor's order.
             */
            fun build(): Config = config.copy(
                diskCachePath,
                diskCacheSize,
                memoryCacheSize,
                decodeFormat,
                context,
                executor,
                libraryGlideModules,
                reportRepeatLoad,
                analysisImgLoad,
            )
        }
    }
}
