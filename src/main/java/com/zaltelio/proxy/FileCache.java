/*
 * Keeps one video's bytes in a disk file that only grows by appends. While the video is
 * incomplete, the bytes live in "name.download", opened read-write. complete() closes that file,
 * renames it to the final name and reopens it read-only. A file already present under the final
 * name counts as complete from the start. isCompleted is judged from the current file name alone.
 * Every public method is synchronized, so a seek and the read or write after it are not
 * interleaved with another thread's calls.
 */
package com.zaltelio.proxy;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Bytes of one video on disk; a ".download" file grows until complete() renames it. */
public class FileCache {
    private static final String TEMP_POSTFIX = ".download";
    public File file;
    private RandomAccessFile dataFile;

    public FileCache(File file) throws ProxyCacheException {
        try {
            File dir = file.getParentFile();
            // The result of mkdirs is not checked; if the folder still cannot hold the file, the
            // RandomAccessFile constructor throws and the catch wraps the error.
            if (dir != null) dir.mkdirs();
            boolean completed = file.exists();
            // For a missing "a.mp4", the cache becomes "a.mp4.download" in the same folder.
            this.file = completed ? file : new File(dir, file.getName() + TEMP_POSTFIX);
            dataFile = new RandomAccessFile(this.file, completed ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    public synchronized long available() throws ProxyCacheException {
        try {
            return dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            // May return fewer bytes than length, or -1 when offset is at or past the end.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    public synchronized void append(byte[] data, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
            // Seeking to the current length makes each append land at the end, even after a read
            // has moved the shared file pointer.
            dataFile.seek(available());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing " + length + " bytes to " + file, e);
        }
    }

    public synchronized void complete() throws ProxyCacheException {
        // A second call returns at once, so complete can be called again without harm.
        if (isCompleted()) return;
        close();
        String name = file.getName();
        // Strips the suffix: "a.mp4.download" becomes "a.mp4".
        File completed = new File(file.getParentFile(), name.substring(0, name.length() - TEMP_POSTFIX.length()));
        if (!file.renameTo(completed)) throw new ProxyCacheException("Error renaming " + file + " to " + completed);
        file = completed;
        try {
            dataFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }
    }

    public synchronized boolean isCompleted() {
        return !file.getName().endsWith(TEMP_POSTFIX);
    }

    public synchronized void close() throws ProxyCacheException {
        try {
            dataFile.close();
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }
}
