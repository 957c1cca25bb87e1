/*
 * Turns the shelf's folder rows, read from a cursor through ShelfFolderData, into a grid of folder
 * tiles. When showAllItem is set, an extra first tile is added for books with no category, and
 * every later index shifts down by one. For each tile, getView runs a fresh database query and
 * previews up to four books from it. It also shows the total book count, and it closes the cursor
 * before returning. The editing hooks report nothing as checked or selectable.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.tools.Util;

public class BookshelfFolderGridAdapter extends ShelfBaseAdapter implements ShelfEditableAdapter {
    private Context context;
    private boolean showAllItem;    // 是否展示全部图书选项
    /**
     * Folder rows in cursor order; getView reads from it only after removing the offset of the
     * extra tile.
     */
    private ShelfFolderData folderData;

    public BookshelfFolderGridAdapter(Context context, ViewGridMoveToFolder fView, Cursor cursor, boolean showAllItem) {
        this.context = context;
        folderData = new ShelfFolderData(context, cursor);
        this.showAllItem = showAllItem;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // For example, 3 folders with showAllItem give 4 cells, and without it they give 3.
        if (showAllItem)
            return folderData.getCount() + 1; // 添加全部书籍选项
        else
            return folderData.getCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // No item objects are handed out; callers work with the position alone, which getItemId
        // also returns.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        Cursor cur = null;
        BookImageFolderView fView = null;
        // A recycled tile is reused as is; only a null view causes a new one to be inflated.
        if (view == null) {
            fView = (BookImageFolderView) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.bookshelf_grid_folder_item, null);
        } else {
            fView = (BookImageFolderView) view;
        }
        // These three calls clear the previous folder's items and covers from a recycled tile
        // before the new ones are added.
        fView.resetState();
        fView.clearItems();
        fView.setFolder(true);
        // Position 0 is taken by the uncategorized tile only while showAllItem is set; without it,
        // position 0 is the first folder.
        if (showAllItem && index == 0) {// 显示“全部图书”选项
            cur = DBAdapter.getInstance().queryAllBookWithoutCategory();
            fView.setFolderName(APP.getString(R.string.bksh_all_class));
            fView.setTitle(new ShelfTextStyle(), context.getResources().getString(R.string.bookshelf__general__without_category));
        } else {
            // The offset is removed so that, for example, grid position 3 reads folder 2.
            if (showAllItem)
                index--;
            ShelfItemInfo entity = folderData.getFolder(index);
            fView.setFolderName(entity.className);
            // Each call queries the books of this folder by class name, so a scroll queries again
            // for every tile that is bound.
            cur = DBAdapter.getInstance().queryShelfItemBooks(entity.className, null, null);
            fView.setTitle(new ShelfTextStyle(), entity.className);
        }
        if (cur != null) {
            // The total count of the cursor is taken before the loop, so the subtitle shows every
            // book even though at most four are previewed.
            int sum = cur.getCount();
            for (int i = 0; i < 4; i++) {
                if (cur.moveToNext()) {
                    ShelfItem entity = DBAdapter.getInstance().creatHolder(cur);
                    if (entity != null) {
                        // For type 5 rows, the resource fields are filled from the catalog row
                        // with the same bookId. Any failure is ignored so the preview still loads,
                        // and the finally block always closes that cursor.
                        if (entity.type == 5) {
                            Cursor shelfItemCursor = null;
                            try {
                                shelfItemCursor = DBAdapter.getInstance().queryCatalogItemById(entity.bookId);
                                if (shelfItemCursor.moveToFirst()) {
                                    entity.resourceType = shelfItemCursor.getInt(shelfItemCursor.getColumnIndex("resource_type"));
                                    entity.resourceName = shelfItemCursor.getString(shelfItemCursor.getColumnIndex("resource_name"));
                                    entity.resourceId = shelfItemCursor.getInt(shelfItemCursor.getColumnIndex("resource_id"));
                                    entity.resourceVersion = shelfItemCursor.getInt(shelfItemCursor.getColumnIndex("resource_version"));
                                }
                            } catch (Exception e) {
                                // 读取资源信息失败时忽略
                            } finally {
                                Util.close(shelfItemCursor);
                            }
                        }
                        // The subtitle is set inside the loop, so a folder with no rows keeps the
                        // subtitle left by resetState.
                        fView.setSubTitle(new ShelfTextStyle(), "共" + sum + "本");
                        String covePath = PATH.getBookCoverPath(entity.filePath);
                        // For a type 12 item whose cover path equals the path derived from its
                        // file path, the cover path is cleared to empty before loading.
                        if (entity.type == 12 && covePath.equals(entity.coverPath)) {
                            entity.coverPath = "";
                        }
                        fView.addShelfItem(entity);
                        // Each case passes its own index, so row i of the cursor fills cover slot
                        // i, from 0 to 3.
                        switch (i) {
                            case 0:
                                fView.loadCover(context, 0, ImageUtil.getImageType(entity.type), entity.coverPath, entity.coverTitle, false, entity.coverMark, entity.coverLabel);
                                break;
                            case 1:
                                fView.loadCover(context, 1, ImageUtil.getImageType(entity.type), entity.coverPath, entity.coverTitle, false, entity.coverMark, entity.coverLabel);
                                break;
                            case 2:
                                fView.loadCover(context, 2, ImageUtil.getImageType(entity.type), entity.coverPath, entity.coverTitle, false, entity.coverMark, entity.coverLabel);
                                break;
                            case 3:
                                fView.loadCover(context, 3, ImageUtil.getImageType(entity.type), entity.coverPath, entity.coverTitle, false, entity.coverMark, entity.coverLabel);
                                break;
                        }
                    }
                } else {
                    // Once the cursor runs out, each remaining pass asks for a redraw instead of
                    // loading a cover.
                    fView.postInvalidate();
                }
            }
        }
        // The per-tile cursor is closed here, after all preview rows have been copied into
        // ShelfItem objects.
        if (cur != null) {
            cur.close();
        }
        return fView;
    }

    @Override
    public boolean isItemChecked(int position) {
        // Tiles in this grid are never checked or selectable, so the edit hooks return false or do
        // nothing.
        return false;
    }

    @Override
    public void setItemChecked(int position, boolean checked) {

    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public int getCountForEdit() {
        return getCount();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The base observer list throws on a null observer, so a null one is skipped here.
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

}
