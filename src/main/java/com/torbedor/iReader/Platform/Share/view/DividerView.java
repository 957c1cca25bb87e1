/*
 * Draws one dashed line across the view's full width at its vertical middle. Colour, thickness,
 * dash and gap are set in code, and each setter redraws.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/** A dashed horizontal line. */
public class DividerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dash and gap lengths in pixels; 4 and 4 give a pattern that repeats every 8 pixels.
     */
    private float dashWidth = 4;
    private float dashGap = 4;

    public DividerView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLineHeight(int height) {
        paint.setStrokeWidth(height);
        invalidate();
    }

    public void setDashWidth(int width) {
        dashWidth = width;
        invalidate();
    }

    public void setDashGap(int gap) {
        dashGap = gap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dash effect is rebuilt on each draw from the current lengths, so a setter's change
        // shows on the next frame.
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
