/*
 * Loads one image URL into a single ImageView and picks a scale type by comparing the bitmap's
 * aspect ratio with the view's. loadUrlWithShape stores the shape and runs the task on the image
 * executor. doInBackground reads ImageDiskCache and otherwise decodes the URL's stream.
 * onPostExecute notifies the listener and sets the bitmap. After a network load it also writes the
 * unshaped bitmap to the disk cache on the work executor. One ratio band also starts a BlurTask
 * that fills the view's background.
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

public class ImageLoadTask extends AsyncTask<String, Void, LoadResult> {
    public static final String logTag = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = AppExecutors.getImgExecutor();

    /**
     * View and listener are both weak, so a finished load does nothing for either one once it has
     * been collected.
     */
    private WeakReference<ImageView> viewRef;
    private WeakReference<LoadListener> listenerRef;

    private ImageShape shape = null;

    public ImageLoadTask(ImageView view, LoadListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Circle and Round (radius 20) reshape the bitmap; null or any other shape leaves it
     * unchanged.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        if (this.shape == null) {
            return bitmap;
        }

        if (this.shape == ImageShape.Circle) {
            return BitmapUtil.toCircle(bitmap);
        } else if (this.shape == ImageShape.Round) {
            return BitmapUtil.toRound(bitmap,20);
        }

        return bitmap;
    }

    private void setBitmapToView(ImageView view, Bitmap bitmap) {

        try {
            view.setImageBitmap(bitmap);
            // Clears any earlier background before a blur may set a new one.
            view.setBackground(null);

            float viewRadio = view.getWidth() / (float)view.getHeight() ;
            // With no bitmap, the bitmap ratio equals the view ratio, so rawRadio is 1 and FIT_XY
            // is chosen.
            float bitmapRadio = bitmap != null ? bitmap.getWidth() / (float) bitmap.getHeight() : viewRadio;

            // Example: a 1200x600 bitmap (2.0) in a 600x400 view (1.5) gives 1.33, which picks
            // FIT_CENTER and a blurred background. A 600x600 bitmap in the same view gives 0.67,
            // which picks CENTER_CROP.
            float rawRadio = bitmapRadio / viewRadio;

            if (rawRadio <= 0.89f) {
                DebugLogger.logDebug(logTag, "setImageBitmap 1");
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (rawRadio > 1.14f && rawRadio <= 1.45f) {
                DebugLogger.logDebug(logTag, "setImageBitmap 2");
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BlurTask blurTask = new BlurTask(view);
                blurTask.startBlur(bitmap);
            } else {
                DebugLogger.logDebug(logTag, "setImageBitmap 3");
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        } catch (Exception e) {
            // On failure the bitmap is set again and the background cleared, so the view still
            // shows the image.
            DebugLogger.logError(logTag, "setImageBitmap Exception", e);
            if (view != null) {
                view.setImageBitmap(bitmap);
                view.setBackground(null);
            }
        }



    }

    @Override
    protected LoadResult doInBackground(String... params) {
        LoadResult loadResult = new LoadResult();

        long startTime = System.currentTimeMillis();
        try {
            String url = params[0];

            // An empty or null URL returns an empty result; the view then gets null and the
            // listener is not called.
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
            // An exception here skips the inner block and reaches the outer catch, leaving the
            // result empty.
            inputStream = StreamUtil.openStream(url);
            try {
                LoadMonitor.get().start();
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
        }

        return loadResult;
    }

    @Override
    protected void onPostExecute(final LoadResult result) {

        ImageView view = this.viewRef.get();
        if (view != null) {
            if (this.listenerRef != null) {
                LoadListener listener = this.listenerRef.get();
                // The listener hears only about a non-null bitmap, and it hears before the view is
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

            // Runs whether or not the listener was called, so a failed load still clears the
            // image.
            setBitmapToView(view,result.processedBitmap);

        } else {
            DebugLogger.logWarn(logTag, "load image onPostExecute imageview null");
        }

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

    /**
     * Each instance runs only once; a second call on the same task throws from AsyncTask.
     */
    public void loadUrl( String url) {
        this.loadUrlWithShape(url, null);
    }

    public void loadUrlWithShape(String url, ImageShape shape) {
        this.shape = shape;
        executeOnExecutor(executor, url);
    }

}
