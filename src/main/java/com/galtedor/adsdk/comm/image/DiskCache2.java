/*
 * Wraps Glide's DiskLruCache so that entries are written through plain files. An editor writes to
 * an entry's files and must end with commit or abort. A snapshot reads the committed files. The
 * valueCount given to open sets how many files each entry has, and every index argument below must
 * be smaller than it.
 */
package com.galtedor.adsdk.comm.image;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A size-bounded disk cache of files by key, over the DiskLruCache Glide brings. */
public class DiskCache2 {
    private final DiskLruCache cache;

    private DiskCache2(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * DiskLruCache.open reads or creates the journal in the directory; maxSize is in bytes, and
     * the least recently used entries are evicted once it is exceeded.
     */
    public static DiskCache2 open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache2(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /** An editor of the entry, or null while another edit of it is open. */
    public DiskCacheEditor edit(String key) throws IOException {
        // Glide's cache gives no editor while another edit of the same key is open, and that null
        // is passed through.
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new DiskCacheEditor(editor);
    }

    public DiskCacheSnapshot get(String key) throws IOException {
        DiskLruCache.Value value = cache.get(key);
        // A null snapshot means the key has no committed entry.
        return value == null ? null : new DiskCacheSnapshot(value);
    }

    /** The committed file of the entry, or null. */
    public File getFile(String key) throws IOException {
        DiskLruCache.Value value = cache.get(key);
        // Only the file at index 0 is returned, so this method suits single-file entries.
        return value == null ? null : value.getFile(0);
    }

    public boolean remove(String key) throws IOException {
        // Returns false when no entry was removed.
        return cache.remove(key);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public static class DiskCacheEditor {
        private final DiskLruCache.Editor editor;

        DiskCacheEditor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes into the editor's pending file. Close the stream before commit so that all of
            // its bytes are in the file that commit publishes.
            return new FileOutputStream(editor.getFile(index));
        }

        public void commit() throws IOException {
            // Makes the written files the entry's visible value.
            editor.commit();
        }

        public void abort() throws IOException {
            // Discards the pending files and keeps the previous value, if there was one.
            editor.abort();
        }
    }

    public static class DiskCacheSnapshot {
        private final DiskLruCache.Value value;
        private InputStream in;

        DiskCacheSnapshot(DiskLruCache.Value value) {
            this.value = value;
        }

        public InputStream newInputStream(int index) throws IOException {
            in = new FileInputStream(value.getFile(index));
            return in;
        }

        public void close() {
            // Does nothing if no stream was opened; errors while closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
