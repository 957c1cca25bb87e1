/*
 * Checks the permissions, asks the activity for only the missing ones, and remembers the request
 * code and callback. onRequestPermissionsResult, which the activity must forward, then uses them
 * to report the outcome.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/** Asks an activity for permissions and tells the callback whether all were granted. */
public class PermissionUtils {
    private int requestCode;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public void requestPermissions(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        // When all are already granted, the callback runs at once and no request or state is
        // stored.
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        this.requestCode = requestCode;
        this.callback = callback;
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or before any request has stored a callback, are
        // ignored.
        if (requestCode != this.requestCode || callback == null) return;
        // An empty result, as when the request is cancelled, counts as denied.
        if (grantResults.length == 0) {
            callback.onPermissionDenied();
            return;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied();
                return;
            }
        }
        callback.onPermissionGranted();
    }
}
