package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.ShelfItem;

import java.util.concurrent.ConcurrentHashMap;

/** The books picked on the shelf in edit mode, by their row id. */
public class ShelfManager {
    private static final ShelfManager sInstance = new ShelfManager();
    private final ConcurrentHashMap<Long, ShelfItem> mSelected = new ConcurrentHashMap<>();

    public static ShelfManager getInstance() {
        return sInstance;
    }

    public ConcurrentHashMap<Long, ShelfItem> getSelectedItems() {
        return mSelected;
    }

    /** The item (moved back onto the shelf) stays picked, as it is now. */
    public void addItem(ShelfItem item) {
        mSelected.put(item.id, item);
    }

    /** The item left the shelf (into a folder), so it is no longer a picked shelf item. */
    public void removeItem(long id) {
        mSelected.remove(id);
    }
}
