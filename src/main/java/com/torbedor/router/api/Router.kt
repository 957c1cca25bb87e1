package com.torbedor.router.api

import com.torbedor.router.annotation.Route
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Finds services by their @Route path. */
object Router {
    private val routes = ConcurrentHashMap<String, Class<*>>()
    private val instances = ConcurrentHashMap<String, Any>()

    /** The app's route table: classes missing from this build are skipped. */
    private val ROUTE_TABLE = arrayOf(
        "com.torbedor.app.net.OkHttpBuilder",
        "com.torbedor.app.net.OkHttpFetcher",
        "com.torbedor.app.provider.HttpProvider",
        "com.torbedor.app.provider.HostProvider",
        "com.torbedor.app.provider.LogProvider",
        "com.torbedor.app.provider.device.DeviceRouteService",
        "com.torbedor.app.image.GlideImageFetcher",
        "com.torbedor.app.image.GlideImageBuilder",
        "app.account.AccountFacade",
    )

    /** Called by the Application at start. */
    @JvmStatic
    fun init() {
        for (name in ROUTE_TABLE) {
            runCatching { Class.forName(name) }.getOrNull()?.let { register(it) }
        }
    }

    @JvmStatic
    fun register(type: Class<*>) {
        val path = type.getAnnotation(Route::class.java)?.path
            ?: throw IllegalArgumentException("no @Route on ${type.name}")
        routes[path] = type
        instances.remove(path)
    }

    /** Null when nothing is registered under [path] or it is not a [type]. */
    @JvmStatic
    fun <T : Any> getService(type: KClass<T>, path: String): T? {
        val cls = routes[path] ?: return null
        if (!type.java.isAssignableFrom(cls)) return null
        val service = if (RouterApi::class.java.isAssignableFrom(cls)) {
            cls.getDeclaredConstructor().newInstance()
        } else {
            instances.getOrPut(path) { cls.getDeclaredConstructor().newInstance() }
        }
        return type.java.cast(service)
    }
}
