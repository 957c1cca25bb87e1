/*
 * Holds the book's bookmark list and asks the UICore whether any bookmark's position falls on the
 * page now shown.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/** What the page marks: the book's bookmarks, as the page drawing sees them. */
class HighLighter {

    private final UICore mCore;
    private ArrayList<BookMark> mBookMarks = new ArrayList<>();

    HighLighter(UICore core) {
        mCore = core;
    }

    void setBookMarks(ArrayList<BookMark> marks) {
        mBookMarks = marks;
    }

    ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    /**
     * Stops at the first mark the core places on the current page; an empty list gives false
     * without asking the core.
     */
    boolean currPageIsHasBookMark() {
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }
}
