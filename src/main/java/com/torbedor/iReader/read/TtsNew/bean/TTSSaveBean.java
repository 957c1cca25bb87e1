package com.torbedor.iReader.read.TtsNew.bean;

/** Where listening goes on: the book, its name and file, the position and chapter, and its cover. */
public class TTSSaveBean {
    public int bookId;
    public String bookName;
    public String bookPath;
    public String readPosition;
    public int chapIndex;
    public String chapterName;
    public boolean isAudio;
    public String coverPath;
}
