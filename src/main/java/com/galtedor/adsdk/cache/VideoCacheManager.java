/*
 * Keeps downloaded ad videos on disk, keyed by CacheKeyUtil.toCacheKey of the URL. A process-wide
 * singleton opens two DiskCache2 stores under the SDK cache root: a 100 MiB main cache and a 90
 * MiB temporary one. downloadAndCache writes the network response into the temporary store, copies
 * the finished file into the main store with putFile, and then removes the temporary entry.
 * getCachedFile reads only the main store. Either store is null if opening it failed, and the
 * methods then return their failure results.
 */
package com.galtedor.adsdk.cache;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.image.DiskCache2;

import java.io.File;
import java.io.OutputStream;

public final class VideoCacheManager {
    /**
     * Set once, under the class lock in getInstance, and then shared by all callers.
     */
    private static volatile VideoCacheManager instance = null;
    private Context appContext;
    private DiskCache2 cache;
    private DiskCache2 tempCache;

    public static final String logTag = GaltedorSDK.TAG +"VideoCache";
    /**
     * The value -1 means the version has not been read yet. getAppVersionCode stores the first
     * successful lookup here.
     */
    private int appVersionCode = -1;

    private VideoCacheManager(Context context) {
        appContext = context.getApplicationContext();
        this.tempCache = openTempCache();
        this.cache = openCache();
    }

    private int getAppVersionCode(Context context) {
        try {
            if (appVersionCode == -1) {
                appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            return appVersionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed package lookup returns 1 but leaves the field at -1, so the next call tries the
        // lookup again.
        return 1;
    }

    private DiskCache2 openCache() {
        try {
            File directory = getSubDir(appContext, "mh_ad_video_cache");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // 1024 * 1024 * 100L is 104,857,600 bytes, or 100 MiB. The L makes the multiplication
            // use long arithmetic. The app's versionCode from getAppVersionCode is passed as the
            // second argument.
            return DiskCache2.open(directory, getAppVersionCode(appContext), 1, 1024 * 1024 * 100L);
        } catch ( Exception e) {
            DebugLogger.error(logTag,"DiskLruCache doVideoTempOpen",e);
        }
        return null;
    }

    private File getSubDir(Context context, String dirName) {
        return new File(ApkFileUtils.getCacheRootDir(context), dirName);
    }

    /**
     * The null check runs under the class lock, so two background tasks calling this at the same
     * moment still create only one instance. Only the first caller's context is used, and the
     * instance keeps that context's application context.
     */
    public static VideoCacheManager getInstance(Context context) {
        synchronized (VideoCacheManager.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new VideoCacheManager(context);
                }
            }
        }
        return instance;
    }


    private DiskCache2 openTempCache() {
        try {
            File directory = getSubDir(appContext, "mh_ad_video_temp_cache");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // 1024 * 1024 * 90L is 94,371,840 bytes, 10 MiB smaller than the main cache.
            return DiskCache2.open(directory, getAppVersionCode(appContext), 1, 1024 * 1024 * 90L);
        } catch ( Exception e) {
            DebugLogger.error(logTag,"DiskLruCache doVideoTempOpen",e);
        }
        return null;
    }

    /**
     * Takes a key that has already been computed, not a URL, and checks only the main cache.
     */
    private boolean isCached(String key) {
        try {
            if (cache != null) {
                File exist = cache.getFile(key);
                if (exist != null && exist.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Recreates the directory before each write in case it was deleted after the cache was opened.
     */
    private void ensureCacheDir() {
        File directory = getSubDir(appContext, "mh_ad_video_cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }
    private void ensureTempCacheDir() {
        File directory = getSubDir(appContext, "mh_ad_video_temp_cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Uses the same CacheKeyUtil.toCacheKey as putFile and downloadAndCache, so all three agree on
     * which entry belongs to a URL. A missing file, a null cache or any exception gives null.
     */
    public File getCachedFile(final String urlLink) {
        try {
            if (cache != null) {
                String key = CacheKeyUtil.toCacheKey(urlLink);
                File file = cache.getFile(key);
                if (file != null && file.exists()) {
                    return file;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stores a copy of an existing local file under the URL's key in the main cache. The edit is
     * committed and flushed only after the whole file has been copied; a failed copy aborts the
     * edit. A null editor returns false without writing anything.
     */
    public boolean putFile(String urlLink, File file) {
        OutputStream outputStream = null;
        try {
            ensureCacheDir();
            String key = CacheKeyUtil.toCacheKey(urlLink);
            Logger.info(logTag,"key="+key);
            DiskCache2.DiskCacheEditor editor = cache.edit(key);
            if (editor != null) {
                Logger.info(logTag,"editor file success");
                outputStream = editor.newOutputStream(0);
                if (StreamCopier.copyFileToStream(file, outputStream)) {
                    DebugLogger.info(logTag,"editor file commit");
                    editor.commit();
                    cache.flush();
                    Logger.info(logTag,"save file to cache success");
                    return true;
                } else {
                    editor.abort();
                    DebugLogger.warn(logTag,"editor file abort");
                    cache.flush();
                }
            } else {
                DebugLogger.warn(logTag,"editor file fail");
            }
        } catch (Exception e) {
            /* ignore */
        } finally {
            // copyFileToStream has already closed this stream, so this close may act on a closed
            // stream, and any error from it is ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) { /* ignore */ }
            }
        }
        return false;
    }


    /**
     * Example with a URL that is not yet in the main cache: the download fills a temporary entry,
     * which is committed. Its file is then copied into the main cache by putFile, the temporary
     * entry is removed, and putFile's result is returned. If the main cache already holds the key,
     * the method returns true and keeps the temporary entry. A failed download aborts the
     * temporary edit and returns false.
     */
    public boolean downloadAndCache(String urlLink) {
        OutputStream outputStream = null;
        boolean result = false;
        try {
            ensureTempCacheDir();
            String key = CacheKeyUtil.toCacheKey(urlLink);
            Logger.info(logTag,"key="+key);
            DiskCache2.DiskCacheEditor editor = tempCache.edit(key);
            if (editor != null) {
                Logger.info(logTag,"editor success");
                outputStream = editor.newOutputStream(0);
                if (StreamCopier.downloadToStream(urlLink, outputStream)) {
                    DebugLogger.info(logTag,"editor commit");
                    editor.commit();
                    tempCache.flush();
                    File file = tempCache.getFile(key);
                    if (file != null) {
                        if (!isCached(key)) {
                            Logger.info(logTag,"save file to cache="+file.getAbsolutePath());
                            result = putFile(urlLink, file);
                            // The temporary entry is removed whether putFile succeeded or not, so
                            // a failed copy means the next request downloads the video again.
                            tempCache.remove(key);
                        } else {
                            Logger.warn(logTag,"cache file exist cache not need save");
                            return true;
                        }
                    } else {
                        result = false;
                        Logger.warn(logTag,"save file to fail");
                    }
                } else {
                    editor.abort();
                    DebugLogger.warn(logTag,"editor abort");
                    tempCache.flush();
                }
            } else {
                DebugLogger.warn(logTag,"editor fail");
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) { /* ignore */ }
            }
        }
        return result;
    }
}
