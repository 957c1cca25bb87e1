package com.torbedor.iReader.bookshelf.ui;

/** The shelf's mode: browsing, or editing (books picked to move or delete). */
public enum ShelfMode {
    Normal, Edit
}
