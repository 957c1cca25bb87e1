/*
 * A flat copy of a ReadHistoryModel, extending BookEvent, with several fields renamed. The copying
 * constructor also derives two values the source does not store: a cover path from
 * BookShelfDataManager and an integer TTS flag. The no-argument constructor leaves every field at
 * its default.
 */
package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.tools.LOG;

public class ReadHistoryForWelfareModel extends BookEvent {
    /**
     * Neither constructor sets kocValue.
     */
    public String kocValue;
    public String userId;
    public String readPosition;
    public String bookId;
    public String bookName;
    public String bookPinYin;
    public String bookPinYinAll;
    public String bookPath;
    public String bookAuthor;
    public String bookCover;
    /**
     * 是否听书或TTS书籍
     */
    public int ttsFlag;
    /**
     * BookShelfItem.BOOK_TYPE_
     */
    public int     type;
    public long    updateTime;
    public boolean isDowning;
    public String  chapterName;
    public int     uiType;
    public int     chapIndex;
    public float   percent;
    /**
     * A string flag, in which only the exact text "true" counts as set.
     */
    public String lastReadStatusTts = "false";
    public int       bookSrc;
    public String    position;
    public int       dbPosition;

    public ReadHistoryForWelfareModel(ReadHistoryModel readHistoryModel) {
        // A null source leaves every field at its default; for example, lastReadStatusTts stays
        // "false".
        if (readHistoryModel == null) return;
        this.userId = readHistoryModel.userId;
        this.bookId = readHistoryModel.bookId;
        this.bookName = readHistoryModel.bookName;
        this.bookPinYin = readHistoryModel.bookPinYin;
        this.bookPinYinAll = readHistoryModel.bookPinYinAll;
        this.bookPath = readHistoryModel.bookPath;
        this.bookAuthor = readHistoryModel.bookAuthor;
        this.type = readHistoryModel.type;
        this.updateTime = readHistoryModel.updateTime;
        this.isDowning = readHistoryModel.isDowning;
        this.chapterName = readHistoryModel.chapterName;
        this.uiType = readHistoryModel.uiType;
        this.chapIndex = readHistoryModel.chapIndex;
        this.percent = readHistoryModel.percent;
        // The source's readposition, isLastReadStatusTTS, mBookSrc and mDbPosition are copied into
        // readPosition, lastReadStatusTts, bookSrc and dbPosition.
        this.readPosition = readHistoryModel.readposition;
        this.lastReadStatusTts = readHistoryModel.isLastReadStatusTTS;
        this.bookSrc = readHistoryModel.mBookSrc;
        this.position = readHistoryModel.position;
        this.dbPosition = readHistoryModel.mDbPosition;
        // The cover path uses the source's integer id, which is 0 when its bookId does not parse.
        this.bookCover = BookShelfDataManager.getBookCoverPath(readHistoryModel.type, readHistoryModel.getBookIdInt());
        // The ternary binds more loosely than ||, so the flag is 1 when type is 26 or the source
        // flag is "true". For example, type 1 with "true" gives 1, and type 1 with "false" gives
        // 0.
        this.ttsFlag = 26 == readHistoryModel.type ||
                "true".equals(readHistoryModel.isLastReadStatusTTS) ? 1 : 0;
    }

    public ReadHistoryForWelfareModel() {
    }

    public int getBookIdInt() {
        try {
            // "123" gives 123. A null or non-numeric id such as "abc" is logged and gives 0.
            return Integer.parseInt(bookId);
        } catch (Exception e) {
            LOG.e(e);
            return 0;
        }
    }

    @Override
    public String toString() {
        // Labels use the source model's field names, so log lines line up with ReadHistoryModel's.
        // kocValue, bookCover and ttsFlag are left out.
        return "ReadHistoryForWelfareModel{" +
                "userId='" + userId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookPinYin='" + bookPinYin + '\'' +
                ", bookPinYinAll='" + bookPinYinAll + '\'' +
                ", bookPath='" + bookPath + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", type=" + type +
                ", updateTime=" + updateTime +
                ", isDowning=" + isDowning +
                ", chapterName='" + chapterName + '\'' +
                ", uiType=" + uiType +
                ", chapIndex=" + chapIndex +
                ", percent=" + percent +
                ", readposition='" + readPosition + '\'' +
                ", isLastReadStatusTTS='" + lastReadStatusTts + '\'' +
                ", mBookSrc=" + bookSrc +
                ", position='" + position + '\'' +
                ", mDbPosition=" + dbPosition +
                '}';
    }
}
