/*
 * Clips whatever CoverView draws to a rounded rectangle spanning the whole view. setCornerRadius
 * stores the radius and redraws. onDraw rebuilds the clip path on every frame from the current
 * width and height.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.torbedor.iReader.batch.ui.view.CoverView;

/** A cover clipped to rounded corners. */
public class MultiShapeView extends CoverView {

    private final Path clip = new Path();
    /**
     * Corner radius in pixels. The default of 0 gives a plain rectangular clip.
     */
    private float radius;

    public MultiShapeView(Context context) {
        super(context);
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Wrapping the draw in save and restore removes the clip once the cover is drawn, so later
        // drawing on this canvas is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
