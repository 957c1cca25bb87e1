/*
 * Looks up an installed package's icon, version name and label through PackageManager, returning
 * null when the package is not installed, and draws the app's own icon into a bitmap.
 */
package helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class AppInfoUtils {
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap getAppIcon(Context context) {
        Drawable d = getInstalledAppIcon(context, context.getPackageName());
        if (d == null) return null;
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel; -1 by -1 becomes a 1 by 1 bitmap.
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        // The canvas draws into the bitmap, with the bounds set just before so that the drawable
        // fills it.
        d.draw(new Canvas(b));
        return b;
    }

    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppTitle(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
