/*
 * Stores and reads bitmaps in a disk cache under the app's cache directory, through one shared
 * instance. The first getInstance call opens DiskCache2 in a folder named mh_ad_image_cache.
 * putBitmap writes a bitmap as PNG under a key derived from the URL, and getBitmap decodes it
 * back. The load tasks read it on their background threads and write to it from the work executor.
 */
package com.galtedor.adsdk.comm.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.galtedor.adsdk.comm.CacheKeyUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageDiskCache {

    /**
     * Null when openDiskCache failed. Puts and gets then throw inside their try blocks, so puts
     * write nothing and gets return null.
     */
    private DiskCache2 diskCache;

    private Context context;
    private static volatile ImageDiskCache instance = null;

    /**
     * The version code is passed to DiskCache2.open, with 1 used when the package lookup throws.
     */
    private int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    private File getCacheFile(Context context, String cacheName) {
        String path;
        // Use the external cache dir when external storage is mounted or built in and the dir is
        // available; otherwise use internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            path = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        return new File(path + File.separator + cacheName);
    }

    private ImageDiskCache(Context context) {
        // Keeps the application context, not the caller's, so the shared instance does not hold an
        // activity.
        this.context = context.getApplicationContext();
        this.diskCache = openDiskCache();
    }

    /**
     * Double-checked locking on the volatile field builds one instance. The context is used only
     * on the first call and ignored after that.
     */
    public static ImageDiskCache getInstance(Context context) {

        if (instance == null) {
            synchronized (ImageDiskCache.class) {
                if (instance == null) {
                    instance = new ImageDiskCache(context);
                }
            }
        }
        return instance;
    }

    public DiskCache2 openDiskCache() {
        try {
            File cacheDir = getCacheFile(this.context, "mh_ad_image_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Passes the version code, 1 and a size limit of 90 * 1024 * 1024. Entries are then
            // written and read through index 0.
            return DiskCache2.open(cacheDir, getVersionCode(context), 1, 90 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putBitmap(String url, Bitmap bitmap) {
        // Entries are keyed by CacheKeyUtil.toKey(url), the same mapping that getBitmap uses.
        String key = CacheKeyUtil.toKey(url);
        if (bitmap == null) {
            return;
        }
        OutputStream outputStream = null;
        try {
            // edit may return null, and then nothing is written.
            DiskCache2.DiskCacheEditor diskCacheP = diskCache.edit(key);
            if (diskCacheP != null) {
                outputStream = diskCacheP.newOutputStream(0);
                // PNG is lossless and ignores the quality value, so the cached copy keeps the
                // bitmap's pixels and alpha.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                diskCacheP.commit();

                diskCache.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmap(String url) {

        String key = CacheKeyUtil.toKey(url);

        Bitmap bitmap = null;
        DiskCache2.DiskCacheSnapshot chaceSnapshot = null;
        InputStream inputStream = null;

        try {
            chaceSnapshot = diskCache.get(key);
            if (chaceSnapshot != null) {
                inputStream = chaceSnapshot.newInputStream(0);
                // The result is null when nothing is cached under the key or the data does not
                // decode.
                bitmap = BitmapFactory.decodeStream(inputStream, null,new BitmapFactory.Options());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (chaceSnapshot != null) {
                chaceSnapshot.close();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


}
