package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that lays a dark shade, rounded at the chosen corners, over itself at night. */
public class NightShadowRelativeLayout extends RelativeLayout {

    private final NightShade mShade = new NightShade();

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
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
