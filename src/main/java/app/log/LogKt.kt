/*
 * Top-level logging functions that forward to the AppLogger companion so Kotlin callers can log
 * without naming it; messages are dropped while no logger is registered.
 */
package app.log

@JvmOverloads
fun debug(tag: String, msg: String, throwable: Throwable? = null) {
    AppLogger.debug(tag, msg, throwable)
}

@JvmOverloads
fun error(tag: String, msg: String, throwable: Throwable? = null) {
    AppLogger.error(tag, msg, throwable)
}

@JvmOverloads
fun info(tag: String, msg: String, throwable: Throwable? = null) {
    AppLogger.info(tag, msg, throwable)
}

/**
 * Resolved again on every read: the cached logger, else the router's result, else null.
 */
val logger get() = AppLogger.resolveLogger()

@JvmOverloads
fun verbose(tag: String, msg: String, throwable: Throwable? = null) {
    AppLogger.verbose(tag, msg, throwable)
}

@JvmOverloads
fun warn(tag: String, msg: String, throwable: Throwable? = null) {
    AppLogger.warn(tag, msg, throwable)
}
