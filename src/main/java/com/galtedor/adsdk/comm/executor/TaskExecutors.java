package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.Executor;

/** Another version's name for AppExecutors' work pool. */
public class TaskExecutors {

    public static Executor getWorkExecutor() {
        return AppExecutors.getWorkExecutor();
    }
}
