/*
 * Singleton that holds what the shelf screen draws: shelf cells, folder contents keyed by class
 * name, and drama cells. onShelfDataChanged rebuilds all three snapshots from the
 * shelfitem/booklist join and DramaShelfManager. The screen then reads them through getters that
 * take a bookMode flag. The fields are volatile and are replaced whole, never changed in place, so
 * a reader holds either the old list or the finished new one. The static helpers build cover file
 * paths under the storage root.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfItemInfo;
import com.torbedor.iReader.tools.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shelf's data as the shelf screen shows it. */
public class BookShelfDataManager {
    private static final BookShelfDataManager sInstance = new BookShelfDataManager();

    public static BookShelfDataManager getInstance() {
        return sInstance;
    }

    /**
     * For example, type 1 and bookId 42 give the storage root followed by "cover/1_42".
     */
    public static String getBookCoverPath(int type, int bookId) {
        return StorageUtil.getRootDir() + "cover/" + type + "_" + bookId;
    }

    /** The image shown for book (type, bookId) outside the shelf: its saved cover. */
    public static String getImageUrl(int type, int bookId) {
        return getBookCoverPath(type, bookId);
    }

    /**
     * The "_play_" infix keeps a drama's cover apart from a book cover that has the same type and
     * number.
     */
    public static String getShortPlayCoverPath(int type, Long playId) {
        return StorageUtil.getRootDir() + "cover/" + type + "_play_" + playId;
    }

    /** A queued dialog may show while the current activity is alive. */
    public boolean canShowDialog(dialogqueue.QueuedDialog<?> dialog) {
        // The dialog argument is not read. The answer depends only on a current activity existing
        // and not finishing.
        android.app.Activity a = com.torbedor.iReader.app.APP.getCurrActivity();
        return a != null && !a.isFinishing();
    }

    /** One cell of the shelf grid: what the shelfitem row says, and its book (none for a folder). */
    public static class ShelfPosition {
        public ShelfItemInfo info;
        public ShelfItem item;
    }

    /**
     * Cells in shelf order, folder cells included. Books inside folders are kept in mFolders
     * instead.
     */
    private volatile List<ShelfPosition> mShelf = new ArrayList<>();
    private volatile Map<String, CopyOnWriteArrayList<ShelfItem>> mFolders = new HashMap<>();
    private volatile List<ShelfPosition> mDramas = new ArrayList<>();

    /**
     * The tables changed under the shelf: reloads its cells (by order), its folders' books and the
     * dramas (the built-in ones go in once).
     */
    public void onShelfDataChanged() {
        // The built-in dramas are inserted before the drama list is read, so they appear in the
        // snapshot.
        DramaShelfManager.INSTANCE.insertInternalDramas();
        mDramas = DramaShelfManager.INSTANCE.getDramaShelfItems();
        List<ShelfPosition> shelf = new ArrayList<>();
        Map<String, CopyOnWriteArrayList<ShelfItem>> folders = new HashMap<>();
        // Folder rows (type 2) skip the booklist join and carry only type and class. Ordering by
        // shelf order and then order in folder keeps each folder's books in their folder order.
        Cursor c = DBAdapter.getInstance().rawQuery("select s.shelfItemType, s.shelfItemClass, b.* from shelfitem s"
                + " left join booklist b on s.shelfItemType <> 2 and s.shelfItemId = b.id"
                + " where s.shelfItemType in (1, 2, 3, 5) order by s.shelfItemOrder, s.shelfItemOrderInFolder", null);
        try {
            while (c.moveToNext()) {
                ShelfItemInfo info = new ShelfItemInfo();
                info.type = c.getInt(0);
                info.className = c.getString(1);
                // The item is null for a folder, or when no booklist row matched (the id column is
                // null), for example a shelf row whose book row is gone.
                ShelfItem item = info.type == 2 || c.isNull(c.getColumnIndex("id")) ? null : DBAdapter.getInstance().creatHolder(c);
                // Type 3 rows are books inside a folder. They are grouped under their class name
                // rather than becoming cells, and a type 3 row with no book is dropped.
                if (info.type == 3) {
                    if (item != null) {
                        CopyOnWriteArrayList<ShelfItem> list = folders.get(info.className);
                        if (list == null) {
                            folders.put(info.className, list = new CopyOnWriteArrayList<>());
                        }
                        list.add(item);
                    }
                } else {
                    ShelfPosition p = new ShelfPosition();
                    p.info = info;
                    p.item = item;
                    shelf.add(p);
                }
            }
        } finally {
            c.close();
        }
        // The shared fields are assigned only after the whole cursor is read, so readers never see
        // a half-built list.
        mShelf = shelf;
        mFolders = folders;
    }

    /** bookMode false: the drama shelf. */
    private List<ShelfPosition> shelf(boolean bookMode) {
        return bookMode ? mShelf : mDramas;
    }

    public int getShelfCount(boolean bookMode) {
        return shelf(bookMode).size();
    }

    public ShelfPosition getShelfPosition(int index, boolean bookMode) {
        List<ShelfPosition> shelf = shelf(bookMode);
        // Any out-of-range index, -1 included, returns null rather than throwing.
        return index >= 0 && index < shelf.size() ? shelf.get(index) : null;
    }

    public CopyOnWriteArrayList<ShelfItem> getFolderItems(String className) {
        return mFolders.get(className);
    }

    public static boolean isFolder(ShelfPosition position) {
        return position.info != null && position.info.type == 2;
    }
}
