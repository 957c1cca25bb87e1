package com.torbedor.iReader.ui.window;

/** A horizontal fling: left turns forward, right turns back. */
public interface Listener_Flying {
    void onFlyingLeft();

    void onFlyingRight();
}
