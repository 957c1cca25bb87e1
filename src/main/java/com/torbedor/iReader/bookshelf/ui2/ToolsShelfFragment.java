package com.torbedor.iReader.bookshelf.ui2;

import android.app.AlertDialog;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookshelfFolderGridAdapter;
import com.torbedor.iReader.bookshelf.ui.ViewGridMoveToFolder;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;

import qa.ShowCallback;

/** The shelf page with the edit tools: a tools bar, a popup over the shelf, and batch moves of the picked books. */
public class ToolsShelfFragment extends BaseFAVFragment {

    View toolsBar;
    View popupView;
    Object popupHolder;
    /** A tools-bar animation is running. */
    boolean animating;
    /** A batch move runs; clearing it stops the move after the current book. */
    volatile boolean batchRunning;

    /** After the bar's hide animation: the bar shows again and the caller hears it. */
    void showAfterHide(ShowCallback callback) {
        toolsBar.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * The move-to-folder picker (all books first, then the folders); the chosen cell's folder takes
     * the picked books (ClassMoveTask, off the main thread).
     */
    protected void showMoveToFolder() {
        ViewGridMoveToFolder grid = new ViewGridMoveToFolder(getActivity());
        grid.setAdapter(new BookshelfFolderGridAdapter(getActivity(), grid, DBAdapter.getInstance().execRawQuery(
                "select shelfItemClass from shelfitem where shelfItemType = 2 order by shelfItemOrder"), true));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(grid).show();
        grid.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            BookImageView cell = (BookImageView) view;
            ThreadPoolHelper2.execute(new ClassMoveTask(this, cell.getFolderName(), cell, null));
        });
    }
}
