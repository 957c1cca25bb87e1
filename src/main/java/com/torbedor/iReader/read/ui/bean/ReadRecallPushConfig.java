package com.torbedor.iReader.read.ui.bean;

/**
 * A reading-recall notification: its texts, the book, and where a tap leads (link: 1-5 main
 * tabs, 6 url, 9 book detail, 10 the book).
 */
public class ReadRecallPushConfig {
    private String bookId;
    private int link;
    private String url;
    private String title;
    private String content;
    private String pushType;

    public ReadRecallPushConfig(String bookId, int link, String url, String title, String content, String pushType) {
        this.bookId = bookId;
        this.link = link;
        this.url = url;
        this.title = title;
        this.content = content;
        this.pushType = pushType;
    }

    public String getBookId() {
        return bookId;
    }

    public int getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPushType() {
        return pushType;
    }
}
