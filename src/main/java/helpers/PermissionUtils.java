/*
 * Checks runtime permissions for this process and asks for the missing ones. getDenied filters a
 * list down to the permissions not granted. request uses that result to decide between answering
 * at once and starting the system prompt.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static boolean isGranted(Context context, String permission) {
        // Checks against this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getDenied(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (!isGranted(context, p)) denied.add(p);
        return denied.toArray(new String[0]);
    }

    /** Granted at once when nothing is missing; otherwise the system asks and the activity gets the answer. */
    public void request(Context context, int requestCode, PermissionCallback callback, String... permissions) {
        String[] denied = getDenied(context, permissions);
        // With nothing denied, the callback fires synchronously. Otherwise, from API 23, context
        // must be an Activity or the cast throws, only the denied subset is asked for, and
        // callback hears nothing on that path.
        if (denied.length == 0) {
            callback.onGranted();
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            ((Activity) context).requestPermissions(denied, requestCode);
        } else {
            // Below API 23 a missing permission cannot be asked for at run time, so it reports
            // denied at once.
            callback.onDenied();
        }
    }
}
