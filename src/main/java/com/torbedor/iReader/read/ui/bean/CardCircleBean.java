package com.torbedor.iReader.read.ui.bean;

/** A hot comment on a book: who wrote it, the text (HTML), its stars (vote) and where it opens. */
public class CardCircleBean {
    public String bookId;
    public String nick;
    public String avatar;
    public boolean isAuthor;
    public String content;
    public String ts;
    public float vote;
    public String url;
    public CircleInfo circleInfo;

    /** The book's circle: its page. */
    public static class CircleInfo {
        public String url;
    }
}
