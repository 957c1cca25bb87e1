package deviceextras

import android.os.Build

object DeviceExtras {
    /** The build fingerprint. */
    fun getExtra(): String? = Build.FINGERPRINT
}
