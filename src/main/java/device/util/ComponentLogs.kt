package device.util

import app.log.AppLogger

/** Logging of the image component, through the app logger when one is registered. */
object ComponentLogs {
    class Logger private constructor() {
        fun d(msg: String) = AppLogger.debug(TAG, msg)
        fun error(msg: String) = AppLogger.error(TAG, msg)

        companion object {
            private const val TAG = "ImageComponent"
            private val instance = Logger()

            /** The logger for debug output, null when no app logger is registered. */
            fun d(): Logger? = getLogger()

            fun getLogger(): Logger? = instance.takeIf { AppLogger.resolveLogger() != null }
        }
    }
}
