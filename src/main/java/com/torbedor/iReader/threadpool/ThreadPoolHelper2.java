/*
 * Runs tasks on one static cached pool; getExecutor returns that same shared pool, so shutting it
 * down stops it for every caller.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work on a shared cached pool. */
public class ThreadPoolHelper2 {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return sExecutor;
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
