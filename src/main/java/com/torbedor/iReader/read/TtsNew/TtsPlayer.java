package com.torbedor.iReader.read.TtsNew;

/** What the TTS player is playing: book, chapter and play info (none: book -1, info null). */
public class TtsPlayer {

    public static class PlayInfo {
        public Object bookInfo;
    }

    private static int sBookId = -1;
    private static int sChapterId;
    private static PlayInfo sPlayInfo;

    public static int getBookId() {
        return sBookId;
    }

    public static int getChapterId() {
        return sChapterId;
    }

    /** Stops listening; by says why. */
    public static void stop(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy by) {
        sPlayInfo = null;
        sBookId = -1;
    }

    /** The listening bubble shows while something plays. */
    public static boolean canShowFloatWindow() {
        return sPlayInfo != null;
    }

    public static boolean isPlaying() {
        return sPlayInfo != null;
    }

    public static PlayInfo getCurrentPlayInfo() {
        return sPlayInfo;
    }

    /**
     * Starts listening at the saved place. No speech engine can be had here, so only what plays
     * is recorded (the listening bubble then shows).
     */
    public static void start(com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean bean, boolean resume, boolean fromShelf, android.os.Bundle extras) {
        sBookId = bean.bookId;
        sChapterId = bean.chapIndex;
        sPlayInfo = new PlayInfo();
        sPlayInfo.bookInfo = bean;
    }
}
