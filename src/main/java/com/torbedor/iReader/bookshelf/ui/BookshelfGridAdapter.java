/*
 * Builds the bookshelf grid from BookShelfDataManager's shelf positions, in book mode or drama
 * mode. Each cell is either a single book, a folder showing up to four covers, a plus tile, or one
 * ad cell at grid position 5 once the shelf has more than five entries. Grid positions after the
 * ad are shifted back by one when they are mapped to shelf indexes. getView and shelfIndex share
 * this mapping, and the check, select and select-all methods use it to find the books behind a
 * cell. Selection state itself is kept in BookShelfEditManager. When a selection change really
 * happens, the grid is asked to redraw.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorReporter;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.bean.ShelfBookBean;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.ConfigSwitch;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * @ClassName: BookshelfGridAdapter
 * @Description: 书架的gridview的adapter
 */
public class BookshelfGridAdapter extends ShelfBaseAdapter implements callback.ShelfGridCallback, ShelfEditableAdapter, callback.ShelfFolderCallback {

    /**
     * Only these two view types are ever returned by getItemViewType.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    private boolean flagFromConfig;
    /**
     * The starting value, -100, matches no real position, so no cell is hidden until
     * setCheckedPosition is called.
     */
    private int checkedPosition = -100;
    private int pendingPosition = -1;
    private boolean isBookMode;
    BaseFAVFragment fragment;

    /**
     * This ad view is fetched from the fragment the first time the ad cell is bound, and after
     * that the same view is returned for every later bind.
     */
    private IAdView adView;

    public BookshelfGridAdapter(Context context, BaseFAVFragment fragment) {
        this(context, fragment, true);
    }

    public BookshelfGridAdapter(Context context, BaseFAVFragment fragment, boolean bookMode) {
        this.isBookMode = bookMode;
        this.flagFromConfig = ConfigSwitch.isEnabled();
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // 广告位之后的书籍位置需要前移一位
        int bookPosition = position > 5 && shouldShowAdItem() ? position - 1 : position;

        // With the ad shown, position 5 is the ad and position 6 reads shelf index 5. Positions 0
        // to 5 among the books map to themselves.
        if (getItemViewType(position) == TYPE_AD) {
            if (adView == null) {
                adView = fragment.getShelfAdView();
            }
            // The ad view is sent its shelf parameters through transact every time it is bound,
            // not only the first time.
            sendShelfParams();
            return (View) adView;
        }

        BookImageView bookImageView = null;
        // A recycled ad view cannot act as a book cell, so a new book or drama view is built in
        // its place.
        if (convertView == null || convertView instanceof IAdView) {
            if (isBookMode) {
                bookImageView = new BookImageView(context);
            } else {
                bookImageView = new DramaImageView(context);
            }

            // The cell height depends on the mode: 189 dp for books and 172 dp for dramas,
            // converted to pixels.
            int height = Util.dipToPixel2(isBookMode ? 189 : 172);

            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            bookImageView.setId(R.id.iv_item_view);
            bookImageView.setLayoutParams(param);
        } else {
            bookImageView = (BookImageView) convertView;
            bookImageView.resetState();
        }

        BookShelfDataManager.ShelfPosition shelfPosition = BookShelfDataManager.getInstance().getShelfPosition(bookPosition, isBookMode);

        ShelfItemInfo item = shelfPosition == null ? null : shelfPosition.info;

        // An index with no shelf data gives an invisible placeholder. For example, an empty shelf
        // still reports one cell, and that cell is drawn blank.
        if (item == null) {
            bookImageView.setVisibility(View.INVISIBLE);
            return bookImageView;
        } else {
            if (bookImageView.getVisibility() == View.INVISIBLE) {
                bookImageView.setVisibility(View.VISIBLE);
            }
        }

        String contentDesc = "";

        int itemType = item.type;
        //默认重置
        bookImageView.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);
        bookImageView.setNameLabel(null, "");
        ShelfItem entity = null;
        long temp;
        switch (itemType) {
            case 2://书架中的文件夹
                // The id of the first book this recycled view showed is kept, to tell later
                // whether the folder's preview changed.
                if (bookImageView.getShelfItem(0) != null) {
                    temp = bookImageView.getShelfItem(0).id;
                } else {
                    temp = -1;
                }

                int selectNumber = 0;

                bookImageView.clearItems();
                bookImageView.setFolder(true);

                //文件夹本身的名字
                bookImageView.setFolderName(item.className);
                //文件夹标题
                bookImageView.setTitle(new ShelfTextStyle(), item.className);

                bookImageView.setFolderCallback(this);

                // Both Edit_Normal and Eidt_Drag count as edit mode, both here and for single
                // books below.
                if (BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal || BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag) {
                    bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                } else {
                    bookImageView.setImageStatus(BookImageView.ImageStatus.Normal);
                }

                CopyOnWriteArrayList<ShelfItem> listItems = BookShelfDataManager.getInstance().getFolderItems(item.className);
                int listLen = listItems == null ? 0 : listItems.size();

                //前四本书中有原来显示的书时不重置封面
                boolean coverChanged = true;
                // After the loop this holds the folder's last list entry, which is then used as
                // entity for the checked-position check.
                ShelfItem shelfItem_4folder = null;//文件夹内的书
                bookImageView.setSubTitle(new ShelfTextStyle(), "共" + listLen + "本");//文件夹上的书籍数量
                // Every book in the folder is counted toward the selected badge, but only the
                // first four are added and given covers.
                for (int j = 0; j < listLen; j++) {
                    shelfItem_4folder = listItems.get(j);
                    if (shelfItem_4folder == null) {
                        continue;
                    }
                    //判断是否选中
                    if (BookShelfEditManager.getInstance().isSelected(shelfItem_4folder.bookId)) {
                        selectNumber++;
                        if (shelfItem_4folder != null) {
                            BookShelfEditManager.getInstance().refreshSelectedItem(shelfItem_4folder);
                        }
                    }
                    if (j <= 3) {
                        String covePath = PATH.getBookCoverPath(shelfItem_4folder.getFilePath());
                        if (shelfItem_4folder.getType() == 12 && covePath.equals(shelfItem_4folder.coverPath)) {
                            shelfItem_4folder.coverPath = "";
                        }

                        //判断文件夹里的书籍是否有更改
                        if (temp == shelfItem_4folder.getId()) {
                            // The preview counts as unchanged if any of the first four books has
                            // the id of the book that came first before. Otherwise the old covers
                            // are cleared.
                            coverChanged = false;
                        }
                        bookImageView.addShelfItem(shelfItem_4folder);
                        shelfItem_4folder.setExposureParams("book", bookPosition, "书封样式", "书架");
                        bookImageView.bindReportItem(shelfItem_4folder);
                        switch (j) {
                            case 0:
                                bookImageView.loadCover(context, 0, ImageUtil.getImageType(shelfItem_4folder.getType()), shelfItem_4folder.coverPath, shelfItem_4folder.coverTitle, false, shelfItem_4folder.coverMark, shelfItem_4folder.coverLabel);
                                break;
                            case 1:
                                bookImageView.loadCover(context, 1, ImageUtil.getImageType(shelfItem_4folder.getType()), shelfItem_4folder.coverPath, shelfItem_4folder.coverTitle, false, shelfItem_4folder.coverMark, shelfItem_4folder.coverLabel);
                                break;
                            case 2:
                                bookImageView.loadCover(context, 2, ImageUtil.getImageType(shelfItem_4folder.getType()), shelfItem_4folder.coverPath, shelfItem_4folder.coverTitle, false, shelfItem_4folder.coverMark, shelfItem_4folder.coverLabel);
                                break;
                            case 3:
                                bookImageView.loadCover(context, 3, ImageUtil.getImageType(shelfItem_4folder.getType()), shelfItem_4folder.coverPath, shelfItem_4folder.coverTitle, false, shelfItem_4folder.coverMark, shelfItem_4folder.coverLabel);
                                break;
                        }
                    }

                }
                entity = shelfItem_4folder;
                //封面有变化时清空图片资源，重新设置图片
                if (coverChanged) {
                    bookImageView.resetCover();
                }
                //文件夹内的标记数量
                bookImageView.setSelectedCount(selectNumber);
                contentDesc = "bookshelf_folder_cover";
                break;
            // The plus tile clears its cover and then falls through into the book case below, so
            // it binds its item like a book while keeping its own description.
            case 5://书架中的加号
                bookImageView.resetCover();
                contentDesc = "bookshelf_plus_cover";
                //加号同样按书籍封面继续绑定
            case 1:
            case 7:
                // The ebook description is used only when no earlier case has set one.
                if ("".equals(contentDesc)) {
                    contentDesc = "bookshelf_ebook_cover";
                }

                temp = bookImageView.getShelfItem(0) != null ? bookImageView.getShelfItem(0).getId() : -1;

                bookImageView.clearItems();
                bookImageView.setFolder(false);

                entity = shelfPosition.item;
                if (entity != null) {
                    // Type 31 items are flagged as hidden only in normal shelf mode, and
                    // updateMode receives that flag.
                    boolean hideShow = BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Normal && entity.getType() == 31;
                    bookImageView.updateMode(isBookMode, hideShow);
                    contentDesc += "/" + entity.getName();
                    //书籍变化时清空封面
                    if (entity.id != temp) {
                        // Covers are cleared only when the bound book differs from the one this
                        // view showed before, which avoids a flash of the same cover.
                        bookImageView.resetCover();
                    }
                    // Type 13 items get an empty grey title and skip the extra info and exposure
                    // setup that the other types receive.
                    if (entity.getType() == 13) {
                        bookImageView.setTitleWithColor(new ShelfTextStyle(), "", R.color.color_999999);
                    } else {
                        ShelfTextStyle l = new ShelfTextStyle();
                        // With a display title, that title is shown and the real name goes into a
                        // name label. Without one, the label is cleared and the name is used as
                        // the title.
                        if (!TextUtils.isEmpty(entity.displayTitle)) {
                            bookImageView.setNameLabel(new ShelfTextStyle(), "书名：" + entity.getName());
                            bookImageView.setTitle(l, entity.displayTitle);
                        } else {
                            bookImageView.setNameLabel(null, "");
                            bookImageView.setTitle(l, entity.getName());
                        }

                        bindExtraInfo(bookImageView, entity);
                        entity.setExposureParams("book", bookPosition, "书封样式", "书架");
                        entity.setExposureTitle(entity.displayTitle);
                        if (!isBookMode) {
                            entity.setContentInfo(String.valueOf(entity.getContentId()), entity.getName());
                        }
                        bookImageView.bindReportItem(entity);
                    }

                    bookImageView.addShelfItem(entity);
                    // In edit mode, type 13 cells are hidden and the other cells show as selected
                    // or editable. In normal mode, type 13 cells are made visible again.
                    if (BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal || BookShelfEditManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag) {
                        if (entity.getType() == 13) {
                            bookImageView.setVisibility(View.INVISIBLE);
                        } else if (BookShelfEditManager.getInstance().isSelected(entity.bookId)) {
                            BookShelfEditManager.getInstance().refreshSelectedItem(entity);
                            bookImageView.setImageStatus(BookImageView.ImageStatus.Selected);
                        } else {
                            bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                        }
                    } else {
                        bookImageView.setImageStatus(BookImageView.ImageStatus.Normal);
                        if (entity.getType() == 13) {
                            bookImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    String bookCover = PATH.getBookCoverPath(entity.getFilePath());
                    // A type 12 book whose cover path equals the path derived from its file gets
                    // an empty cover path here. The entity itself is left unchanged.
                    String coverPath = entity.getType() == 12 && bookCover.equals(entity.coverPath) ? "" : entity.coverPath;
                    // Single books use cover slot 10, while folders use slots 0 to 3.
                    bookImageView.loadCover(context, 10, ImageUtil.getImageType(entity.getType()), coverPath, entity.coverTitle, false, entity.coverMark, entity.coverLabel);
                }
                break;
            default:
                break;
        }
        Util.setContentDesc(bookImageView, contentDesc);

        // The cell at checkedPosition is hidden and every other cell is shown. Type 13 cells and
        // cells with no entity are left as the earlier steps set them.
        if (entity != null && entity.getType() != 13) {
            if (checkedPosition == position) {
                bookImageView.setVisibility(View.INVISIBLE);
            } else {
                bookImageView.setVisibility(View.VISIBLE);
            }
        }

        // The forced redraw applies only to position 0 and only on API level 15 devices.
        if (position == 0 && Build.VERSION.SDK_INT == 15) {
            // API 15 上首项需要强制重绘
            bookImageView.invalidate();
        }
        return bookImageView;
    }

    private void reportButtonClick(ShelfBookBean book, String position) {
        if (book == null) {
            return;
        }

        try {
            JSONObject extra = new JSONObject();
            extra.put("item_type","button");
            extra.put("position", "专属书单");
            AdStatistics.track(position, extra);
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * The ad is shown only when the fragment allows it and the shelf holds more than five entries,
     * so position 5 always exists before it is claimed.
     */
    private boolean shouldShowAdItem() {
        boolean adEnable = fragment.isBookshelfAdShown();
        int bookCount = BookShelfDataManager.getInstance().getShelfCount(isBookMode);
        return adEnable && bookCount > 5;
    }

    private void sendShelfParams() {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "shelf_set_params");
            adView.transact(bundle, null);
        }
    }

    /** The shelf index of a grid position, as getView maps it; the ad cell has none (-1). */
    int shelfIndex(int position) {
        // This returns -1 for the ad cell and otherwise the same shift that getView uses; for
        // example, position 8 maps to index 7 while the ad is shown.
        return getItemViewType(position) == TYPE_AD ? -1 : position > 5 && shouldShowAdItem() ? position - 1 : position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // The count is at least one even for an empty shelf. With the ad, for example, 10 entries
        // give 11 cells.
        int count = BookShelfDataManager.getInstance().getShelfCount(isBookMode);
        if (count == 0) {
            count = 1;
        }

        return shouldShowAdItem() ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 5 is the ad cell, and only while shouldShowAdItem holds.
        return position == 5 && shouldShowAdItem() ? TYPE_AD : TYPE_NORMAL;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isItemChecked(int position) {
        BookShelfDataManager.ShelfPosition shelfPosition = BookShelfDataManager.getInstance().getShelfPosition(shelfIndex(position), isBookMode);
        if (shelfPosition == null) {
            return false;
        }
        // A folder counts as checked only if every non-null book in it is selected, so the loop
        // stops at the first one that is not. A folder with no books counts as checked.
        if (BookShelfDataManager.isFolder(shelfPosition)) {
            //文件夹要特殊处理，判断所有书是否选中
            CopyOnWriteArrayList<ShelfItem> listItems = BookShelfDataManager.getInstance().getFolderItems(shelfPosition.info.className);
            int listLen = listItems == null ? 0 : listItems.size();
            for (int k = 0; k < listLen; k++) {
                ShelfItem shelfItem = listItems.get(k);
                if (shelfItem == null) {
                    continue;
                }
                if (BookShelfEditManager.getInstance().isSelected(shelfItem.bookId)) {

                } else {
                    return false;
                }

            }
            return true;

        } else {
            if (shelfPosition.item == null) {
                return false;
            }
            return BookShelfEditManager.getInstance().isSelected(shelfPosition.item.bookId);
        }
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        BookShelfDataManager.ShelfPosition shelfPosition = BookShelfDataManager.getInstance().getShelfPosition(shelfIndex(position), isBookMode);
        if (shelfPosition == null) {
            return;
        }

        boolean dataChanged = false;
        if (BookShelfDataManager.isFolder(shelfPosition)) {
            CopyOnWriteArrayList<ShelfItem> listItems = BookShelfDataManager.getInstance().getFolderItems(shelfPosition.info.className);
            int listLen = listItems == null ? 0 : listItems.size();
            for (int k = 0; k < listLen; k++) {
                ShelfItem folderItem = listItems.get(k);
                if (folderItem == null) {
                    continue;
                }
                // select and unselect each report whether the state changed, and the grid redraws
                // only if at least one book in the folder actually changed.
                if (checked ?
                        BookShelfEditManager.getInstance().select(folderItem) :
                        BookShelfEditManager.getInstance().unselect(folderItem)) {
                    dataChanged = true;
                }
            }
        } else {
            dataChanged =  checked ?
                    BookShelfEditManager.getInstance().select(shelfPosition.item) :
                    BookShelfEditManager.getInstance().unselect(shelfPosition.item);
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelectable(int position) {
        BookShelfDataManager.ShelfPosition shelfPosition = BookShelfDataManager.getInstance().getShelfPosition(shelfIndex(position), isBookMode);
        ShelfItemInfo item = shelfPosition == null ? null : shelfPosition.info;

        // Only shelf types 1, 2 and 3 can be selected; any other type, and any position with no
        // data, returns false.
        if (item != null && (item.type == 1 ||
                item.type == 3 ||
                item.type == 2)) {
            return true;
        }
        return false;
    }

    @Override
    public int getCountForEdit() {
        return getCount();
    }

    @Override
    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public void selectAllInFolder(String folderName) {
        // Works as a toggle: if every book in the folder is already selected, they are all
        // unselected, and otherwise they are all selected.
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        boolean dataChanged = false;

        CopyOnWriteArrayList<ShelfItem> listItems = BookShelfDataManager.getInstance().getFolderItems(folderName);
        int listLen = listItems == null ? 0 : listItems.size();
        boolean isAllSelected = true;
        for (int k = 0; k < listLen; k++) {
            ShelfItem shelfItem = listItems.get(k);
            if (shelfItem == null) {
                continue;
            }
            if (BookShelfEditManager.getInstance().isSelected(shelfItem.bookId)) {

            } else {
                isAllSelected = false;
                break;
            }
        }
        // This second pass applies the choice from the first pass, and it marks a change only when
        // a book's state really changed.
        for (int k = 0; k < listLen; k++) {
            ShelfItem shelfItem = listItems.get(k);
            if (shelfItem == null) {
                continue;
            }
            if (isAllSelected ?
                    BookShelfEditManager.getInstance().unselect(shelfItem) :
                    BookShelfEditManager.getInstance().select(shelfItem)) {
                dataChanged = true;
            }
        }

        // Statistics are reported and a redraw is requested only when at least one book changed
        // state.
        if (dataChanged) {
            if (isAllSelected) {
                AdStatistics.trackClickItemName("bookshelf_click","书架","文件夹内取消全选");
            } else {
                AdStatistics.trackClickItemName("bookshelf_click","书架","文件夹内全选");
                BehaviorReporter.report("choose_file", "", "", "", "", "edit");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setCheckedPosition(int position) {
        // getView hides the cell at this position on the next bind, and a value of -100 or any
        // other unused position hides none.
        checkedPosition = position;
    }

    public IAdView getAdView() {
        return adView;
    }

    public void setAdView(IAdView adView) {
        this.adView = adView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public void releaseContext() {
        // After this call, getView has no context to build new cells with.
        context = null;
    }


}
