/*
 * Router entry forwarding every logger call to the shared LogPrinter.
 */
package com.torbedor.app.provider

import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Route(path = "/main/log/log/")
class LogProvider : IProvider, app.log.AppLogger by LogPrinter
