package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/** A folder cell of the move-to-folder grid (layout bookshelf_grid_folder_item). */
public class BookImageFolderView extends BookImageView {

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
