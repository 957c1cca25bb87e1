package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.ui.view.widget.RoundImageView;

/** A book cover with rounded corners; the default cover shows until an image is set. */
public class RatioCoverView extends RoundImageView {

    public RatioCoverView(Context context) {
        super(context, null);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setDefaultCover(Drawable drawable) {
        if (getDrawable() == null) {
            setImageDrawable(drawable);
        }
    }
}
