package com.torbedor.utils;

import android.util.Base64;

/** Base64 text for the RSA helpers' keys, cipher texts and signatures. */
public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
