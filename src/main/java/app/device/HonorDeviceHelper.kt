/*
 * Reads the EMUI version by reflection on SystemProperties and pairs it with the manufacturer name
 * to spot Honor devices that report no EMUI version.
 */
package app.device

import android.os.Build
import android.text.TextUtils
import com.torbedor.iReader.tools.LOG

/**
 * 荣耀设备辅助类
 */
object HonorDeviceHelper {
    private const val brand = "HONOR"
    private const val systemPropertiesClass = "android.os.SystemProperties"
    private const val getMethodName = "get"
    private const val emuiVersionProperty = "ro.build.version.emui"

    private fun isHonor() = Build.MANUFACTURER.equals(brand, ignoreCase = true)

    private fun isHonorEmui(): Boolean {
        // Read even on non-Honor devices, since it runs before isHonor.
        val version = getEmuiVersion()
        return isHonor() && !TextUtils.isEmpty(version)
    }

    /**
     * Any failure, including a missing class or a null or non-string result, is logged and yields
     * an empty string.
     */
    fun getEmuiVersion(): String {
        return try {
            val cls = Class.forName(systemPropertiesClass)
            val methodGet = cls.getDeclaredMethod(getMethodName, String::class.java)
            methodGet.invoke(cls, emuiVersionProperty) as String
        } catch (t: Throwable) {
            LOG.e(t)
            ""
        }
    }

    /**
     * 是荣耀，且不是Emui
     */
    fun isHonorWithoutEmui() = isHonor() && !isHonorEmui()
}
