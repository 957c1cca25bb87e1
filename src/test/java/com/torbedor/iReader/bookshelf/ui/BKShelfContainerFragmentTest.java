/*
 * Drives ActivityBookShelf under Robolectric: it switches to the shelf tab and reads the visible
 * grid back as cell texts. Helpers walk the view tree depth-first to find views by text or type,
 * run the main looper after each action, and pull the next started intent from the activity's
 * shadow. ShelfTestDb resets the database before each test. The tests open books and a folder, add
 * a book from the reader while the shelf is stopped, pick books in edit mode and move them into a
 * folder. The last test follows a drama on a local MockWebServer so that it appears on the drama
 * shelf.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.book;
import static com.torbedor.iReader.bookshelf.ui.ShelfTestDb.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailActivity;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.RetentionAddBookSelfDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import history.db.ReadHistoryDBAdapter;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The shelf tab on the main screen: opening, books added meanwhile, the drama shelf, edit mode and folders. */
@RunWith(RobolectricTestRunner.class)
public class BKShelfContainerFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by openShelf, and the other helpers read the activity from it, so openShelf must run
     * first.
     */
    private ActivityController<ActivityBookShelf> shelf;

    @Before
    public void setUp() throws Exception {
        ShelfTestDb.reset();
    }

    @After
    public void tearDown() {
        // the readers opened here keep their history
        ReadHistoryDBAdapter.getInstance().close();
    }

    private static void idle() {
        // Runs every task already queued on the main looper; posted UI updates only appear after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order depth-first search that tests the view itself first, then each child in turn, and
     * returns the first match or null.
     */
    private static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View screen() {
        return shelf.get().getWindow().getDecorView();
    }

    private void click(String text) {
        // Matches the first TextView whose text equals the argument exactly; with no match,
        // performClick throws.
        find(screen(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        idle();
    }

    /** The main screen, on its shelf tab: the grid. */
    private GridView openShelf() {
        shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        idle();
        // The shelf tab button is found by its content description, not by its text.
        find(screen(), v -> "bookshelf_button".contentEquals(String.valueOf(v.getContentDescription()))).performClick();
        idle();
        // The grid must also be shown, so a hidden GridView elsewhere in the tree is skipped.
        return (GridView) find(screen(), v -> v instanceof GridView && v.isShown());
    }

    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter; its empty texts are dropped and the rest
            // joined by spaces, so a folder cell reads like "F 共1本".
            List<String> texts = texts(grid.getAdapter().getView(i, null, grid));
            texts.removeIf(String::isEmpty);
            out.add(String.join(" ", texts));
        }
        return out;
    }

    private static void tap(AdapterView<?> grid, int position) {
        // Passes the position as the row id too, then idles so the results of the click get
        // posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private Intent nextStarted() {
        // Pops the next intent the shelf activity started, or null if there is none.
        return shadowOf(shelf.get()).getNextStartedActivity();
    }

    private long bookWithFile(String name, int bookId) throws Exception {
        File file = tmp.newFile(name + ".txt");
        // One short chapter of text, enough for the reader to open the file.
        Files.write(file.toPath(), "第一章 出发\n一路向西。".getBytes("UTF-8"));
        BookItem b = new BookItem();
        b.mName = name;
        b.mBookID = bookId;
        b.mType = 1;
        b.mFile = file.getPath();
        DBAdapter.getInstance().insertBook(b);
        // The id read after insertBook is what callers pass as the shelf item id.
        return b.mID;
    }

    @Test
    public void aTapOpensTheBookInTheReaderAndAFolderListsItsBooks() throws Exception {
        DBAdapter db = DBAdapter.getInstance();
        // Folder F at shelf order 1 holds book B, and loose book A follows at order 2, so the grid
        // shows the folder first.
        db.insertShelfItem(-1, 2, 1, -1, "F");
        db.insertShelfItem((int) book("B", 2, 1), 3, -1, 1000000, "F");
        db.insertShelfItem((int) bookWithFile("A", 1), 1, 2, -1, "书架");
        GridView grid = openShelf();
        assertEquals(List.of("F 共1本", "A"), cells(grid));

        tap(grid, 1);
        Intent open = nextStarted();
        // The reader is addressed by a URI that carries the book id, and resolveActivity checks
        // that this URI maps to the TXT reader.
        assertEquals(Uri.parse("iReaderEpub://book?bookid=1"), open.getData());
        assertEquals(Activity_BookBrowser_TXT.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup().get();
        assertEquals("A", reader.getFragment().getBookName());

        tap(grid, 0);
        // A folder tap opens an AlertDialog that lists the folder's book names.
        ListView folder = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("B", folder.getAdapter().getItem(0));
        tap(folder, 0);
        assertEquals(Uri.parse("iReaderEpub://book?bookid=2"), nextStarted().getData());
    }

    @Test
    public void booksStoredWhileAwayShowWhenBackOnTheShelf() throws Exception {
        GridView grid = openShelf();
        // With an empty shelf, the tab shows a prompt text instead of books.
        assertTrue(find(screen(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().startsWith("书架还没有书")) != null);
        // The shelf is stopped, not finished, so the later restart reuses the same grid.
        shelf.pause().stop();
        book("Stored", 3, 1);
        File kept = tmp.newFile("Kept.txt");
        Files.write(kept.toPath(), "第一章 出发\n一路向西。".getBytes("UTF-8"));
        // Opens the reader on a file for a book id that is not on the shelf; leaving the reader
        // offers to add the book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .setData(Uri.parse("iReaderEpub://book?bookid=504")).putExtra("FilePath", kept.getPath());
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        reader.onBackPressed();
        // taps closer than 500 ms count as repeats
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ShadowDialog.getLatestDialog().findViewById(com.dj.sevenRead.R.id.tv_add_book_self).performClick();
        // The add button switches to a retention dialog and finishes the reader.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RetentionAddBookSelfDialog && reader.isFinishing());

        // Back on the shelf, both the book stored while it was stopped and the one added from the
        // reader show up.
        shelf.restart().start().resume();
        idle();
        assertEquals(List.of("Stored", "Kept"), cells(grid));
    }

    @Test
    public void longPressPicksTapsPickAndUnpickAndTheBarMovesThePickedIntoAFolder() throws Exception {
        DBAdapter db = DBAdapter.getInstance();
        db.insertShelfItem((int) book("A", 1, 1), 1, 1, -1, "书架");
        db.insertShelfItem((int) book("B", 2, 1), 1, 2, -1, "书架");
        // Loose books A and B sit at orders 1 and 2, then folder F at 3 holds C.
        db.insertShelfItem(-1, 2, 3, -1, "F");
        db.insertShelfItem((int) book("C", 3, 1), 3, -1, 1000000, "F");
        GridView grid = openShelf();
        View bar = find(screen(), v -> v instanceof TextView && "移动到…".contentEquals(((TextView) v).getText()));
        assertFalse(bar.isShown());

        // The long press on A enters edit mode with A picked, which shows the move bar.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        idle();
        assertTrue(bar.isShown());
        // Picks B, then unpicks A, so only B carries the check.
        tap(grid, 1);
        tap(grid, 0);
        assertEquals(List.of("A", "✓ B", "F 共1本"), cells(grid));
        // Picks A again, so two books are picked for the move.
        tap(grid, 0);

        bar.performClick();
        // The dialog holds a ViewGridMoveToFolder grid whose first entry counts the two loose
        // books and whose second entry is F.
        GridView picker = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ViewGridMoveToFolder);
        assertEquals(List.of("未分类书籍 共2本", "F 共1本"), cells(picker).subList(0, 2));
        tap(picker, 1);
        // The move finishes off the main thread, so the loop idles until its toast appears, for up
        // to about two seconds.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("已移动2本书", ShadowToast.getTextOfLatestToast());
        // A and B now sit in F with C, so the shelf shows only the folder, and the hidden bar
        // shows that edit mode has ended.
        assertEquals(List.of("F 共3本"), cells(grid));
        assertFalse(bar.isShown());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Pressing back in edit mode leaves it, resetting the mode and clearing the picks.
        shelf.get().onBackPressed();
        idle();
        assertEquals(ShelfMode.Normal, ShelfModeManager.getInstance().getMode());
        assertTrue(ShelfManager.getInstance().getSelectedItems().isEmpty());
        assertFalse(bar.isShown());
    }

    @Test
    public void theDramaShelfOpensThePlayerPageAndAFollowedDramaJoinsIt() throws Exception {
        MockWebServer server = new MockWebServer();
        // Bound to the loopback address that the server property below names.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        String series = "{\"code\":0,\"body\":{\"id\":7,\"name\":\"甜剧\",\"external_id\":77,"
                + "\"collect\":{\"status\":false,\"count\":5},\"current_count\":2,\"episode_list\":[{\"id\":1,\"order\":1,"
                + "\"external_id\":101,\"source_type\":2,\"name\":\"第1集\"}]}}";
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Serves the detail reply for any short_play/detail path and records the short_play_id it
        // was asked for; every other path gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().contains("/short_play/detail")) {
                    return new MockResponse().setResponseCode(404);
                }
                asked.add(request.getRequestUrl().queryParameter("short_play_id"));
                return new MockResponse().setBody(series);
            }
        });
        GridView grid = openShelf();
        click("短剧");
        // The drama tab starts with six entries, and the text of the first cell is pinned.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("极品保镖之神域龙尊 1集/140集 完结", cells(grid).get(0));

        tap(grid, 0);
        Intent page = nextStarted();
        // The shelf is paused while the player page is in front, and resumed once that page is
        // destroyed.
        shelf.pause();
        assertEquals(ShortPlayDetailActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<ShortPlayDetailActivity> player = Robolectric.buildActivity(ShortPlayDetailActivity.class, page).setup();
        View follow = null;
        // The player loads its detail over the network, so the loop idles until the follow text
        // appears, for up to about two seconds.
        for (int i = 0; i < 100 && follow == null; i++) {
            Thread.sleep(20);
            idle();
            follow = find(player.get().getWindow().getDecorView(), v -> v instanceof TextView && "追剧".contentEquals(((TextView) v).getText()));
        }
        // The first detail request names the drama tapped on the shelf; the follow click then goes
        // to the follow text's parent, and the confirm button of the dialog it opens is pressed.
        assertEquals("54000405", asked.get(0));
        ((View) follow.getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dj.sevenRead.R.id.confirm).performClick();
        player.pause().stop().destroy();
        shelf.resume();
        idle();
        // The followed drama is added at the front, giving seven entries.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("甜剧 1集/2集 完结", cells(grid).get(0));
        server.shutdown();
    }
}
