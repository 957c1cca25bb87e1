/*
 * Loads drawables from the app's resources with no theme, so theme attributes inside them don't
 * resolve.
 */
package com.torbedor.iReader.tools;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/** Resource helpers for views. */
public class UiUtil {

    public static Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId, null);
    }
}
