package com.torbedor.iReader.bookshelf.item;

/** One entry of the shelf: a book (or a book in a folder), as the shelf tables hold it. */
public class ShelfItem {
    public long id;
    public int bookId;
    public String bookName;
    public String filePath;
    public String readPosition;
    public String className;
    public int type;
    public int category;
    public int resId;
    public int resType;
    public int source;

    public long getId() {
        return id;
    }
}
