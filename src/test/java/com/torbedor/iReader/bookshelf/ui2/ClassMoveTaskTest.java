/*
 * Checks that ClassMoveTask moves picked shelf items between the main shelf and a folder. Each
 * test starts from a shelf that setUp rebuilds on a fresh database. A test picks items through
 * BookShelfEditManager, runs the task, then drains the main looper so queued UI work has landed.
 * It then checks positions in BookShelfDataManager, the class DBAdapter stores, the toast, the
 * selection and the mode. The last test drives ToolsAnimationListener directly against the
 * fragment's tools bar and animating flag.
 */
package com.torbedor.iReader.bookshelf.ui2;

import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfEditManager;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfModeManager;
import com.torbedor.iReader.bookshelf.ui.ShelfTestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassMoveTaskTest {

    private final ToolsShelfFragment fragment = new ToolsShelfFragment();

    @Before
    public void setUp() throws Exception {
        // Must come first: it drops the DBAdapter singleton so getInstance below opens a new
        // database, and it clears any mode and picks left by an earlier test.
        ShelfTestDb.reset();
        DBAdapter db = DBAdapter.getInstance();
        // Books A and B sit on the main shelf "书架", a row with no book (-1) stands for folder F,
        // and book C is filed under F.
        db.insertShelfItem((int) book("A", 1, 1), 1, 1, -1, "书架");
        db.insertShelfItem((int) book("B", 2, 1), 1, 2, -1, "书架");
        db.insertShelfItem(-1, 2, 3, -1, "F");
        db.insertShelfItem((int) book("C", 3, 1), 3, -1, 1000000, "F");
        // Rebuilds the manager's view of the shelf from the rows just inserted, so
        // getShelfPosition and getFolderItems see them.
        BookShelfDataManager.getInstance().onShelfDataChanged();
        // Starts in edit mode, so the later check that a move returns to Normal mode proves a
        // change.
        ShelfModeManager.getInstance().setMode(ShelfMode.Edit_Normal);
    }

    private static BookShelfDataManager shelf() {
        return BookShelfDataManager.getInstance();
    }

    private static List<String> names(List<ShelfItem> items) {
        List<String> out = new ArrayList<>();
        for (ShelfItem i : items) {
            out.add(i.getName());
        }
        return out;
    }

    /**
     * Selects each picked item, runs the task synchronously for the target class, then idles the
     * main looper so posted work such as the toast and the refresh finishes before any assert.
     */
    private void move(String className, ShelfItem... picked) {
        for (ShelfItem i : picked) {
            BookShelfEditManager.getInstance().select(i);
        }
        new ClassMoveTask(fragment, className, null, null).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedBooksMoveIntoAFolderAndBackOntoTheShelf() {
        // Positions 0 and 1 are A and B; once they move, the shelf holds only folder F, which
        // lists B, A and then C.
        move("F", shelf().getShelfPosition(0, true).item, shelf().getShelfPosition(1, true).item);

        assertEquals(1, shelf().getShelfCount(true));
        assertEquals("F", shelf().getShelfPosition(0, true).info.className);
        assertEquals(List.of("B", "A", "C"), names(shelf().getFolderItems("F")));
        // Row id 1 is book A's shelf row, now stored under class F.
        assertEquals("F", DBAdapter.getInstance().queryShelfItemClassById(1));
        assertEquals("已移动2本书", ShadowToast.getTextOfLatestToast());
        assertTrue(ShelfManager.getInstance().getSelectedItems().isEmpty());
        assertEquals(ShelfMode.Normal, ShelfModeManager.getInstance().getMode());

        // "全部图书" is the target for moving back to the main shelf; index 2 of the folder is C,
        // which then takes position 0 ahead of the folder.
        move("全部图书", shelf().getFolderItems("F").get(2));
        assertEquals("C", shelf().getShelfPosition(0, true).item.getName());
        assertEquals("F", shelf().getShelfPosition(1, true).info.className);
    }

    @Test
    public void aFolderEmptiedOntoTheShelfIsRemoved() {
        // Moving F's only book out empties the folder, so it is removed: the shelf counts A, B and
        // C, and getFolderItems returns null.
        move("全部图书", shelf().getFolderItems("F").get(0));

        assertEquals(3, shelf().getShelfCount(true));
        assertEquals("C", shelf().getShelfPosition(0, true).item.getName());
        assertNull(shelf().getFolderItems("F"));
        assertEquals("书架", DBAdapter.getInstance().queryShelfItemClassById(3));
    }

    @Test
    public void toolsAnimationEndHidesTheBarOrShowsItAndTellsTheCaller() {
        // The listener only touches the tools bar, so a bare View is enough.
        fragment.toolsBar = new android.view.View(org.robolectric.RuntimeEnvironment.getApplication());
        int[] shown = {0};
        // A hiding listener makes the bar INVISIBLE and does not run the callback, as the final
        // count of 1 shows.
        new ToolsAnimationListener(fragment, true, () -> shown[0]++).onAnimationEnd(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.INVISIBLE, fragment.toolsBar.getVisibility());

        ToolsAnimationListener show = new ToolsAnimationListener(fragment, false, () -> shown[0]++);
        // onAnimationStart sets animating; onAnimationEnd clears it, shows the bar and runs the
        // callback once.
        show.onAnimationStart(null);
        assertTrue(fragment.animating);
        show.onAnimationEnd(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, fragment.toolsBar.getVisibility());
        assertEquals(1, shown[0]);
        assertTrue(!fragment.animating);
    }
}
