/*
 * Forwards app log calls to LOG at the level matching the Android priority, appending any
 * throwable's stack trace.
 */
package com.torbedor.app.provider

import android.util.Log
import com.torbedor.utils.LOG

internal object LogPrinter : app.log.AppLogger {
    override val debug: Boolean get() = false

    override fun log(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        var message = msg
        if (throwable != null) {
            message += " \n  " + Log.getStackTraceString(throwable)
        }
        // Priorities outside debug, info, warn and error, such as verbose or assert, go to
        // verbose.
        when (priority) {
            Log.DEBUG -> LOG.debug(tag, message)
            Log.INFO -> LOG.info(tag, message)
            Log.WARN -> LOG.warn(tag, message)
            Log.ERROR -> LOG.error(tag, message)
            else -> LOG.verbose(tag, message)
        }
    }
}
