/*
 * Forwards every DiskCache call unchanged to the wrapped cache; the context it carries can be
 * reassigned but is not read by any method here.
 */
package app.cache

import android.content.Context
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * 包装 DiskCache 并持有一个可替换的 Context
 */
class ContextDiskCache(private val diskCache: DiskCache, var context: Context) : DiskCache {

    override fun clear() {
        diskCache.clear()
    }

    override fun delete(key: Key?) {
        diskCache.delete(key)
    }

    override fun get(key: Key?): File? {
        return diskCache.get(key)
    }

    override fun put(key: Key?, writer: DiskCache.Writer?) {
        diskCache.put(key, writer)
    }
}
