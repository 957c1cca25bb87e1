/*
 * Routes AppInfo calls to the shared Host object under this path.
 */
package com.torbedor.app.provider

import appinfo.AppInfo
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Route(path = "/main/host/host/")
class HostProvider : IProvider, AppInfo by Host
