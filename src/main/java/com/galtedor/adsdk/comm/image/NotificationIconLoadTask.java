/*
 * Downloads a bitmap for a notification's large icon without using the disk cache. startLoad runs
 * the task on ImageExecutor's executor. doInBackground decodes the URL's stream, downsampled when
 * both target sizes are nonzero. onPostExecute hands the bitmap, possibly null, first to the
 * builder and then to the callback.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.comm.StreamUtil;
import com.galtedor.adsdk.comm.BitmapUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class NotificationIconLoadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Builder and callback are held weakly, and whichever has been collected is skipped.
     */
    private final WeakReference<NotificationCompat.Builder> builderRef;
    private final WeakReference<BitmapCallback> listenerRef;

    private final int width;
    private final int height;
    public NotificationIconLoadTask(BitmapCallback callback,NotificationCompat.Builder builder,int width,int height) {
        listenerRef = new WeakReference<>(callback);
        builderRef = new WeakReference<>(builder);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap result = null;
        try {
            String url = strings[0];
            // An empty or null URL yields null, which is still passed to the builder and the
            // callback.
            if(TextUtils.isEmpty(url)){
                return null;
            }
            InputStream inputStream = null;
            inputStream = StreamUtil.openStream(url);
            try {
                LoadMonitor.get().start();
                // A zero width or height decodes at full size instead of sampling.
                if(width!=0&&height!=0){
                    result = BitmapUtil.decodeSampled(inputStream,width,height);
                }else{
                    result = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(inputStream);
                LoadMonitor.get().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(builderRef!=null){
            NotificationCompat.Builder builder = builderRef.get();
            if(builder!=null){
                try{
                    // Each consumer has its own try, so a failure in the builder does not stop the
                    // callback.
                    builder.setLargeIcon(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(listenerRef!=null){
            BitmapCallback callback = listenerRef.get();
            if(callback!=null){
                try {
                    callback.onBitmapLoaded(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void startLoad(String url){
        executeOnExecutor(ImageExecutor.executor,url);
    }

    /**
     * Receives the loaded bitmap on the main thread, or null when loading failed.
     */
    public interface BitmapCallback{
        void onBitmapLoaded(Bitmap bitmap);
    }
}
