/*
 * Base64 helpers: encode produces a single line, and decode also accepts text with line breaks.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

public class BASE64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
