package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.ExecutorService;

public class AdCacheExecutors {
    /**
     * Created once when the class loads. Thread names use the bare "ad_cache_" prefix, without the
     * "galtedor_" prefix that newNamedExecutor adds.
     */
    public static final ExecutorService cacheExecutor = ThreadPools.newExecutor("ad_cache_" , 4);

    public static ExecutorService getCacheExecutor() {
        return cacheExecutor;
    }
}
