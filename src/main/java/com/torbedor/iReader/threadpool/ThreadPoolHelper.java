/*
 * Holds two static executors for background tasks: submit and execute use the fixed pool, and
 * submitPriority uses the cached pool.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Background work: a shared pool of four threads, and a priority pool whose tasks never wait in line. */
public class ThreadPoolHelper {

    /**
     * Core and maximum sizes are both 4 and the queue has no bound, so at most four tasks run at
     * once and the rest queue.
     */
    private static final ThreadPoolExecutor sPool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private static final ExecutorService sPriority = Executors.newCachedThreadPool();

    static {
        // Lets even the four core threads end after 30 idle seconds.
        sPool.allowCoreThreadTimeOut(true);
    }

    public static Future<?> submit(Runnable runnable) {
        return sPool.submit(runnable);
    }

    public static void execute(Runnable runnable) {
        sPool.execute(runnable);
    }

    public static Future<?> submitPriority(Runnable runnable) {
        return sPriority.submit(runnable);
    }
}
