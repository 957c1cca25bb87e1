package helpers;

import android.content.Context;

public class OaidUtils {
    /** No OAID provider is part of this build. */
    public static String getOaid(Context context) {
        return null;
    }
}
