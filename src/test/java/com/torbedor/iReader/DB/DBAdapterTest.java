/*
 * Resets the DBAdapter singleton, seeds a shelf with books and folders, then makes the calls the
 * tools shelf uses to move a book out of a folder and bring another folder to the front. The final
 * query reads only folder rows (type 2) and plain book rows (type 1), ordered by shelfItemOrder,
 * so one assertion fixes both the resulting classes and the order numbers.
 */
package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void folderMovesKeepShelfOrderAndDropEmptyFolders() throws Exception {
        // Clears the private static instance so getInstance builds a new adapter instead of
        // reusing one from an earlier test.
        Field f = DBAdapter.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        DBAdapter db = DBAdapter.getInstance();
        assertTrue(db.queryShelfItemTableExist());
        db.insertShelfItem(1, 1, 10, -1, "书架");
        db.insertShelfItem(-1, 2, 20, -1, "A");
        db.insertShelfItem(2, 3, -1, 1000000, "A");
        db.insertShelfItem(3, 3, -1, 1000001, "B");
        assertEquals(10, db.queryFirstOrder());
        assertEquals(1000000, db.queryFirstInFolderOrder("A"));
        assertEquals("A", db.queryShelfItemClassById(2));
        assertFalse(db.queryShelfItemIsExistById(-1));

        // As the tools shelf moves book 2 out of folder A, then book 3's folder B to the front.
        db.updateShelfItemAll(2L, "书架", -1, db.queryFirstOrder() - 1, 1);
        db.clearInvalidClass(Arrays.asList("A", "书架"));
        db.pushFolderToFirstOrder("B");

        Cursor c = db.execRawQuery("select shelfItemId, shelfItemType, shelfItemOrder, shelfItemClass from shelfitem"
                + " where shelfItemType in (1, 2) order by shelfItemOrder");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(' ')
                    .append(c.getString(3)).append('|');
        }
        c.close();
        // Each row reads "id type order class|". queryFirstOrder was 10, so book 2 lands at 9 and
        // folder B one lower at 8.
        assertEquals("-1 2 8 B|2 1 9 书架|1 1 10 书架|", sb.toString());
    }
}
