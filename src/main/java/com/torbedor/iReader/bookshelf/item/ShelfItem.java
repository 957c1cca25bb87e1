package com.torbedor.iReader.bookshelf.item;

/** One entry of the shelf: a book (or a book in a folder), as the shelf tables hold it. */
public class ShelfItem {
    public long id;
    public int bookId;
    public String bookName;
    public String filePath;
    public String readPosition;
    public String shelfClass;
    public int type;
    public int category;
    public int resId;
    public int resType;
    public int source;
    /** The drama row's id; whether the price-drop tag shows on the cover. */
    public long rowId;
    public boolean showPriceRemind;

    public String coverPath;
    public String coverTitle;
    public String coverMark;
    public String coverLabel;
    /** A title shown instead of the name (the name then shows as a label). */
    public String displayTitle;
    public int resourceType;
    public String resourceName;
    public int resourceId;
    public int resourceVersion;
    /** Properties of the exposure event sent when the item's cell is shown. */
    public final java.util.HashMap<String, Object> exposure = new java.util.HashMap<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return bookName;
    }

    public int getType() {
        return type;
    }

    /** The text under the cover; a book has none. */
    public String getLabel() {
        return "";
    }

    public String getFilePath() {
        return filePath;
    }

    public int getContentId() {
        return bookId;
    }

    public void setExposureParams(String itemType, int position, String style, String page) {
        exposure.put("item_type", itemType);
        exposure.put("position_number", position);
        exposure.put("page_display_form", style);
        exposure.put("page", page);
    }

    public void setExposureTitle(String title) {
        exposure.put("title", title);
    }

    public void setContentInfo(String contentId, String contentName) {
        exposure.put("content_id", contentId);
        exposure.put("content_name", contentName);
    }

    public int getShelfPlayId() {
        return 0;
    }

    public int getShelfOrder() {
        return 0;
    }

    public boolean hasValidId() {
        return bookId > 0;
    }
}
