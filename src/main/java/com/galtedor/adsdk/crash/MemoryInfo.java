/*
 * Reads the Java heap figures of this process from Runtime and formats byte counts through
 * SizeFormatUtils.
 */
package com.galtedor.adsdk.crash;

import com.galtedor.adsdk.comm.SizeFormatUtils;

/** The Java heap of this process. */
public class MemoryInfo {

    public static class Snapshot {
        public long allocated;
        public long maxMem;
        public long freeMem;
    }

    public static Snapshot getSnapshot() {
        Runtime runtime = Runtime.getRuntime();
        Snapshot snapshot = new Snapshot();
        // In use = total - free; for example, a 64 MB heap with 16 MB free gives 48 MB.
        snapshot.allocated = runtime.totalMemory() - runtime.freeMemory();
        // The most the heap may grow to.
        snapshot.maxMem = runtime.maxMemory();
        // Free only within the heap's current size, not up to maxMem.
        snapshot.freeMem = runtime.freeMemory();
        return snapshot;
    }

    public static String formatSize(long bytes) {
        return SizeFormatUtils.formatSize(bytes);
    }
}
