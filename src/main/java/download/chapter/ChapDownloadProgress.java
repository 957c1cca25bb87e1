/*
 * Holds the chapter range of a book's download and its current chapter. A static registry keyed by
 * book id records which downloads run: setRunning adds or removes an entry, and isRunning checks
 * for one.
 */
package download.chapter;

import android.util.SparseArray;

/** A running chapter download of a book: chapters startIndex..endIndex, now at currentIndex. */
public class ChapDownloadProgress {

    /**
     * One entry per book id; a second put for the same book replaces the first.
     */
    private static final SparseArray<ChapDownloadProgress> RUNNING = new SparseArray<>();

    public final int bookId;
    public int startIndex;
    public int endIndex;
    public int currentIndex;

    public ChapDownloadProgress(int bookId, int startIndex, int endIndex) {
        this.bookId = bookId;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.currentIndex = startIndex;
    }

    public static synchronized void setRunning(ChapDownloadProgress progress, boolean running) {
        if (running) {
            RUNNING.put(progress.bookId, progress);
        } else {
            // Removes by book id, even if the stored entry is another object for that book.
            RUNNING.remove(progress.bookId);
        }
    }

    public static synchronized boolean isRunning(int bookId) {
        return RUNNING.get(bookId) != null;
    }
}
