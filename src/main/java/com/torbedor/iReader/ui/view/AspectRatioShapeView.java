/*
 * An ImageView that keeps its measured height and derives its width from it.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** An image whose width follows its height by the given aspect ratio (width / height). */
public class AspectRatioShapeView extends ImageView {

    private float mAspectRatio;

    public AspectRatioShapeView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 (the default) or below keeps the normal measurement; otherwise a measured
        // height of 200 with ratio 0.75 gives width 150, whatever the width spec asked.
        if (mAspectRatio > 0) {
            setMeasuredDimension(Math.round(getMeasuredHeight() * mAspectRatio), getMeasuredHeight());
        }
    }
}
