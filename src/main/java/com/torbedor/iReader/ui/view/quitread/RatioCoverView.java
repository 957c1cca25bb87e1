package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/** A book cover with rounded corners; the default cover shows until an image is set. */
public class RatioCoverView extends AppCompatImageView {

    private final Path clip = new Path();
    private float radius;

    public RatioCoverView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setDefaultCover(Drawable drawable) {
        if (getDrawable() == null) {
            setImageDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
