package com.torbedor.iReader.read.Book;

/** One book of the shelf, a row of the booklist table. */
public class BookItem {
    public long mID;
    public int mBookID;
    public String mName;
    public String mFile;
    public String mAuthor;
    public String mCurChapName;
    public int mCurChapIndex;
    public String mReadPosition;
    public float mReadPercent;
    public int mType;
    /** 1: chapters are bought automatically. */
    public int mAutoOrder;
    public int mTotalChapCount;
    public int mBookOverStatus;
    public long mReadTime;
    public int mHasRead;
    public int playId;
    public int mBookSrc;
    public int mResourceType;
    public String mPinYin;
    public String mPinYinAll;

    public String getPinYin() {
        return mPinYin;
    }

    public String getPinYinALL() {
        return mPinYinAll;
    }

    /** A comic: resource type 3. */
    public boolean isCartoon() {
        return mResourceType == 3;
    }
}
