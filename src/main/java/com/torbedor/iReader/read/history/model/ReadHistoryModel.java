/*
 * One reading or listening history entry per user and book. A record is built from a BookItem
 * through the create factories, or from a ChapterBean for listening progress, and both paths stamp
 * the current account's user name and the current time. The numeric type drives every category
 * check: 31 is a short play, 26 and 27 are listening, and 25 or below with the TTS flag set is
 * listen-and-read. equals, hashCode and makeUniqueId all use only userId and bookId. As a result,
 * a set keeps one record per user and book, and deletes by unique id match on the same pair.
 */
package com.torbedor.iReader.read.history.model;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayShelfManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class ReadHistoryModel extends BookEvent {

    public String  userId;

    /**
     * 书id或者听书id
     */
    public String  bookId;
    /**
     * For short plays, this id is used for the cover path instead of bookId.
     */
    public int     playId; // 短剧ID
    public String  bookName;

    /**
     * 书名的汉字转拼音
     */
    public String  bookPinYin;
    /**
     * 书名的汉字转拼音(全部)
     */
    public String  bookPinYinAll;

    public String  bookPath;

    public String  bookAuthor;
    /**
     * BookShelfItem.BOOK_TYPE_
     */
    public int     type;

    public long    updateTime;

    public boolean isDowning;

    public String  chapterName;

    public int     uiType;

    public String  readposition;

    /**
     * 对于阅读书籍是章节索引 对于听书为 ChapterBean#mChapterId
     */
    public int     chapIndex;

    /**
     * Neither constructor sets mTotalChapterCount.
     */
    public int     mTotalChapterCount;

    /**
     * 阅读进度
     */
    public float   percent;
    /**
     * 上次是否处于听书(TTS)状态
     */
    public String isLastReadStatusTTS = "false";

    public int       mBookSrc;

    public boolean   isColdOpen;

    public String    position;

    public int       mDbPosition;

    public String    kocValue;

    private ReadHistoryModel(BookItem model, int type) {
        // The user is read at construction time, so a record built before an account switch keeps
        // the earlier user.
        this.userId = Account.getInstance().getUserName();
        this.bookId = String.valueOf(model.mBookID);
        this.playId = model.playId;
        this.bookName = model.mName;
        this.bookPinYin = model.getPinYin();
        this.bookPinYinAll = model.getPinYinALL();
        this.bookPath = model.mFile;
        this.bookAuthor = model.mAuthor;
        // The type comes from the argument, while create(BookItem) passes the item's
        // mResourceType.
        this.type = type;
        this.chapterName = model.mCurChapName;
        this.updateTime = System.currentTimeMillis();
        this.readposition = model.mReadPosition;
        this.chapIndex = model.mCurChapIndex;
        this.percent = model.mReadPercent;
        this.mBookSrc = model.mBookSrc;
    }

    public static ReadHistoryModel create(BookItem model, int type) {
        return new ReadHistoryModel(model, type);
    }

    public static ReadHistoryModel create(BookItem model) {
        return new ReadHistoryModel(model, model.mResourceType);
    }

    public static ReadHistoryModel create(BookItem model, int type, String isListenAndRead) {
        ReadHistoryModel readHistoryModel = new ReadHistoryModel(model, type);
        // The string is stored as given, and only "true" counts in isListenAndRead.
        readHistoryModel.isLastReadStatusTTS = isListenAndRead;
        return readHistoryModel;
    }

    public ReadHistoryModel(ChapterBean model, String bookName) {
        this.userId = Account.getInstance().getUserName();
        this.bookId = String.valueOf(model.mBookId);
        this.bookName = bookName;
        // Listening records always get type 26, which isTingOrAlbum and the welfare model's
        // ttsFlag both treat as listening.
        this.type = 26;
        this.chapterName = model.mChapterName;
        this.updateTime = System.currentTimeMillis();
        this.chapIndex = model.mChapterId;
        this.percent = model.percent;
        this.readposition = getTingPosition(model);
    }

    public ReadHistoryModel() {
    }

    /**
     * 听书进度: 章节id_位置_时长
     */
    private String getTingPosition(ChapterBean model) {
        // For example, chapter id 12, position 3500 and duration 60000 give "12_3500_60000".
        return model.mChapterId + "_" + model.mPosition + "_" + model.mDuration;
    }

    public static ReadHistoryModel test() {
        // Only bookName and updateTime are set; userId and bookId stay null.
        ReadHistoryModel readHistoryModel = new ReadHistoryModel();
        readHistoryModel.bookName = "bookName";
        readHistoryModel.updateTime = System.currentTimeMillis();
        return readHistoryModel;
    }

    public String getHistoryDesc() {
        if (isShortPlay()) {
            // For example, chapIndex 3 gives "已看到第3集", while 0 or below reads as not started.
            if (chapIndex > 0) {
                return "已看到第" + chapIndex + "集";
            } else {
                return "未开始观看";
            }
        }
        // A chapter name that is the literal text "null", in any case, counts as empty.
        return TextUtils.isEmpty(chapterName) || "null".equalsIgnoreCase(chapterName) ? "未开始阅读" : chapterName;
    }

    public boolean isListenAndRead() {
        // The match is case-sensitive, so "True" does not count.
        return type <= 25 && "true".equals(isLastReadStatusTTS);
    }

    public boolean isTingOrAlbum(){
        return type == 26 || type == 27;
    }

    public String makeUniqueId() {
        // For example, user "u1" and book "100" give "u1_100".
        return this.userId + "_" + this.bookId;
    }

    public boolean isShortPlay() {
        return type == 31;
    }

    public static String makeUniqueIdByBookId(String bookId) {
        // Uses PluginRely's current user rather than a stored userId, so it matches makeUniqueId
        // only for the current user's records.
        return PluginRely.getUserName() + "_" + bookId;
    }

    public void makePinYin() {
        // Fills only blank pinyin fields and keeps existing values. An empty name leaves both
        // fields untouched.
        if (TextUtils.isEmpty(bookName)) {
            return;
        }
        if (TextUtils.isEmpty(bookPinYin)) {
            bookPinYin = core.getPinYinStr(bookName);
        }
        if (TextUtils.isEmpty(bookPinYinAll)) {
            bookPinYinAll = SearchLocalBookUtil.getPinYin(bookName);
        }
    }

    @Override
    public String getPosition(){
        return position;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: both use only userId and bookId and ignore progress and
        // time fields.
        return java.util.Objects.hash(userId, bookId);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof ReadHistoryModel) {
            ReadHistoryModel other = (ReadHistoryModel) obj;
            equals = other.userId.equals(userId) && other.bookId.equals(bookId);
        }
        return equals;
    }

    public boolean isExistInBookshelf() {
        // Short plays are looked up by the string id. Other types parse bookId with no fallback,
        // so a non-numeric id throws NumberFormatException here, unlike getBookIdInt.
        return isShortPlay() ? ShortPlayShelfManager.INSTANCE.isInBookshelf(bookId) : PluginRely.isExistInBookshelf(Integer.parseInt(bookId));
    }

    public String getBookCover() {
        // Short plays use playId widened to long. Other types parse bookId with Integer.valueOf,
        // which throws on non-numeric text.
        return isShortPlay() ? BookShelfDataManager.getShortPlayCoverPath(type, Long.valueOf(playId)) : BookShelfDataManager.getBookCoverPath(type, Integer.valueOf(bookId));
    }

    public int getBookIdInt() {
        try {
            // A null or non-numeric id is logged and gives 0, so callers get a number without a
            // try block.
            return Integer.parseInt(bookId);
        } catch (Exception e) {
            LOG.e(e);
            return 0;
        }
    }

    @Override
    public String toString() {
        // playId, mBookSrc, isColdOpen, position, mDbPosition and kocValue are not printed.
        return "ReadHistoryModel{" +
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
                ", readposition='" + readposition + '\'' +
                ", chapIndex=" + chapIndex +
                ", mTotalChapterCount=" + mTotalChapterCount +
                ", percent=" + percent +
                ", isLastReadStatusTTS='" + isLastReadStatusTTS + '\'' +
                '}';
    }
}
