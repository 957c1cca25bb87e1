package com.torbedor.iReader.tools;

public class MathUtil {

    /** Empty, or the text "null". */
    public static boolean isEmptyNull(String s) {
        return isEmpty(s) || "null".equals(s);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** part of whole in percent; 0 when whole is not positive. */
    public static float percent(int part, int whole) {
        return whole <= 0 ? 0 : part * 100f / whole;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
