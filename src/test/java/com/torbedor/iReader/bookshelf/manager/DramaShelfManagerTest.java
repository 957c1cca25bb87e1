/*
 * Checks that the built-in dramas are put on the bookshelf once, even across repeated data
 * changes, and read back with their stored fields. setUp nulls the DBAdapter singleton by
 * reflection so the manager opens the database afresh for this test.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.DramaShelfItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DramaShelfManagerTest {

    @Before
    public void setUp() throws Exception {
        Field f = DBAdapter.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void builtInDramasGoOnTheShelfOnceAndReadBack() {
        BookShelfDataManager data = BookShelfDataManager.getInstance();
        // Called twice; the count staying at six shows the second change adds no duplicates.
        data.onShelfDataChanged();
        data.onShelfDataChanged();

        assertEquals(6, data.getShelfCount(false));
        BookShelfDataManager.ShelfPosition first = data.getShelfPosition(0, false);
        DramaShelfItem drama = (DramaShelfItem) first.item;
        assertEquals(7, first.info.type);
        // The first of the six dramas has order -6.
        assertEquals(-6, first.info.shelfItemOrder);
        assertEquals(54000405L, drama.getId());
        assertEquals("极品保镖之神域龙尊", drama.getName());
        assertEquals("1集/140集 完结", drama.getLabel());
        assertEquals(31, drama.getType());
        // The last position, index 5, holds a different drama with its own label.
        assertEquals("1集/175集 完结", ((DramaShelfItem) data.getShelfPosition(5, false).item).getLabel());
    }
}
