package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/** The audio-book player: the chapter it is on (null when none). */
public class TtsPlayerManager {

    private static final TtsPlayerManager sInstance = new TtsPlayerManager();
    private ChapterBean mCurrentChapter;

    public static TtsPlayerManager getInstance() {
        return sInstance;
    }

    public ChapterBean getCurrentChapter() {
        return mCurrentChapter;
    }
}
