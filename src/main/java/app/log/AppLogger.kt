/*
 * Defines a logging service that is found through the router under a fixed path, with companion
 * helpers that look the implementation up on demand and cache it. The level helpers pass the
 * matching android.util.Log priority to log and silently drop the message while no implementation
 * is registered.
 */
package app.log

import android.util.Log

import com.torbedor.router.api.IService
import com.torbedor.router.api.Router

interface AppLogger: IService {

    val debug: Boolean

    /**
     * type receives an android.util.Log priority constant such as Log.DEBUG, which is what the
     * companion helpers pass.
     */
    fun log(type: Int, tag: String, msg: String, throwable: Throwable? = null)

    /**
     * Forwards log calls to the logger registered under [ROUTE_PATH].
     */
    companion object LoggerHelper {
        const val ROUTE_PATH = "/main/log/log/"

        // Passing null to setCachedLogger clears the cache so the next call asks the router again;
        // a non-null value is used without any router lookup.
        private var cachedLogger: AppLogger? = null

        fun getCachedLogger(): AppLogger? = cachedLogger

        fun setCachedLogger(logger: AppLogger?) {
            cachedLogger = logger
        }

        // Looks the logger up through the router and caches it once found
        @JvmStatic
        fun resolveLogger(): AppLogger? = cachedLogger ?: run {
            // A null result is not cached, so each log call queries the router again until a
            // logger is registered.
            Router.getService(AppLogger::class, ROUTE_PATH)?.also {
                cachedLogger = it
            }
        }

        // @JvmStatic and @JvmOverloads let Java callers write AppLogger.debug(tag, msg) without a
        // companion reference or a throwable argument; the other level helpers follow the same
        // pattern.
        @JvmStatic
        @JvmOverloads
        fun debug(tag: String, msg: String, throwable: Throwable? = null) {
            resolveLogger()?.log(Log.DEBUG, tag, msg, throwable)
        }

        @JvmStatic
        @JvmOverloads
        fun error(tag: String, msg: String, throwable: Throwable? = null) {
            resolveLogger()?.log(Log.ERROR, tag, msg, throwable)
        }

        @JvmStatic
        @JvmOverloads
        fun info(tag: String, msg: String, throwable: Throwable? = null) {
            resolveLogger()?.log(Log.INFO, tag, msg, throwable)
        }

        @JvmStatic
        @JvmOverloads
        fun verbose(tag: String, msg: String, throwable: Throwable? = null) {
            resolveLogger()?.log(Log.VERBOSE, tag, msg, throwable)
        }

        @JvmStatic
        @JvmOverloads
        fun warn(tag: String, msg: String, throwable: Throwable? = null) {
            resolveLogger()?.log(Log.WARN, tag, msg, throwable)
        }

    }
}
