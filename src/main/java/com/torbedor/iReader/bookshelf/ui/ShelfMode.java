package com.torbedor.iReader.bookshelf.ui;

/** The shelf's mode: browsing, editing (books picked to move or delete), or dragging in edit mode. */
public enum ShelfMode {
    Normal, Edit_Normal, Eidt_Drag
}
