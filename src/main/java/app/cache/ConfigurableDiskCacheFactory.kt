/*
 * Supplies Glide with a disk cache from whichever factory was passed in. If that yields nothing,
 * it falls back to an internal cache built from the stored context, and wraps the result in
 * ContextDiskCache with that context.
 */
package app.cache

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory

class ConfigurableDiskCacheFactory : DiskCache.Factory {
    /**
     * Set by both constructors; used for the fallback factory and the wrapper.
     */
    var context: Context
    var internalFactory: InternalCacheDiskCacheFactory? = null
    var externalFactory: ExternalPreferredCacheDiskCacheFactory? = null

    constructor(internalFactory: InternalCacheDiskCacheFactory, context: Context) {
        this.internalFactory = internalFactory
        this.context = context
    }

    constructor(externalFactory: ExternalPreferredCacheDiskCacheFactory, context: Context){
        this.externalFactory = externalFactory
        this.context = context
    }

    override fun build(): DiskCache? {
        // 内部缓存工厂优先；只有未设置时才使用外部缓存工厂，二者都未产出缓存时回退到内部缓存
        val cache = (if (internalFactory != null) internalFactory!!.build() else externalFactory?.build())
            ?: InternalCacheDiskCacheFactory(context).build()
        // Each call returns a new wrapper around the cache just built.
        return ContextDiskCache(cache!!, context)
    }
}
