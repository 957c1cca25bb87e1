package com.torbedor.iReader.bookshelf.ui;

/** A shelfitem row: its type (1 book, 2 folder, 3 book in a folder, 5 the plus cell) and class (folder name). */
public class ShelfItemInfo {
    public int type;
    public String className;
    public int shelfItemOrder;
}
