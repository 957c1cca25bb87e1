package urlparams

import com.torbedor.router.api.Router
import deviceinfo.DeviceInfo

/** The URL params of the device, from the service at "/main/device/device/". */
object UrlParamsProvider {
    private const val PATH = "/main/device/device/"

    fun get(): DeviceInfo = Router.getService(DeviceInfo::class, PATH) ?: throw IllegalStateException("no DeviceInfo at $PATH")
}
