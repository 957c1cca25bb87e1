/*
 * Reads every row of the cursor into a folder entry of type 2 holding its shelfItemClass, even
 * when reading throws partway; a null cursor leaves the list empty. getFolder indexes that list
 * directly, so an index outside 0 to getCount() - 1 throws.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/** The folders a cursor of shelfitem rows (shelfItemClass) names, in its order; the cursor is closed. */
public class ShelfFolderData {
    private final ArrayList<ShelfItemInfo> mFolders = new ArrayList<>();

    public ShelfFolderData(Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ShelfItemInfo info = new ShelfItemInfo();
                info.type = 2;
                info.className = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
                mFolders.add(info);
            }
        } finally {
            cursor.close();
        }
    }

    public int getCount() {
        return mFolders.size();
    }

    public ShelfItemInfo getFolder(int index) {
        return mFolders.get(index);
    }
}
