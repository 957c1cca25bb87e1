/*
 * Builds a rounded, solid-filled shape with an optional border; the stroke is added only when
 * strokeWidth is positive, so 0 gives no border.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.GradientDrawable;

/** Plain shapes drawn in code. */
public class ShapeDrawableUtil {

    public static GradientDrawable createRoundDrawable(int strokeWidth, int strokeColor, int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(radius);
        d.setColor(color);
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }
}
