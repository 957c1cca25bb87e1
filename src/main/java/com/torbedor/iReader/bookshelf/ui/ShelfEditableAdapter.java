package com.torbedor.iReader.bookshelf.ui;

/** A shelf grid whose cells can be picked in edit mode. */
public interface ShelfEditableAdapter {

    boolean isItemChecked(int position);

    void setItemChecked(int position, boolean checked);

    boolean isSelectable(int position);

    int getCountForEdit();
}
