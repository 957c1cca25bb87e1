package com.torbedor.utils;

import android.content.Context;
import android.os.Build;

/** Values of the common URL params p3, p25 and p33. */
public class ParamValues {
    public static String p3 = String.valueOf(25166256);
    public static int p25 = Build.VERSION.SDK_INT;

    public static String getP33(Context context) {
        return context.getPackageName();
    }
}
