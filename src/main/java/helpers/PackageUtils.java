/*
 * Reports the active network kind by delegating to DeviceUtils.getNetName.
 */
package helpers;

import android.content.Context;

public class PackageUtils {
    public static String getNetworkType(Context context) {
        return DeviceUtils.getNetName(context);
    }
}
