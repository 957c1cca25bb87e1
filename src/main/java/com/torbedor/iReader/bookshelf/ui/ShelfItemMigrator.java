/*
 * Moves the bookshelf data into a separate shelf-item table on first run. A shared-preference flag
 * records that the move is done. Books with no class, or with one of the listed general class
 * names, go straight onto the shelf with a sort value. Books in any other class are put under one
 * folder row per class and ordered inside that folder. Rows are read by last read time, newest
 * first, so newer books get lower sort values.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.ShelfItemManager;

import java.util.LinkedHashMap;

public class ShelfItemMigrator {

    public static void initShelfItems(boolean isSync) {
        initShelfItemsIfNeeded(true, isSync);
    }

    /**
     * If the flag is unset and the table already exists, only the flag is set. The migration runs
     * only when the table is missing, and a refresh follows only when isSync is true.
     */
    public static void initShelfItemsIfNeeded(boolean enabled, boolean isSync) {
        if (!enabled) {
            return;
        }

        boolean initialized = SPHelperTemp.getInstance().getBoolean("bookshelfItemCreate", false);
        if (!initialized) {
            if (DBAdapter.getInstance().queryShelfItemTableExist()) {
                SPHelperTemp.getInstance().setBoolean("bookshelfItemCreate", true);
            } else {
                ShelfItemMigrator migrator = new ShelfItemMigrator();
                migrator.migrateBooksToShelf();
                if (isSync) {
                    ShelfItemManager.getInstance().refresh();
                }
            }
        }
    }

    public void migrateBooksToShelf() {
        // If the table cannot be created, the method returns without setting the flag, so the next
        // check will try again. The flag is written before any row is copied.
        boolean createResult = DBAdapter.getInstance().createShelfItem();
        if (!createResult) {
            return;
        } else {
            SPHelperTemp.getInstance().setBoolean("bookshelfItemCreate", true);
        }
        Cursor booklistCursor = null;
        LinkedHashMap<String, Integer> folderMap = new LinkedHashMap<>();
        try {
            booklistCursor = DBAdapter.getInstance().execRawQuery("select * from booklist order by readlasttime desc");
            ContentValues values = new ContentValues();
            if (booklistCursor != null && booklistCursor.getCount() > 0) {
                // Each sort value is incremented before use, so the first shelf entry or folder
                // gets 1000001, the next 1000002, and so on.
                int maxSort = 1000000;
                int sort = maxSort;
                while (booklistCursor.moveToNext()) {
                    String className = booklistCursor.getString(booklistCursor.getColumnIndex("class"));
                    // Rows whose class is empty or one of these four names are treated as loose
                    // shelf books, not as folder members.
                    if (TextUtils.isEmpty(className)
                            || "全部图书".equals(className)
                            || "0".equals(className)
                            || "书架".equals(className)) {

                        int file_id = booklistCursor.getInt(booklistCursor.getColumnIndex("id"));
                        int type = booklistCursor.getInt(booklistCursor.getColumnIndex("type"));

                        // A loose book that already has a shelf row is skipped, so running this
                        // again adds no duplicate for it.
                        if (DBAdapter.getInstance().queryShelfItemIsExistById(file_id)) {
                            continue;
                        }

                        values.put("shelfItemId", file_id);
                        values.put("shelfItemClass", "书架");
                        int itemSort;
                        // Type 13 rows are stored as type 5 with a fixed sort of 100000000, which
                        // is above any value the counter reaches for the number of rows it can
                        // count. Every other loose book becomes type 1.
                        if (type == 13) {
                            itemSort = 100000000;
                            type = 5;
                        } else {
                            sort ++;
                            itemSort = sort;
                            type = 1;
                        }
                        DBAdapter.getInstance().insertShelfItem(file_id, type, itemSort, -1, "书架");

                    } else {
                        int file_id;
                        // A folder row, with id -1 and type 2, is inserted only the first time a
                        // class is seen, because folderMap gains the class right after its first
                        // book.
                        if (!folderMap.containsKey(className)) {
                            sort++;
                            DBAdapter.getInstance().insertShelfItem(-1, 2, sort, -1, className);
                        }

                        file_id = booklistCursor.getInt(booklistCursor.getColumnIndex("id"));
                        className = booklistCursor.getString(booklistCursor.getColumnIndex("class"));

                        // Positions inside a folder start at 1000000 and go up by one per book;
                        // for example, three books in one class get 1000000, 1000001 and 1000002.
                        int position = folderMap.get(className) == null ? 1000000 : folderMap.get(className) + 1;
                        DBAdapter.getInstance().insertShelfItem(file_id, 3, -1, position, className);
                        folderMap.put(className, position);
                    }
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
            if (booklistCursor != null) {
                booklistCursor.close();
            }
        }
    }

}
