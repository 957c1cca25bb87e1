package com.torbedor.iReader.read.Book;

/** A bookmark: the position it marks ("chapter,offset") and the text there. */
public class BookMark {
    public String mPositon;
    public String mSummary;

    public BookMark(String position, String summary) {
        mPositon = position;
        mSummary = summary;
    }
}
