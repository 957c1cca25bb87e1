package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.ShelfItem;

import java.util.Map;

/** Edit mode of the shelf grid: its mode and the books picked (kept by ShelfManager). */
public class BookShelfEditManager {
    private static final BookShelfEditManager sInstance = new BookShelfEditManager();

    public static BookShelfEditManager getInstance() {
        return sInstance;
    }

    public ShelfMode getShelfMode() {
        return ShelfModeManager.getInstance().getMode();
    }

    private Map<Long, ShelfItem> selected() {
        return ShelfManager.getInstance().getSelectedItems();
    }

    public boolean isSelected(int bookId) {
        for (ShelfItem item : selected().values()) {
            if (item.bookId == bookId) {
                return true;
            }
        }
        return false;
    }

    /** True when the item was not picked before. */
    public boolean select(ShelfItem item) {
        return item != null && selected().put(item.id, item) == null;
    }

    /** True when the item was picked. */
    public boolean unselect(ShelfItem item) {
        return item != null && selected().remove(item.id) != null;
    }

    /** A picked book read again from the tables replaces the picked copy. */
    public void refreshSelectedItem(ShelfItem item) {
        selected().replace(item.id, item);
    }
}
