package com.torbedor.iReader.read.util;

/** The page colours of the reader's themes. */
public class ReadThemeUtil {

    /** The background colour ("#RRGGBB") of a theme key; night themes start "theme_bg_yejian". */
    public static String getThemeBgColor(String key) {
        return key != null && key.startsWith("theme_bg_yejian") ? "#121212" : "#F5F1E6";
    }
}
