package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that lays a dark shade, rounded at the chosen corners, over itself at night. */
public class NightShadowLinearLayout extends LinearLayout {

    private final NightShade mShade = new NightShade();

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** corners: bit 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left (15 = all). */
    public void setCorners(int radius, int corners) {
        mShade.setCorners(radius, corners);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mShade.draw(canvas, getWidth(), getHeight());
    }
}
