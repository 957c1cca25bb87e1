package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The book being read: its shelf item, its place in the layout core and its bookmarks (kept in SP
 * under "bookmarks_" + book id, one "position|summary" a line).
 */
public class AbsBook {

    private final BookItem mBookItem;
    private final LayoutCore mCore;
    private final ArrayList<BookMark> mBookMarks = new ArrayList<>();

    public AbsBook(BookItem item, LayoutCore core) {
        mBookItem = item;
        mCore = core;
        for (String line : SPHelper.getInstance().getString(markKey(), "").split("\n")) {
            int bar = line.indexOf('|');
            if (bar > 0) {
                mBookMarks.add(new BookMark(line.substring(0, bar), line.substring(bar + 1)));
            }
        }
    }

    public BookItem getBook() {
        return mBookItem;
    }

    public BookItem getBookInfo() {
        return mBookItem;
    }

    public int getBookType() {
        return mBookItem.mType;
    }

    public int getCurrentChapterIndex() {
        return mCore.getChapIndexCur();
    }

    /** An online book whose text is not on this device. */
    public boolean isRemoteBook() {
        return mBookItem.mFile == null || !new File(mBookItem.mFile).exists();
    }

    public void setPosition(String position) {
        mBookItem.mReadPosition = position;
        mCore.jumpToPosition(position);
    }

    public ArrayList<BookMark> getBookMarks() {
        return new ArrayList<>(mBookMarks);
    }

    /** A page that already holds a mark takes no second one. */
    public boolean isBookmarkBlocked(String position, int x, int y) {
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the current page (position null) or the given position. */
    public boolean addBookmark(String position, int x, int y) {
        if (isBookmarkBlocked(position, x, y)) {
            return false;
        }
        String page = mCore.getPageContent().trim();
        mBookMarks.add(new BookMark(position == null ? mCore.getPosition() : position,
                page.substring(0, Math.min(20, page.length())).replace('\n', ' ')));
        save();
        return true;
    }

    public boolean deleteBookmarks(List<BookMark> marks) {
        mBookMarks.removeAll(marks);
        save();
        return true;
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (BookMark mark : mBookMarks) {
            sb.append(mark.mPositon).append('|').append(mark.mSummary).append('\n');
        }
        SPHelper.getInstance().setString(markKey(), sb.toString());
    }

    private String markKey() {
        return "bookmarks_" + (mBookItem.mBookID > 0 ? String.valueOf(mBookItem.mBookID) : mBookItem.mFile);
    }
}
