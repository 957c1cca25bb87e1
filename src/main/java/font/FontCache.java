package font;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces loaded from font files, by path. */
public class FontCache {

    private static final Map<String, Typeface> sFonts = new HashMap<>();

    public static synchronized void clear() {
        sFonts.clear();
    }
}
