/*
 * Sends DID debug messages to the app logger, tagged "DID" by default.
 */
package com.torbedor.app.did

import app.log.AppLogger

object DidLogger {
    fun log(tag: String = "DID", message: String) = AppLogger.debug(tag, message)
}
