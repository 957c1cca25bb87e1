/*
 * Loads one image URL off the main thread and sets it on several ImageViews. load stores the shape
 * and runs the task on the image executor. doInBackground tries ImageDiskCache first and otherwise
 * decodes the stream from StreamUtil.openStream. Only a network load fills originalBitmap, so only
 * that path writes the unshaped bitmap back to the disk cache, using the work executor.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.BitmapUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.StreamUtil;
import com.galtedor.adsdk.comm.executor.AppExecutors;
import com.galtedor.adsdk.download.AdDownloadManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 传入多个ImageView，显示同一张图片
 */

public class ImageListLoadTask extends AsyncTask<String, Void, LoadResult> {
    public static final String logTag = GaltedorSDK.TAG + "ImageListLoadTask";

    private static final Executor executor = AppExecutors.getImgExecutor();

    /**
     * Holds each view weakly; cleared views are skipped one by one.
     */
    private final List<WeakReference<ImageView>> viewRefs = new ArrayList<>();

    /**
     * Set by load before the task runs; null leaves the bitmap unchanged.
     */
    private ImageShape shape = null;

    /**
     * A null array leaves the list empty, so the image is only cached. Null entries get a
     * reference that is always empty and are skipped.
     */
    public ImageListLoadTask(ImageView... views) {
        if (views != null) {
            for (ImageView view : views) {
                this.viewRefs.add(new WeakReference<>(view));
            }
        }
    }

    /**
     * Only Circle changes the bitmap here; any other shape, Round included, comes back as is.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        if (this.shape == null) {
            return bitmap;
        }

        if (this.shape == ImageShape.Circle) {
            return BitmapUtil.toCircle(bitmap);
        }

        return bitmap;
    }

    @Override
    protected LoadResult doInBackground(String... params) {
        LoadResult loadResult = new LoadResult();

        // Timing starts before the cache lookup, so both logged times include it.
        long startTime = System.currentTimeMillis();
        try {
            String url = params[0];

            // An empty or null URL returns an empty result, and every live view is then set to
            // null.
            if (TextUtils.isEmpty(url)) {
                DebugLogger.logWarn(logTag, "url =" + url);
                return loadResult;
            }

            Bitmap result = null;
            ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(AdDownloadManager.get().getContext());

            try {
                LoadMonitor.get().start();
                result = imageDiskCache.getBitmap(url);
                if (result == null) {
                    // load from url

                } else {
                    // return
                    loadResult.processedBitmap = applyShape(result);

                    long endTime = System.currentTimeMillis();
                    DebugLogger.logDebug(logTag, "load from disk cache time=" + (endTime - startTime));
                    return loadResult;
                }
            } catch (Exception e) {
                DebugLogger.logError(logTag, "load from disk Exception", e);
                e.printStackTrace();
            } finally {
                LoadMonitor.get().stop();
            }

            InputStream inputStream = null;
            // This call sits outside the inner try, so an exception here goes to the outer catch
            // and leaves the result empty.
            inputStream = StreamUtil.openStream(url);
            try {
                LoadMonitor.get().start();
                // decodeStream returns null for data it cannot decode; the views then get null and
                // nothing is cached.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                loadResult.originalBitmap = bitmap;
                loadResult.url = url;
                Bitmap dstBitmap = applyShape(bitmap);
                loadResult.processedBitmap = dstBitmap;

                long endTime = System.currentTimeMillis();
                DebugLogger.logDebug(logTag, "load from net cache time=" + (endTime - startTime));

            } catch (Exception e) {
                DebugLogger.logError(logTag, "load from net Exception", e);
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(inputStream);
                LoadMonitor.get().stop();
            }


        } catch (Exception e) {
            DebugLogger.logError(logTag, "load image Exception", e);
            e.printStackTrace();
        }

        return loadResult;
    }

    @Override
    protected void onPostExecute(final LoadResult result) {

        for (WeakReference<ImageView> ref : this.viewRefs) {
            ImageView v = ref.get();
            if (v != null) {
                v.setImageBitmap(result.processedBitmap);
            }
        }

        if (result.originalBitmap != null) {
            // The PNG write runs on the work executor so it does not block the main thread.
            AppExecutors.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageDiskCache imageDiskCache = ImageDiskCache.getInstance(AdDownloadManager.get().getContext());
                        imageDiskCache.putBitmap(result.url, result.originalBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }


    /**
     * An AsyncTask executes only once, so each load needs a new instance.
     */
    public void load(String url,ImageShape shape) {
        this.shape = shape;
        executeOnExecutor(executor, url);
    }

}
