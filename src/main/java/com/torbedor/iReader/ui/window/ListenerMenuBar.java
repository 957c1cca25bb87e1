package com.torbedor.iReader.ui.window;

/** A tap on a menu bar item: the window's id, the item's id and where the bar sits. */
public interface ListenerMenuBar {
    void onMenuBar(int index, int id, int x, int y);
}
