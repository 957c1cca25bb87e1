package com.torbedor.iReader.task;

/** The reading-duration task settings the reader hands to its progress widget. */
public class ReadDurationConfig {

    private static final ReadDurationConfig sInstance = new ReadDurationConfig();

    /** ms read in the open book, as the reader last reported it. */
    public long readTime;

    public static ReadDurationConfig getInstance() {
        return sInstance;
    }

    public long getReadTime() {
        return readTime;
    }
}
