/*
 * Blurs one bitmap off the main thread and shows the result as an ImageView's background.
 * startBlur runs the task on the shared image executor. doInBackground blurs with radius 20
 * between a LoadMonitor start and stop. onPostExecute sets the background only if the view has not
 * been collected.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.BitmapUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.executor.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    public static final String logTag = GaltedorSDK.TAG + "ImageLoadTask";

    private static final Executor executor = AppExecutors.getImgExecutor();

    /**
     * Held weakly so a pending blur does not keep a discarded view alive.
     */
    private WeakReference<ImageView> viewRef;

    public BlurTask(ImageView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            Bitmap bitmap = params[0];
            try {
                LoadMonitor.get().start();
                return BitmapUtil.blur(bitmap, 20);
            } catch (Exception e) {
                DebugLogger.logError(logTag, "toBlur Exception1", e);
            } finally {
                // Placed in finally so each start is matched by a stop even when blurring throws.
                LoadMonitor.get().stop();
            }
        } catch (Exception e) {
            DebugLogger.logError(logTag, "toBlur Exception2", e);
        }

        // Reached only after a failure, and onPostExecute then receives this null.
        return null;

    }

    public void startBlur(Bitmap waitBlurBitmap){
        executeOnExecutor(executor,waitBlurBitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        ImageView view = viewRef.get();
        if(view != null){
            DebugLogger.logDebug(logTag, "blur imageview success "+bitmap);
            view.setBackground(new BitmapDrawable(bitmap));
        }else{
            DebugLogger.logDebug(logTag, "blur imageview null");
        }

    }


}
