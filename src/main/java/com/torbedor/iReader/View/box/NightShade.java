package com.torbedor.iReader.View.box;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.torbedor.iReader.plugin.PluginRely;

/** The dark shade, rounded at the chosen corners, that the NightShadow layouts lay over themselves at night. */
final class NightShade {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mRadii = new float[8];

    NightShade() {
        mPaint.setColor(0x80000000);
    }

    /** corners: bit 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left (15 = all). */
    void setCorners(int radius, int corners) {
        for (int i = 0; i < 4; i++) {
            mRadii[2 * i] = mRadii[2 * i + 1] = (corners & (1 << i)) != 0 ? radius : 0;
        }
    }

    void draw(Canvas canvas, int width, int height) {
        if (PluginRely.getEnableNight()) {
            mPath.reset();
            mPath.addRoundRect(0, 0, width, height, mRadii, Path.Direction.CW);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
