package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.plugin.PluginRely;

/** A RelativeLayout that lays a dark shade, rounded at the chosen corners, over itself at night. */
public class NightShadowRelativeLayout extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mRadii = new float[8];

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x80000000);
    }

    /** corners: bit 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left (15 = all). */
    public void setCorners(int radius, int corners) {
        for (int i = 0; i < 4; i++) {
            mRadii[2 * i] = mRadii[2 * i + 1] = (corners & (1 << i)) != 0 ? radius : 0;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (PluginRely.getEnableNight()) {
            mPath.reset();
            mPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadii, Path.Direction.CW);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
