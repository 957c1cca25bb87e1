package com.torbedor.iReader.read.TtsNew.bean;

/** What the TTS player page shows. */
public class TTSPlayPage {

    /** The book and chapter playing, whether it is on the shelf and the free listening time left (ms). */
    public static class VoicePlay {
        public String bookName;
        public String chapterName;
        public boolean isInBookShelf;
        public boolean isShowTimer;
        public long remainFreeTime;
    }
}
