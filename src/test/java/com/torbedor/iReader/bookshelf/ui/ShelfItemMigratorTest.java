/*
 * Checks ShelfItemMigrator.initShelfItems, which fills shelfitem from booklist once and records
 * this in SPHelperTemp under bookshelfItemCreate. setUp clears that flag so each test starts
 * unmigrated. rows() prints shelfitem in insertion order as "id type order orderInFolder class|".
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfItemMigratorTest {

    @Before
    public void setUp() throws Exception {
        ShelfTestDb.reset();
        // Each test starts with the created flag off.
        SPHelperTemp.getInstance().setBoolean("bookshelfItemCreate", false);
    }

    private static void classAndTime(long id, String cls, long time) {
        android.database.sqlite.SQLiteStatement st = DBAdapter.getInstance()
                .compileStatement("update booklist set class = ?, readlasttime = ? where id = ?");
        st.bindString(1, cls);
        st.bindLong(2, time);
        st.bindLong(3, id);
        // Sets the class and read time of one booklist row, chosen by its row id.
        st.executeUpdateDelete();
    }

    private static String rows() {
        Cursor c = DBAdapter.getInstance().execRawQuery("select shelfItemId, shelfItemType, shelfItemOrder,"
                + " shelfItemOrderInFolder, shelfItemClass from shelfitem order by rowid");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(' ')
                    .append(c.getInt(3)).append(' ').append(c.getString(4)).append('|');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void booklistRowsAreCopiedIntoShelfitemOnce() {
        DBAdapter db = DBAdapter.getInstance();
        // Dropping the table leaves booklist as the only source for the copy.
        db.compileStatement("drop table shelfitem").execute();
        classAndTime(book("A", 1, 1), "", 40);
        classAndTime(book("B", 2, 1), "X", 30);
        classAndTime(book("C", 3, 1), "X", 20);
        // Book P has type 13 and is copied with type 5 and an order of its own.
        classAndTime(book("P", 0, 13), "书架", 10);

        ShelfItemMigrator.initShelfItems(true);
        // A, with no class, goes loose under the shelf class; B and C form folder X, whose folder
        // row has id -1, with B ahead of C; P gets type 5.
        String copied = "1 1 1000001 -1 书架|-1 2 1000002 -1 X|2 3 -1 1000000 X|3 3 -1 1000001 X|4 5 100000000 -1 书架|";
        assertEquals(copied, rows());
        assertTrue(SPHelperTemp.getInstance().getBoolean("bookshelfItemCreate", false));
        // Three top-level rows were written: A, folder X and P.
        assertEquals(3, BookShelfDataManager.getInstance().getShelfCount(true));
        assertEquals(2, BookShelfDataManager.getInstance().getFolderItems("X").size());

        // With the flag now set, a second run changes nothing.
        ShelfItemMigrator.initShelfItems(true);
        assertEquals(copied, rows());
    }

    @Test
    public void anExistingTableIsOnlyMarkedAsCreated() {
        book("A", 1, 1);
        // Passing false while shelfitem still exists writes no rows but still sets the flag.
        ShelfItemMigrator.initShelfItems(false);
        assertEquals("", rows());
        assertTrue(SPHelperTemp.getInstance().getBoolean("bookshelfItemCreate", false));
    }
}
