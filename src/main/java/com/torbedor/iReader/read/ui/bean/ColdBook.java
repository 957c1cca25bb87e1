package com.torbedor.iReader.read.ui.bean;

/** The book a cold start reopens, as saved in PATH.getColdOpenBookFilePath() (JSON). */
public class ColdBook {
    public int bookId;
    public String bookPath;
    public int currentChapIndex;
    public String readProgress;
}
