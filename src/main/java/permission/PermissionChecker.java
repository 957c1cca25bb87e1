/*
 * Holds the launch-required and optional permission lists and answers which of them are granted.
 * filterPermissions checks each entry against the application context and returns the ones not
 * granted, in input order; checkPermissions returns the same. hasPermission checks a single
 * permission against the application context, while hasPermissions checks against the context
 * passed in.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions the app asks for: those the launch needs and the optional ones. */
public class PermissionChecker {

    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] CUSTOM_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    public interface ResultCallback {
        void onResult(boolean accept);
    }

    private static ResultCallback sCallback;

    public static void reset() {
        sCallback = null;
    }

    /** The permissions of the list not yet granted. */
    public static String[] checkPermissions(String[] permissions) {
        return filterPermissions(permissions);
    }

    public static String[] filterPermissions(String[] permissions) {
        Context context = APP.getAppContext();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // An empty result means everything was granted, and an empty input also gives an empty
        // result.
        return missing.toArray(new String[0]);
    }

    public static boolean hasPermission(String permission) {
        return APP.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array gives true; the first permission not granted ends the loop with false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
