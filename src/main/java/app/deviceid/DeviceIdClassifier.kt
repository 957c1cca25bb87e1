/*
 * Classifies device id strings by prefix and length as the box-id format, the box-data format or
 * neither, and reports the result as an int code or a short text.
 */
package app.deviceid

object DeviceIdClassifier {
    private const val TYPE_NONE = 2
    private const val TYPE_BOX_ID = 0
    private const val TYPE_BOX_DATA = 1

    fun isBoxIdFormat(deviceId: String?): Boolean {
        if (deviceId.isNullOrEmpty()) {
            return false
        }
        // Needs exactly 89 characters with a leading B, so "B" plus 88 characters matches and 90
        // characters does not; a D-prefixed id instead needs more than 89.
        return deviceId.startsWith("B") && deviceId.length == 89
    }

    private fun isDataIdFormat(deviceId: String?): Boolean {
        if (deviceId.isNullOrEmpty()) {
            return false
        }
        return deviceId.startsWith("D") && deviceId.length > 89
    }

    fun describeDeviceId(deviceId: String?): String {
        return when {
            isBoxIdFormat(deviceId) -> "boxId:${deviceId?.length}"
            isDataIdFormat(deviceId) -> "boxData${deviceId?.length}"
            else -> "deviceId为空"
        }
    }

    fun getType(deviceId: String?): Int {
        return when {
            isBoxIdFormat(deviceId) -> TYPE_BOX_ID
            isDataIdFormat(deviceId) -> TYPE_BOX_DATA
            else -> TYPE_NONE
        }
    }
}
