package com.torbedor.iReader.ui.view.bookCityWindow;

/** The book-store floating window: who hears when it shows and closes. */
public class BookCityWindowManager {

    private static final BookCityWindowManager sInstance = new BookCityWindowManager();
    private Runnable mShowCallback;
    private Runnable mCloseCallback;

    public static BookCityWindowManager getInstance() {
        return sInstance;
    }

    public void setShowCallback(Runnable callback) {
        mShowCallback = callback;
    }

    public void setCloseCallback(Runnable callback) {
        mCloseCallback = callback;
    }
}
