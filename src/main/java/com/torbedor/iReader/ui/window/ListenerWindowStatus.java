package com.torbedor.iReader.ui.window;

/** A window of a WindowControl opened or closed. */
public interface ListenerWindowStatus {
    void onOpened(int windowId);

    void onClosed(int windowId);
}
