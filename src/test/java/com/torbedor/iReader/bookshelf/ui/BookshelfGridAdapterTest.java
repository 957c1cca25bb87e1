/*
 * Checks BookshelfGridAdapter and BookshelfFolderGridAdapter against shelf rows written through
 * DBAdapter after ShelfTestDb resets the database. Each test inserts rows, reloads
 * BookShelfDataManager where the adapter reads from it, and then asserts on cell texts and on the
 * picks held by BookShelfEditManager. The tests cover an ad cell that shifts every later position,
 * edit-mode marks on books and folders, and the folder picker's leading entry and catalog fields.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.book;
import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookshelfGridAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShelfTestDb.reset();
    }

    /** Shelf: folder F (books B, C) first, then loose book A. */
    private void folderAndBook() {
        DBAdapter db = DBAdapter.getInstance();
        // The folder row comes first, then B and C inside F with in-folder orders 1000000 and
        // 1000001, then A at shelf order 2.
        db.insertShelfItem(-1, 2, 1, -1, "F");
        db.insertShelfItem((int) book("B", 2, 1), 3, -1, 1000000, "F");
        db.insertShelfItem((int) book("C", 3, 1), 3, -1, 1000001, "F");
        db.insertShelfItem((int) book("A", 1, 1), 1, 2, -1, "书架");
    }

    /**
     * An IAdView that returns itself as its view and records every transact_command it receives.
     */
    static class FakeAd extends View implements IAdView {
        final List<String> commands = new ArrayList<>();

        FakeAd(Context c) {
            super(c);
        }

        public boolean loadAd() {
            return true;
        }

        public View getAdView(Bundle extra) {
            return this;
        }

        public Bundle transact(Bundle b, Callback cb) {
            commands.add(b.getString("transact_command"));
            return null;
        }

        public void startNightAnim() {
        }

        public void onDestroy() {
        }
    }

    @Test
    public void adCellAtFiveShiftsTheBooksAfterItForViewsAndPicks() {
        for (int i = 0; i < 7; i++) {
            // Seven loose books, b0 to b6, with book ids 100 to 106 at orders 0 to 6.
            DBAdapter.getInstance().insertShelfItem((int) book("b" + i, 100 + i, 1), 1, i, -1, "书架");
        }
        // Reloads the manager's data from the database, since the adapter below reads from the
        // manager.
        BookShelfDataManager.getInstance().onShelfDataChanged();
        FakeAd ad = new FakeAd(ctx);
        // The fragment reports the ad as shown and supplies FakeAd, which puts an ad cell into the
        // grid.
        BookshelfGridAdapter adapter = new BookshelfGridAdapter(ctx, new BaseFAVFragment() {
            @Override
            public boolean isBookshelfAdShown() {
                return true;
            }

            @Override
            public IAdView getShelfAdView() {
                return ad;
            }
        });

        // Seven books plus the ad cell.
        assertEquals(8, adapter.getCount());
        assertSame(ad, adapter.getView(5, null, null));
        assertEquals(List.of("shelf_set_params"), ad.commands);
        // Position 6 shows b5, the book pushed along by the ad at position 5.
        assertEquals(List.of("b5"), texts(adapter.getView(6, null, null)));

        assertFalse(adapter.isSelectable(5));
        // Position 6 maps to book id 105, not 106, so picks follow the same shift; position 7
        // holds b6 and stays unpicked.
        adapter.setItemChecked(6, true);
        assertTrue(BookShelfEditManager.getInstance().isSelected(105));
        assertFalse(BookShelfEditManager.getInstance().isSelected(106));
        assertTrue(adapter.isItemChecked(6));
        assertFalse(adapter.isItemChecked(7));
    }

    @Test
    public void editModeMarksPicksAndAFolderMarkPicksOrUnpicksAllItsBooks() {
        folderAndBook();
        BookShelfDataManager.getInstance().onShelfDataChanged();
        // Edit mode is set before the adapter is built so that its cells show marks.
        ShelfModeManager.getInstance().setMode(ShelfMode.Edit_Normal);
        BookshelfGridAdapter adapter = new BookshelfGridAdapter(ctx, new BaseFAVFragment());
        // Position 1 is loose book A, id 1; B, the first book in F, is then picked directly.
        adapter.setItemChecked(1, true);
        BookShelfEditManager.getInstance().select(BookShelfDataManager.getInstance().getFolderItems("F").get(0));

        assertEquals(List.of("✓", "A"), texts(adapter.getView(1, null, null)));
        View folder = adapter.getView(0, null, null);
        // The folder cell shows how many of its books are picked, 1 of its 2, and the folder
        // counts as checked only when both are picked.
        assertEquals(List.of("1", "F", "共2本"), texts(folder));
        assertFalse(adapter.isItemChecked(0));

        // The first click on the mark picks every book in F; the second click unpicks both and
        // leaves A's pick untouched.
        markOf(folder).performClick();
        assertTrue(adapter.isItemChecked(0));
        markOf(folder).performClick();
        assertFalse(BookShelfEditManager.getInstance().isSelected(2));
        assertFalse(BookShelfEditManager.getInstance().isSelected(3));
        assertTrue(BookShelfEditManager.getInstance().isSelected(1));
    }

    /** The folder cell's mark: the first text on its cover. */
    private static TextView markOf(View cell) {
        // The cover is the cell's first child and the mark is that cover's last child, so a change
        // to the cell layout breaks this lookup.
        android.view.ViewGroup cover = (android.view.ViewGroup) ((android.view.ViewGroup) cell).getChildAt(0);
        return (TextView) cover.getChildAt(cover.getChildCount() - 1);
    }

    @Test
    public void folderPickerLeadsWithAllBooksAndTakesCatalogFieldsOfType5() {
        folderAndBook();
        DBAdapter db = DBAdapter.getInstance();
        // Book R has type 5 and joins F as its third book; the catalog row for book id 4 supplies
        // its resource fields.
        db.insertShelfItem((int) book("R", 4, 5), 3, -1, 1000002, "F");
        db.compileStatement("insert into catalog (bookid, resource_type, resource_name, resource_id, resource_version)"
                + " values (4, 2, 'res', 9, 3)").executeInsert();
        BookshelfFolderGridAdapter adapter = new BookshelfFolderGridAdapter(ctx, null,
                db.execRawQuery("select shelfItemClass from shelfitem where shelfItemType = 2 order by shelfItemOrder"), true);

        assertEquals(2, adapter.getCount());
        // The leading entry counts loose books, which here is only A.
        assertEquals(List.of("未分类书籍", "共1本"), texts(adapter.getView(0, null, null)));
        BookImageView f = (BookImageView) adapter.getView(1, null, null);
        assertEquals(List.of("F", "共3本"), texts(f));
        // R is the third item of F, at index 2, and carries its name and id from the catalog row.
        assertEquals("res", f.getShelfItem(2).resourceName);
        assertEquals(9, f.getShelfItem(2).resourceId);
    }
}
