package com.torbedor.iReader.task.read;

/** Told when the reading-task progress bar moves. */
public interface OnProgressChangeListener {
    void onProgressChange(int progress);
}
