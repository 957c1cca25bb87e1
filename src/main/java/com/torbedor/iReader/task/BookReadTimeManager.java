package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/** Each user's reading time per book, in seconds, as the server last reported it. */
public class BookReadTimeManager {
    private static final BookReadTimeManager sInstance = new BookReadTimeManager();

    public static BookReadTimeManager getInstance() {
        return sInstance;
    }

    public Long getReadTime(String user, String bookId) {
        return SPHelper.getInstance().getLong("book_read_time_" + user + "_" + bookId, 0L);
    }

    public void saveReadTime(String user, String bookId, Long seconds) {
        SPHelper.getInstance().setLong("book_read_time_" + user + "_" + bookId, seconds);
    }
}
