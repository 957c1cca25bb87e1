/*
 * Builds executor services whose threads get readable names. ExecutorFactory.newThreadPool
 * receives a thread count and a NamedThreadFactory. That factory creates WorkerThread instances
 * named from a prefix, a per-factory pool number and a per-factory thread counter.
 * newNamedExecutor adds the "galtedor_" prefix and newExecutor passes the name unchanged.
 */
package com.galtedor.adsdk.comm.executor;

import threading.WorkerThread;

import pool.ExecutorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so every factory in the process draws from one counter and gets its own pool
         * number, even when two factories share a name.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String name) {
            SecurityManager securityManager = System.getSecurityManager();
            // Threads join the security manager's thread group when one is installed, and
            // otherwise the group of the thread that built the factory.
            this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Example: if this is the first factory built, with name "galtedor_imgload", its
            // threads are "galtedor_imgload1-thread-1", then "galtedor_imgload1-thread-2", and
            // so on.
            this.namePrefix = name + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new WorkerThread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // Whatever WorkerThread inherits from the creating thread, each pool thread is forced
            // to be non-daemon and to run at priority 5, which is Thread.NORM_PRIORITY.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }



    /**
     * Prepends "galtedor_" to the name; newExecutor uses the name as given.
     */
    public static ExecutorService newNamedExecutor(String str ,int maxThread) {
        return ExecutorFactory.newThreadPool(maxThread , newThreadFactory("galtedor_"+str));
    }
    public static ThreadFactory newThreadFactory(String name) {
        return new NamedThreadFactory(name);
    }

    public static ExecutorService newExecutor(String str ,int maxThread) {
        return ExecutorFactory.newThreadPool(maxThread , newThreadFactory(str));
    }

}
