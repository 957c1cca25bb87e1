package com.torbedor.iReader.read.ui.manager;

/** The reader's UI state shared by its views: whether the unlock panel was seen. */
public class ReadUiManager {

    private static final ReadUiManager sInstance = new ReadUiManager();
    private boolean mUnlockExposed;

    public static ReadUiManager getInstance() {
        return sInstance;
    }

    public void setUnlockExposed(boolean exposed) {
        mUnlockExposed = exposed;
    }

    public boolean isUnlockExposed() {
        return mUnlockExposed;
    }
}
