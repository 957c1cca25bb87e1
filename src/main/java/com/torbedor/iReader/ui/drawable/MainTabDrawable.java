/*
 * Fills the canvas with a colour, then draws the bitmap scaled to the bounds' width with its
 * aspect ratio kept. The bitmap sits either at the top or below the status bar; setImmersive
 * switches that offset and redraws.
 */
package com.torbedor.iReader.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.Util;

/**
 * A page top background: the bitmap stretched over the width from the top (below the status bar
 * unless immersive), the rest filled with the colour.
 */
public class MainTabDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int color;
    private final Bitmap bitmap;
    /**
     * False by default, so the bitmap starts below the status bar.
     */
    private boolean immersive;

    public MainTabDrawable(int color, Bitmap bitmap) {
        this.color = color;
        this.bitmap = bitmap;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // drawColor fills the whole clip, not only the bounds, and ignores the paint's alpha and
        // colour filter.
        canvas.drawColor(color);
        // Drawing a recycled bitmap throws, so only the colour shows then.
        if (bitmap != null && !bitmap.isRecycled()) {
            int top = b.top + (immersive ? 0 : Util.getStatusBarHeight());
            // The height keeps the aspect ratio: bounds 1080 wide and a 720x360 bitmap give
            // 1080*360/720 = 540; Math.max stops a zero width from dividing by zero.
            int h = b.width() * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
            canvas.drawBitmap(bitmap, null, new Rect(b.left, top, b.right, top + h), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because setAlpha can lower the bitmap's opacity.
        return PixelFormat.TRANSLUCENT;
    }
}
