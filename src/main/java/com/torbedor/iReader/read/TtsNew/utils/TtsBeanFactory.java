package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

/** Listening data built from books. */
public class TtsBeanFactory {

    /** A book whose text is on this device, or an online one (with its id) whose chapters the reader gets. */
    public static boolean canListen(AbsBook book) {
        return book != null && (!book.isRemoteBook() || book.getBook().mBookID > 0);
    }

    public static TTSSaveBean create(int bookId, String bookPath, String readPosition, int chapIndex, String chapterName,
                                     boolean isAudio, String coverPath) {
        TTSSaveBean bean = new TTSSaveBean();
        bean.bookId = bookId;
        bean.bookPath = bookPath;
        bean.readPosition = readPosition;
        bean.chapIndex = chapIndex;
        bean.chapterName = chapterName;
        bean.isAudio = isAudio;
        bean.coverPath = coverPath;
        return bean;
    }

    /** A countdown as mm:ss. */
    public static String formatCountDown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Hours with one decimal, e.g. 5400000 ms: "1.5". */
    public static String formatHours(long millis) {
        return new java.text.DecimalFormat("0.#").format(millis / 3600000.0);
    }

    /** The free listening time left as HH:mm:ss, as the player's card shows it. */
    public static CharSequence formatRemainTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
