/*
 * Clips the image to a rounded rectangle before the image draws, and rounds only the corners whose
 * bits are set in corners.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/** A book cover with rounded corners; corners is a mask (1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left). */
public class BookCornersView extends AppCompatImageView {
    private final Path path = new Path();
    private boolean roundEnabled;
    private int radius;
    private int corners;

    public BookCornersView(Context context) {
        super(context);
    }

    public void setRoundEnabled(boolean roundEnabled) {
        this.roundEnabled = roundEnabled;
        invalidate();
    }

    public void setCorners(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When rounding is off or the radius is zero or less, the image draws unclipped.
        if (roundEnabled && radius > 0) {
            float r = radius;
            // Path takes an x and a y radius per corner, in the order top-left, top-right,
            // bottom-right, bottom-left; for example corners 3 with radius 8 gives
            // {8,8,8,8,0,0,0,0}, so only the top is rounded.
            float[] radii = {(corners & 1) != 0 ? r : 0, (corners & 1) != 0 ? r : 0, (corners & 2) != 0 ? r : 0, (corners & 2) != 0 ? r : 0,
                    (corners & 4) != 0 ? r : 0, (corners & 4) != 0 ? r : 0, (corners & 8) != 0 ? r : 0, (corners & 8) != 0 ? r : 0};
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            // The clip is set before super.onDraw, so the bitmap is drawn only inside the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
