package com.torbedor.iReader.bookshelf.ui;

/** The text style of a shelf cell's title lines (the cell's defaults). */
public class ShelfTextStyle {
}
