// Stand-in for the XXPermissions library's (renamed) permission check x_2.j = isGranted.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class x_2 {
    public static boolean j(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
