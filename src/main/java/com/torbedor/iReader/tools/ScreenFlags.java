/*
 * On API 28 and later, reads the display cutout from the window's root insets. It gives the
 * content view a left padding equal to the cutout's safe inset and keeps its other paddings.
 */
package com.torbedor.iReader.tools;

import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

/** Screen shapes: a notch (cutout) on the left edge pushes the content right. */
public class ScreenFlags {

    public static void checkIfLeftNotchScreen(Window window, View content) {
        // Root insets are null until the decor view is attached, so a call made before then does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT < 28 || window.getDecorView().getRootWindowInsets() == null) {
            return;
        }
        DisplayCutout cutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
        if (cutout != null && cutout.getSafeInsetLeft() > 0) {
            content.setPadding(cutout.getSafeInsetLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
