package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;

/** The shelf cell of a short drama. */
public class DramaImageView extends BookImageView {

    public DramaImageView(Context context) {
        super(context);
    }
}
