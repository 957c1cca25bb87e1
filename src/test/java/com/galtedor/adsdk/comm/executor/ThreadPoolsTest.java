/*
 * Plain JUnit test of the two executors, with no Android runtime. Each task sends its running
 * thread back through a CompletableFuture, and the test waits at most 5 seconds for it. The work
 * pool is checked for thread name pattern, non-daemon status and normal priority; the cache pool
 * only for its name pattern.
 */
package com.galtedor.adsdk.comm.executor;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ThreadPoolsTest {

    @Test
    public void poolsRunWorkOnNamedNonDaemonThreads() throws Exception {
        CompletableFuture<Thread> work = new CompletableFuture<>();
        AppExecutors.getWorkExecutor().execute(() -> work.complete(Thread.currentThread()));
        Thread t = work.get(5, TimeUnit.SECONDS);
        // The thread name is passed as the failure message, so a mismatch shows the real name.
        assertTrue(t.getName(), t.getName().matches("galtedor_work_thread\\d+-thread-\\d+"));
        assertFalse(t.isDaemon());
        assertEquals(Thread.NORM_PRIORITY, t.getPriority());

        CompletableFuture<String> cache = new CompletableFuture<>();
        AdCacheExecutors.getCacheExecutor().execute(() -> cache.complete(Thread.currentThread().getName()));
        // Cache threads are named "ad_cache_" plus a pool number, then "-thread-" and a thread
        // number.
        assertTrue(cache.get(5, TimeUnit.SECONDS).matches("ad_cache_\\d+-thread-\\d+"));
    }
}
