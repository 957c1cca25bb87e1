/*
 * Loads one image URL into an ImageView, without ImageLoadTask's scale-type and blur handling and
 * with less logging. loadUrlWithShape stores the shape and runs the task on the image executor.
 * doInBackground tries ImageDiskCache first, then the URL's stream. onPostExecute tells an
 * optional listener and sets the view's bitmap. It also writes a network-loaded bitmap, unshaped,
 * to the disk cache on the work executor.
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
import java.util.concurrent.Executor;

public class SimpleImageLoadTask extends AsyncTask<String, Void, LoadResult> {
    public static final String logTag = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = AppExecutors.getImgExecutor();

    private final WeakReference<ImageView> viewRef;

    /**
     * Stays null with the one-argument constructor, which skips the listener block entirely.
     */
    private WeakReference<LoadListener> listenerRef;

    private ImageShape shape = null;

    public SimpleImageLoadTask(ImageView view) {
        this.viewRef = new WeakReference<>(view);
    }


    public SimpleImageLoadTask(ImageView view, LoadListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Round uses radius 100 here, compared with 20 in ImageLoadTask. Any shape other than Circle
     * or Round returns the bitmap unchanged.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        if (this.shape == null) {
            return bitmap;
        }

        if (this.shape == ImageShape.Circle) {
            return BitmapUtil.toCircle(bitmap);
        } else if (this.shape == ImageShape.Round) {
            return BitmapUtil.toRound(bitmap,100);
        }

        return bitmap;
    }

    @Override
    protected LoadResult doInBackground(String... params) {
        LoadResult loadResult = new LoadResult();

        try {
            String url = params[0];

            // An empty or null URL returns an empty result, so a live view is set to null.
            if (TextUtils.isEmpty(url)) {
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
                    return loadResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LoadMonitor.get().stop();
            }

            InputStream inputStream = null;
            // An exception from opening the stream skips decoding and is swallowed by the outer
            // catch.
            inputStream = StreamUtil.openStream(url);
            try {
                LoadMonitor.get().start();
                // decodeStream yields null for undecodable data, which leaves nothing to cache.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                loadResult.originalBitmap = bitmap;
                loadResult.url = url;
                Bitmap dstBitmap = applyShape(bitmap);
                loadResult.processedBitmap = dstBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(inputStream);
                LoadMonitor.get().stop();
            }
        } catch (Exception e) {
            // failures leave the result empty
        }

        return loadResult;
    }

    @Override
    protected void onPostExecute(final LoadResult result) {

        ImageView view = this.viewRef.get();
        if (view != null) {
            if (this.listenerRef != null) {
                LoadListener listener = this.listenerRef.get();
                // The listener fires only for a non-null bitmap, and it fires before the view is
                // updated.
                if (listener != null && result.processedBitmap != null) {
                    DebugLogger.logDebug(logTag, "load image onLoadFinish");
                    listener.onLoadFinish(result.processedBitmap);
                } else {
                    if (result.processedBitmap == null) {
                        DebugLogger.logWarn(logTag, "load image resultBitmap null");
                    } else {
                        DebugLogger.logWarn(logTag, "load image onPostExecute listener null");
                    }

                }
            }

            // Set even when null, so a failed load clears the previous image.
            view.setImageBitmap(result.processedBitmap);
        }

        // Caching happens even if the view is gone, so a later load of the same URL can hit the
        // disk cache.
        if (result.originalBitmap != null) {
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

    public void loadUrl(String url) {
        this.loadUrlWithShape(url, null);
    }

    /**
     * The shape must be set before execution because doInBackground reads it; each instance can
     * run only once.
     */
    public void loadUrlWithShape(String url, ImageShape shape) {
        this.shape = shape;

        executeOnExecutor(executor, url);
    }

}
