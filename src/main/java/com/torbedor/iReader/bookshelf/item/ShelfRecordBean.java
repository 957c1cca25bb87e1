package com.torbedor.iReader.bookshelf.item;

import java.util.HashMap;

/** The cloud shelf's backup as the server pages it: its books by id and the page state. */
public class ShelfRecordBean {
    public HashMap<Integer, ShelfBookRecord> bookMap;
    public int page;
    public int totalPages;
    public int total;
    public long updateTime;

    /** One book record of the backup; actionType 1 is add or update, 2 is delete. */
    public static class ShelfBookRecord {
        public int bookId;
        public String bookName;
        public int readChapter;
        public String readPosition;
        public float readPercent;
        public long updateTime;
        public int bookFileType;
        public int bookType;
        public int actionType;
        public int chapterCount;
        public String completeState;
        public String pic;

        public boolean isFinished() {
            return "Y".equals(completeState);
        }
    }
}
