package com.torbedor.iReader.read.ui.manager;

/** Where the reader was opened from: the shelf or elsewhere. */
public class ReadPageState {

    public static boolean fromShelf;

    public static void setFromShelf(boolean fromShelf) {
        ReadPageState.fromShelf = fromShelf;
    }
}
