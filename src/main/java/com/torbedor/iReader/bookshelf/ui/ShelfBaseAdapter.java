package com.torbedor.iReader.bookshelf.ui;

import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.ShelfItem;

/** Base of the shelf's grid adapters. */
public abstract class ShelfBaseAdapter extends BaseAdapter {

    /** The line under a book's title: its label (a drama's episodes and state; none for a plain book). */
    protected void bindExtraInfo(BookImageView view, ShelfItem item) {
        view.setSubTitle(new ShelfTextStyle(), item.getLabel());
    }
}
