/*
 * Holds one shared shelf mode that starts at Normal; setMode replaces it and reset returns it to
 * Normal, and every caller sees the same instance.
 */
package com.torbedor.iReader.bookshelf.ui;

/** The shelf's current mode. */
public class ShelfModeManager {

    private static final ShelfModeManager sInstance = new ShelfModeManager();
    private ShelfMode mMode = ShelfMode.Normal;

    public static ShelfModeManager getInstance() {
        return sInstance;
    }

    public void setMode(ShelfMode mode) {
        mMode = mode;
    }

    public ShelfMode getMode() {
        return mMode;
    }

    public void reset() {
        mMode = ShelfMode.Normal;
    }
}
