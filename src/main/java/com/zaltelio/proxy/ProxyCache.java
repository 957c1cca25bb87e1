/*
 * Serves reads of a video from its FileCache while a background thread fills that cache from a
 * UrlSource. read() loops until the cache is complete or holds the bytes asked for. On each pass
 * it keeps one reader thread running, waits on wc and checks the error count. readSource appends
 * chunks from where the cache ends and wakes waiters after each chunk and when it stops.
 * percentsAvailable holds the last progress sent to the overridable onProgress.
 */
package com.zaltelio.proxy;

/**
 * Reads a video through its file cache: a background thread copies the source into the cache
 * while readers wait for the bytes they asked for.
 */
public class ProxyCache {
    /**
     * read gives up only once errors exceed this, so after the second failed reader thread.
     */
    private static final int MAX_READ_SOURCE_ATTEMPTS = 1;
    private final UrlSource source;
    private final FileCache cache;
    private final Object wc = new Object();
    private volatile Thread sourceReaderThread;
    private volatile int readSourceErrors;
    private volatile int percentsAvailable = -1;

    public ProxyCache(UrlSource source, FileCache cache) {
        this.source = source;
        this.cache = cache;
    }

    public int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        // For example, offset 1000 with length 500 needs 1500 cached bytes.
        while (!cache.isCompleted() && cache.available() < offset + length) {
            readSourceAsync();
            synchronized (wc) {
                try {
                    // The one-second timeout rechecks even without a notify, and the next pass
                    // restarts a reader that has died.
                    wc.wait(1000);
                } catch (InterruptedException e) {
                    throw new ProxyCacheException("Waiting source data is interrupted!", e);
                }
            }
            if (readSourceErrors > MAX_READ_SOURCE_ATTEMPTS) throw new ProxyCacheException("Error reading source " + readSourceErrors + " times");
        }
        int read = cache.read(buffer, offset, length);
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            onProgress(100);
        }
        return read;
    }

    private synchronized void readSourceAsync() {
        // A thread counts as busy until it terminates, and the method is synchronized, so at most
        // one reader is started per ProxyCache.
        boolean reading = sourceReaderThread != null && sourceReaderThread.getState() != Thread.State.TERMINATED;
        if (!cache.isCompleted() && !reading) {
            sourceReaderThread = new Thread(this::readSource, "Source reader for " + source.getUrl());
            sourceReaderThread.start();
        }
    }

    private void readSource() {
        long total = -1;
        long offset = 0;
        try {
            offset = cache.available();
            source.open(offset);
            total = source.length();
            byte[] buffer = new byte[8 * 1024];
            int readBytes;
            while ((readBytes = source.read(buffer)) != -1) {
                cache.append(buffer, readBytes);
                offset += readBytes;
                notifyNewData(offset, total);
            }
            // With 600000 of 1000000 bytes cached the file stays incomplete, and the next read
            // resumes at offset 600000.
            if (total < 0 || cache.available() == total) cache.complete();
        } catch (Throwable e) {
            readSourceErrors++;
            ProxyDebug.logException("read source failed: " + source.getUrl(), e instanceof Exception ? (Exception) e : new Exception(e));
        } finally {
            source.close();
            // Runs after success or failure, so waiting readers always recheck.
            notifyNewData(offset, total);
        }
    }

    private void notifyNewData(long cached, long total) {
        // 250000 of 1000000 gives 25; an unknown total keeps the old value.
        int percents = total <= 0 ? percentsAvailable : (int) (cached * 100 / total);
        if (percents != percentsAvailable) {
            percentsAvailable = percents;
            onProgress(percents);
        }
        synchronized (wc) {
            wc.notifyAll();
        }
    }

    public void onProgress(int percentsAvailable) {
    }
}
