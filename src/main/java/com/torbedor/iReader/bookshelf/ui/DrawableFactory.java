/*
 * Builds a solid-filled rounded rectangle with no stroke: one radius in pixels for all four
 * corners and an ARGB color.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.GradientDrawable;

/** Plain shape drawables for the shelf's views. */
public class DrawableFactory {

    public static GradientDrawable createRoundRect(int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(radius);
        d.setColor(color);
        return d;
    }
}
