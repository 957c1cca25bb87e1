/*
 * Shows a book cover cropped to fill the view, with a fallback image that never replaces one
 * already shown.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

/** A book cover: the default image until the cover bitmap comes. */
public class CoverView extends AppCompatImageView {

    public CoverView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setDefaultImage(Bitmap bitmap) {
        // Only while nothing is shown, so a default arriving after the cover does not cover it up.
        if (getDrawable() == null) {
            setImageBitmap(bitmap);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
