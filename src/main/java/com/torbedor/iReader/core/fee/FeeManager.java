/*
 * Keeps each book's auto-buy choice in two layers: setAutoBuy holds it in a synchronized in-memory
 * map, and saveAutoBuy persists it in SP under "auto_buy_" plus the book id. isAutoBuy reads
 * memory first.
 */
package com.torbedor.iReader.core.fee;

import android.util.SparseBooleanArray;

import com.torbedor.iReader.DB.SPHelper;

/** Which books buy their next chapters automatically: kept in memory and saved in SP. */
public class FeeManager {

    private static final FeeManager sInstance = new FeeManager();
    private final SparseBooleanArray mAutoBuy = new SparseBooleanArray();

    public static FeeManager getInstance() {
        return sInstance;
    }

    public synchronized void setAutoBuy(int bookId, boolean autoBuy) {
        mAutoBuy.put(bookId, autoBuy);
    }

    public synchronized boolean isAutoBuy(int bookId) {
        // A book never set in memory falls back to the saved flag, and to false if nothing was
        // saved; for example, a book saved as true but never set in memory reads true.
        return mAutoBuy.get(bookId, SPHelper.getInstance().getBoolean("auto_buy_" + bookId, false));
    }

    public static void saveAutoBuy(int bookId, boolean autoBuy) {
        SPHelper.getInstance().setBoolean("auto_buy_" + bookId, autoBuy);
    }
}
