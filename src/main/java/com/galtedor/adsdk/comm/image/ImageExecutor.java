/*
 * Exposes the shared image executor as a static field for NotificationIconLoadTask.
 */
package com.galtedor.adsdk.comm.image;

import com.galtedor.adsdk.comm.executor.AppExecutors;

import java.util.concurrent.Executor;

public class ImageExecutor {
    public static final Executor executor = AppExecutors.getImgExecutor();
}
