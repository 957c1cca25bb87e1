package com.torbedor.iReader.module.idriver.ad;

/**
 * The book the ad module recommends at a chapter's end: whether it must be opened when the reader
 * closes, or no longer, once it is on the shelf.
 */
public class ChapterRecBookManager {

    private static final ChapterRecBookManager sInstance = new ChapterRecBookManager();
    private int mRecordBookId;

    public static ChapterRecBookManager getInstance() {
        return sInstance;
    }

    public void setRecordBook(int bookId) {
        mRecordBookId = bookId;
    }

    public int getRecordBookId() {
        return mRecordBookId;
    }

    public boolean isNeedOpenRecordBook() {
        return mRecordBookId > 0;
    }

    public void fixAddShelf(int bookId, boolean added) {
        if (added && bookId == mRecordBookId) {
            mRecordBookId = 0;
        }
    }
}
