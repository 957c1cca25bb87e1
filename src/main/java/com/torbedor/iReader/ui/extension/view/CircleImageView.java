/*
 * Clips the image view to an oval outline that fills its width and height, so a square view shows
 * a circle. It also crops the image to fill that shape.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An image shown inside a circle. */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval spans the view's full size, so a non-square view shows an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without clipping, the outline would shape only shadows and not the drawn image.
        setClipToOutline(true);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
