package com.torbedor.iReader.theme.loader;

import com.torbedor.iReader.app.APP;

/** The app's theme; the built-in one takes its values from the app's resources. */
public class ThemeManager {
    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public int getColor(int resId) {
        return APP.getResources().getColor(resId);
    }

    public android.graphics.drawable.Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId);
    }

    public int getDimensionPixelSize(int resId) {
        return APP.getResources().getDimensionPixelSize(resId);
    }
}
