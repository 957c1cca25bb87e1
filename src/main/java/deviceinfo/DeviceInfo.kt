package deviceinfo

/** Device ids, screen size and the device URL params (route "/main/device/device/"). */
interface DeviceInfo {
    val displayWidth: Int
    val displayHeight: Int
    fun fillParams(params: MutableMap<String, String>)
    fun getEmptyDeviceId(desensitization: Boolean): String
    fun getDeviceId(desensitization: Boolean): String
    fun getUniqueId(desensitization: Boolean): String
}
