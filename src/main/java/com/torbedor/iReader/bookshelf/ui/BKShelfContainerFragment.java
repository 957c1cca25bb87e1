/*
 * Shelf tab whose layout is built in code: a book/drama switch, a three-column grid with an empty
 * hint over it, and an edit bar. The grid reads cells from BookShelfDataManager in the current
 * mode, and BookshelfGridAdapter maps grid positions to shelf indexes. Taps and long presses
 * branch on the shelf mode. Leaving edit mode by back clears the picked items, and each resume
 * fixes the shelf tables before refreshing.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * The shelf tab: a 书籍 / 短剧 switch over the grid (BookshelfGridAdapter in book or drama mode), or
 * a hint when it is empty. A tap opens the book, the folder or the drama's player page; a long press
 * starts edit mode, where taps pick and unpick and the bar moves the picked books to a folder.
 */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {

    private TextView mEmpty;
    private GridView mGrid;
    private TextView mBooksTab, mDramasTab;
    private View mEditBar;
    /** The grid shows the books (else the short dramas). */
    private boolean mBookMode = true;

    /**
     * showShelf(true) comes last because it needs the grid, tabs, hint and edit bar in place, and
     * it installs the first adapter and sets visibilities.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        int pad = Util.dipToPixel2(16);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout tabs = new LinearLayout(ctx);
        mBooksTab = label(ctx, "书籍", v -> showShelf(true));
        mDramasTab = label(ctx, "短剧", v -> showShelf(false));
        // Width 0 with weight 1 splits the row evenly between the two tab labels.
        tabs.addView(mBooksTab, new LinearLayout.LayoutParams(0, -2, 1));
        tabs.addView(mDramasTab, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(tabs);
        FrameLayout shelf = new FrameLayout(ctx);
        mGrid = new GridView(ctx);
        mGrid.setNumColumns(3);
        mGrid.setPadding(pad, pad, pad, pad);
        mGrid.setVerticalSpacing(pad);
        mGrid.setHorizontalSpacing(pad);
        mGrid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        mGrid.setOnItemLongClickListener((parent, view, position, id) -> onCellLongClick(position));
        shelf.addView(mGrid);
        mEmpty = new TextView(ctx);
        mEmpty.setText(R.string.shelf_empty);
        mEmpty.setTextColor(Color.rgb(34, 34, 34));
        mEmpty.setGravity(Gravity.CENTER);
        // Added after the grid, the hint draws on top of it in the FrameLayout.
        shelf.addView(mEmpty);
        // Height 0 with weight 1 lets the shelf take all the height left over by the tabs and the
        // edit bar.
        root.addView(shelf, new LinearLayout.LayoutParams(-1, 0, 1));
        mEditBar = label(ctx, "移动到…", v -> showMoveToFolder());
        mEditBar.setBackgroundColor(Color.rgb(238, 238, 238));
        root.addView(mEditBar, new LinearLayout.LayoutParams(-1, -2));
        showShelf(true);
        return root;
    }

    private TextView label(Context ctx, String text, View.OnClickListener click) {
        TextView v = new TextView(ctx);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, Util.dipToPixel2(12), 0, Util.dipToPixel2(12));
        v.setTextColor(Color.rgb(34, 34, 34));
        v.setOnClickListener(click);
        return v;
    }

    /** The 书籍 / 短剧 switch: the grid takes a book-mode or drama-mode adapter. */
    private void showShelf(boolean bookMode) {
        mBookMode = bookMode;
        mBooksTab.setTextColor(bookMode ? Color.rgb(232, 85, 78) : Color.rgb(153, 153, 153));
        mDramasTab.setTextColor(bookMode ? Color.rgb(153, 153, 153) : Color.rgb(232, 85, 78));
        // A fresh adapter is made on each switch, and the mode passed in decides which list it
        // shows.
        mAdapter = new BookshelfGridAdapter(mGrid.getContext(), this, bookMode);
        mGrid.setAdapter(mAdapter);
        // Updates the empty hint and the edit bar for the newly chosen list.
        onShelfRefreshed();
    }

    private void onCellClick(int position) {
        // The grid position is mapped through the adapter's shelfIndex. getShelfPosition returns
        // null for an out-of-range index, and the tap is then ignored.
        BookShelfDataManager.ShelfPosition cell = BookShelfDataManager.getInstance().getShelfPosition(mAdapter.shelfIndex(position), mBookMode);
        if (cell == null) {
            return;
        }
        // Outside Normal mode a tap only toggles the pick, and only on cells the adapter marks
        // selectable.
        if (BookShelfEditManager.getInstance().getShelfMode() != ShelfMode.Normal) {
            if (mAdapter.isSelectable(position)) {
                mAdapter.setItemChecked(position, !mAdapter.isItemChecked(position));
            }
        } else if (!mBookMode) {
            // The shelf keeps the drama's id, not its album: the detail reply brings that.
            ShortPlayDetailFragment.open(getActivity(), 0L, (int) cell.item.getId(), false);
        } else if (BookShelfDataManager.isFolder(cell)) {
            // The folder check runs before the item check because folder cells never have an item.
            showFolder(cell.info.className);
        } else if (cell.item != null) {
            // A book cell whose booklist row is missing has a null item, so the tap does nothing.
            openBook(cell.item);
        }
    }

    /** A long press starts edit mode with the cell picked. */
    private boolean onCellLongClick(int position) {
        // The long press is not consumed when edit mode is already on or the cell cannot be
        // picked.
        if (BookShelfEditManager.getInstance().getShelfMode() != ShelfMode.Normal || !mAdapter.isSelectable(position)) {
            return false;
        }
        // The mode is set before the cell is picked, and the refresh then shows the edit bar.
        ShelfModeManager.getInstance().setMode(ShelfMode.Edit_Normal);
        mAdapter.setItemChecked(position, true);
        onShelfRefreshed();
        return true;
    }

    private void openBook(ShelfItem book) {
        Bundle args = new Bundle();
        // The reader gets the file path alongside the book id.
        args.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.filePath);
        EntranceHelper.openBook(book.bookId, args);
    }

    /** The folder's books by name; a tap opens one. */
    private void showFolder(String className) {
        // Null when no type 3 rows were loaded under this class name, in which case no dialog
        // shows.
        List<ShelfItem> books = BookShelfDataManager.getInstance().getFolderItems(className);
        if (books == null) {
            return;
        }
        // The names follow the folder order from the load, so which maps straight back to books.
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = books.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle(className)
                .setItems(names, (dialog, which) -> openBook(books.get(which))).show();
    }

    /** Back leaves edit mode. */
    @Override
    public boolean onBackPress() {
        if (BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Normal) {
            // In Normal mode back is left to the base class.
            return super.onBackPress();
        }
        // The picks are cleared before Normal mode is restored, so the next edit starts with
        // nothing picked.
        ShelfManager.getInstance().getSelectedItems().clear();
        ShelfModeManager.getInstance().setMode(ShelfMode.Normal);
        onShelfRefreshed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Books stored while the shelf was away (insertBook, the reader's 加入书架) get their cells.
        DBAdapter.getInstance().fixIsExistInBookShelf();
        // The reload happens after the table fix so that newly stored books get cells.
        refreshShelf();
    }

    @Override
    public void onShelfRefreshed() {
        super.onShelfRefreshed();
        // The count is taken for the list on show, so each mode shows its own empty hint.
        mEmpty.setVisibility(BookShelfDataManager.getInstance().getShelfCount(mBookMode) == 0 ? View.VISIBLE : View.GONE);
        mEditBar.setVisibility(BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Normal ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAdapter is set here, since onCreateView always calls showShelf.
        mAdapter.releaseContext();
    }
}
