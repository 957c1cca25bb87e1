package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.Executor;

/** Another version's name for AppExecutors' work pool. */
public class WorkExecutor {

    public static Executor getWorkExecutor() {
        return AppExecutors.getWorkExecutor();
    }
}
