/*
 * Moves every selected shelf item into a target class in the database, refreshes the shelf, then
 * posts a completion task with the moved count to the fragment's handler. When the target equals
 * the "all classes" string, items return to the main shelf under the fixed class string and are
 * re-added to ShelfManager. Otherwise they go into the named folder and are removed from
 * ShelfManager. Both paths ask the database to clear the classes the items left.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 移动书籍到分类
 */
class ClassMoveTask implements Runnable {

    final ToolsShelfFragment 	fragment;
    final String 				className;
    final BookImageView 				 	imageView;
    final Runnable 				onDone;

    ClassMoveTask(ToolsShelfFragment fragment, String className,
                  BookImageView imageView, Runnable onDone) {
        this.fragment = fragment;
        this.className = className;
        this.imageView = imageView;
        this.onDone = onDone;
    }

    @Override
    public void run() {

        if (APP.getString(R.string.bksh_all_class).equals(className)) {

            final ConcurrentHashMap<Long, ShelfItem> map = ShelfManager.getInstance().getSelectedItems();
            Iterator<Map.Entry<Long, ShelfItem>> iter = map.entrySet().iterator();
            // Orders count down from one below the current first order, so if the query returns 5
            // the moved items get 4, 3, 2 and so on.
            int order = DBAdapter.getInstance().queryFirstOrder() - 1;

            ShelfItem item;
            String clazz;
            Long id;
            int count = 0;
            LinkedList<String> classNameList = new LinkedList<>();
            fragment.batchRunning = true;
            // Clearing batchRunning elsewhere stops the loop after the current item, so count
            // holds only the items actually moved.
            while (iter.hasNext() && fragment.batchRunning) {
                id = iter.next().getKey();
                item = map.get(id);
                clazz = DBAdapter.getInstance().queryShelfItemClassById(id);
                // Folder-type classes are not collected here, so clearInvalidClass only receives
                // the plain classes the items left.
                if (!DBAdapter.isFolderTypeBookShelf(clazz) && !classNameList.contains(clazz)) {
                    classNameList.add(clazz);
                }
                item.shelfClass = "\u4e66\u67b6";
                ShelfManager.getInstance().addItem(item);
                DBAdapter.getInstance().updateBookClass(id, "\u4e66\u67b6");
                DBAdapter.getInstance().updateShelfItemAll(id,
                        "\u4e66\u67b6",
                        -1,
                        order--,
                        1);
                count++;
            }

            // 刷新书架
            fragment.refreshShelf();
            // 清理分类
            DBAdapter.getInstance().clearInvalidClass(classNameList);
            fragment.getHandler().post(new AllClassDoneTask(this, count));
        } else {

            final ConcurrentHashMap<Long, ShelfItem> map = ShelfManager.getInstance().getSelectedItems();
            final Iterator<Map.Entry<Long, ShelfItem>> iter = map.entrySet().iterator();
            // Ordering here starts from the target folder's own first in-folder order, counting
            // down in the same way.
            int order = DBAdapter.getInstance().queryFirstInFolderOrder(className) - 1;

            ShelfItem item;
            String clazz;
            Long id;
            int count = 0;
            LinkedList<String> classNameList = new LinkedList<>();
            fragment.batchRunning = true;
            while (iter.hasNext() && fragment.batchRunning) {
                id = iter.next().getKey();
                item = map.get(id);
                clazz = DBAdapter.getInstance().queryShelfItemClassById(id);
                // Every source class is collected in this branch, folder types included, with
                // duplicates skipped.
                if (!classNameList.contains(clazz)) {
                    classNameList.add(clazz);
                }

                // Items filed into a folder leave ShelfManager's list, whereas the all-class
                // branch re-adds them.
                ShelfManager.getInstance().removeItem(id);
                DBAdapter.getInstance().updateBookClass(id, className);
                DBAdapter.getInstance().updateShelfItemAll(id,
                        className,
                        order--,
                        -1,
                        3);
                count++;
            }

            // 刷新书架
            fragment.refreshShelf();
            // 清理分类
            DBAdapter.getInstance().clearInvalidClass(classNameList);
            // The target folder is moved to the first order position after it is filled.
            DBAdapter.getInstance().pushFolderToFirstOrder(className);
            // The posted count may be smaller than the selection if the batch was stopped early.
            fragment.getHandler().post(new FolderDoneTask(this, count));
        }
    }
}
