/*
 * Clips the image view's drawing to a rounded rectangle over the whole view, padding included.
 * setCornerRadius stores the radius and redraws. onDraw rebuilds the clip path on every frame from
 * the current width and height.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image clipped to rounded corners. */
public class RoundImageView extends AppCompatImageView {

    private final Path clip = new Path();
    /**
     * Radius in pixels, used for both corner axes. 0 draws square corners.
     */
    private float radius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // Drawing inside save and restore removes the clip again once the image is drawn.
        super.onDraw(canvas);
        canvas.restore();
    }
}
