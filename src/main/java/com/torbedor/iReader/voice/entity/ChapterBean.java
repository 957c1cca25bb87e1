/*
 * Holds one chapter's ids, name and playback fields as public members. getBookId returns the
 * numeric id as text, so 42 becomes "42".
 */
package com.torbedor.iReader.voice.entity;

/** One chapter of an audio book. */
public class ChapterBean {

    public int mBookId;
    public int mChapterId;
    public String mChapterName;
    public int mPosition;
    public int mDuration;
    public float percent;

    public String getBookId() {
        return String.valueOf(mBookId);
    }

    public int getChapterId() {
        return mChapterId;
    }
}
