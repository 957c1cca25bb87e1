/*
 * Reads the app's own label and an MD5 hex of its first signing certificate; any failure gives
 * null.
 */
package helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class AppUtils {
    public static String getAppName(Context context) {
        return AppInfoUtils.getAppTitle(context, context.getPackageName());
    }

    /** MD5 of the app's first signing certificate, or null. */
    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context) {
        try {
            // toCharsString gives the certificate encoding as hex text, and that text is what gets
            // hashed.
            Signature[] s = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return s == null || s.length == 0 ? null : CryptoUtils.md5(s[0].toCharsString());
        } catch (Exception e) {
            return null;
        }
    }
}
