/*
 * Looks up the AppInfo service at its router path and throws when none is registered.
 */
package appinfo

import com.torbedor.router.api.Router

object AppInfoProvider {
    private const val PATH = "/main/host/host/"

    fun get(): AppInfo = Router.getService(AppInfo::class, PATH) ?: throw IllegalStateException("no AppInfo at $PATH")
}
