/*
 * Holds three shared executors created once when the class loads: a two-thread pool for video
 * loads, a four-thread pool for images and a three-thread pool for general work, each built
 * through ThreadPools.newNamedExecutor.
 */
package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.Executor;

public class AppExecutors {
    private static final Executor videoExecutor = ThreadPools.newNamedExecutor("videoload" , 2);
    private static final Executor imgExecutor = ThreadPools.newNamedExecutor("imgload" , 4);
    private static final Executor workExecutor = ThreadPools.newNamedExecutor("work_thread" , 3);


    public static Executor getImgExecutor() {
        return imgExecutor;
    }

    public static Executor getVideoExecutor() {
        return videoExecutor;
    }

    public static Executor getWorkExecutor() {
        return workExecutor;
    }
}
