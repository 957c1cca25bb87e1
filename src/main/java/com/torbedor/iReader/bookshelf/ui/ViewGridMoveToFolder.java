package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.GridView;

/** The grid of folders the picked books can be moved to. */
public class ViewGridMoveToFolder extends GridView {

    public ViewGridMoveToFolder(Context context) {
        super(context);
        setNumColumns(3);
    }
}
