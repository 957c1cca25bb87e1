/*
 * Fetches an ad video file off the main thread and hands it to a callback. startLoading runs the
 * task on the shared video executor. doInBackground first asks VideoCacheManager for a cached
 * copy; on a miss it downloads and caches the URL, then looks it up again. onPostExecute calls
 * onSuccess with the file, or onFail when there is none. The callback is held weakly, so a
 * collected callback silently drops the result. An AsyncTask runs only once, so each load needs a
 * new VideoCacheTask.
 */
package com.galtedor.adsdk.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.executor.AppExecutors;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * 异步去执行磁盘或者网络任务
 */
public class VideoCacheTask extends AsyncTask<String,Void,File>{
    public static final String logTag = GaltedorSDK.TAG +"VideoCacheTask";
    private Context appContext;
    private final WeakReference<VideoCacheCallback> listenerRef;
    /**
     * One executor is shared by every VideoCacheTask, so how many downloads run at once depends on
     * what AppExecutors.getVideoExecutor returns.
     */
    private static final Executor executor = AppExecutors.getVideoExecutor();

    public VideoCacheTask(Context context, VideoCacheCallback videoCacheListener){
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        listenerRef = new WeakReference<VideoCacheCallback>(videoCacheListener);
    }

    /**
     * 真正 需要去执行的任务
     */
    @Override
    protected File doInBackground(String... params) {
        try {
            // A null context in the constructor leaves appContext null, and the task then reports
            // failure.
            if (appContext == null) {
                return null;
            }
            // Only the first parameter is read, and startLoading passes exactly one.
            final String link = params[0];
            if (TextUtils.isEmpty(link)) {
                return null;
            }
            //视频文件 缓存文件磁盘目录 读取缓存文件
            File cachedFile = VideoCacheManager.getInstance(appContext).getCachedFile(link);
            if (cachedFile != null) { //查找本地缓存视频文件成功
                return cachedFile;
            }
            //从网络下载文件 并且缓存
            boolean isSuccess = VideoCacheManager.getInstance(appContext).downloadAndCache(link);
            if (isSuccess) {
                //缓存数据成功，此时已经缓存在磁盘缓存中
                cachedFile = VideoCacheManager.getInstance(appContext).getCachedFile(link);
                if (cachedFile != null) {
                    return cachedFile;
                }
            }
        } catch (Exception e) { /* ignore */ }
        return null;
    }

    @Override
    protected void onPostExecute(File file) { //异步任务完成后_内部会调用handler执行
        //WeakReference<VideoCacheCallback> listenerRef拿到监听回调
        VideoCacheCallback listener = listenerRef.get();
        // AsyncTask calls onPostExecute on the main thread, so the callback may update views
        // directly.
        if (listener != null) {
            if (file != null) { //缓存下载视频成功
                DebugLogger.info(logTag,"finish success");
                listener.onSuccess(file);
            } else { //缓存下载视频失败
                listener.onFail();
                DebugLogger.info(logTag,"finish fail");
            }
        }
    }

    /**
     * 执行异步缓存任务
     *
     * @param link http url
     */
    public void  startLoading(final String link) {
        // executeOnExecutor throws if this instance has already been started, so calling
        // startLoading a second time on the same task is an error.
        executeOnExecutor(executor, link);
    }

}
