package com.torbedor.iReader.bookshelf.manager;

/** The shelf's cells in memory, kept in step with the shelf tables. */
public class ShelfItemManager {
    private static final ShelfItemManager sInstance = new ShelfItemManager();

    public static ShelfItemManager getInstance() {
        return sInstance;
    }

    /** Reloads the shelf from the tables. */
    public void refresh() {
        BookShelfDataManager.getInstance().onShelfDataChanged();
    }
}
