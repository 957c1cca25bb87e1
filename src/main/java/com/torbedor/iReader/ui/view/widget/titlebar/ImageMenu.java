package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/** A title-bar menu entry shown as an image. */
public class ImageMenu extends AppCompatImageView {

    public ImageMenu(Context context) {
        super(context);
    }
}
