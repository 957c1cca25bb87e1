/*
 * Builds absolute path strings for the app's storage layout and creates the directories it needs.
 * Paths hang off two roots: the private /data/data/<package>/ tree from getAppDataDir, and a
 * per-user tree under StorageUtils.getStorageRoot() keyed by the static userId, with a few
 * external-cache paths alongside. Many getters compose one another; for example, the PDF paths all
 * build on getPluginsDir. Only the three data-store paths are computed once, at class load, and
 * every other getter rebuilds its string on each call. ensureDirectories walks the main
 * directories once to create them.
 */
package com.torbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件路径工具类
 */
@SuppressLint("SdCardPath")
public class FilePaths {
    public static final String cacheDirName = ".cache";
    public static final String themeBgDirName = "user_Reader_theme_bg";
    /**
     * Must be assigned before any user-scoped getter is called; while it is null, string
     * concatenation inserts the literal text null as the directory name.
     */
    public static String userId;
    public static final String duplicatesDirName = "duplicates";
    /**
     * Written from StorageUtils.getStorageRoot() by getPluginsDir and resetBasePath; getPluginsDir
     * reads it back right after writing, and the other getters call StorageUtils directly.
     */
    private static String basePath;
    public static final String audioCoverDirName = "audio_cover";
    public static String sharedPrefsPath;
    public static String mmkvPath;
    public static String databasesPath;

    static {
        // Runs when the class first loads, so AppContextHolder must already hold a context by
        // then; the three fields are public and non-final, so later assignments replace these
        // values.
        sharedPrefsPath = getAppDataDir() + "shared_prefs/";
        mmkvPath = getAppDataDir() + "mmkv/";
        databasesPath = getAppDataDir() + "databases/";
    }

    public static String getApksListPath() {
        return "/data/data/" + AppContextHolder.getContext().getPackageName() + "/apks.txt";
    }

    public static String appendTmpSuffix(String path) {
        return path + ".tmp";
    }

    public static String getBackupDir() {
        return StorageUtils.getStorageRoot() + userId + "/backup/";
    }

    public static String getBaiduConfigBackupPath() {
        return getTmpDir() + "config_baidu.bak";
    }

    public static String getBetaTmpDir() {
        // Like getUserRootDir and getUserTmpDir, this lives in the private app-data tree rather
        // than under the storage root, so it is distinct from getTmpDir even for the same userId.
        return getAppDataDir() + userId + "/tmp/beta/";
    }

    public static String getBookCachePath(int advertId, String bookPath) {
        // The book path's name is replaced by HashUtil.hashFileName, then a dot and
        // Util.getFileExtension of the path are appended, all inside the directory for this advert
        // id.
        return getPageAdvPath(advertId) + File.separator + HashUtil.hashFileName(bookPath) + "."
                + Util.getFileExtension(bookPath);
    }

    public static File getDuplicatesDir() {
        // Emulated external storage uses the app-specific external files directory; otherwise
        // Context.getDir supplies a private directory, which Android creates with an app_ prefix.
        // getExternalFilesDir can return null when shared storage is unavailable.
        if (Environment.isExternalStorageEmulated()) {
            return AppContextHolder.getContext().getExternalFilesDir(duplicatesDirName);
        }
        return AppContextHolder.getContext().getDir(duplicatesDirName, Context.MODE_PRIVATE);
    }

    public static String getAppDataDir() {
        return "/data/data/" + AppContextHolder.getContext().getPackageName() + "/";
    }

    public static String getCacheFilePath(String fileName) {
        // The name is replaced by its HashUtil.hashCacheName form inside the per-user tmp
        // directory; compare getHashedTempPath, which uses String.hashCode instead.
        return getTmpDir() + HashUtil.hashCacheName(fileName);
    }

    public static String getChapCacheDir() {
        return getAppDataDir() + userId + "/books/.chap_l/";
    }

    public static String getCheckTmpPath() {
        return getIDownDir() + "check.tmp";
    }

    public static final String getClDir() {
        return getAppDataDir() + "cl/";
    }

    public static String getCloudCachePath() {
        return "/data/data/" + AppContextHolder.getContext().getPackageName() + "/cache/cloudCache";
    }

    public static String getCoverDir() {
        return StorageUtils.getStorageRoot() + userId + "/cover/";
    }

    public static String getCoverNoMediaPath() {
        return getCoverDir() + ".nomedia";
    }

    public static String getDatabasesPath() {
        return databasesPath;
    }

    public static String getEditorDraftDir() {
        return getExternalCacheRoot() + "editorDraft" + File.separator;
    }

    public static String getEsnDir() {
        return StorageUtils.getStorageRoot() + userId + "/books/.esn/";
    }

    public static String getEmptyPath() {
        return "";
    }

    public static String getFilesDirPath() {
        return AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static String getLegacyPdfSoPath() {
        // Resolves the library in the private app-data plugin directory, whereas getPdfSoPath
        // resolves the same file name under the per-user plugins tree on the storage root.
        return getPdfPluginDir() + "libiReader_pdf.so";
    }

    public static String getExternalCacheRoot() {
        // getExternalCacheDir can return null when external storage is unavailable; the resulting
        // NullPointerException is caught and the path is rebuilt by hand as <storage
        // root>Android/data/<package>/cache/.
        try {
            return AppContextHolder.getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
        } catch (Throwable e) {
            return StorageUtils.getStorageRoot() + "Android/data/" + AppContextHolder.getContext().getPackageName() + "/cache/";
        }
    }

    public static String getExternalCacheDownloadDir() {
        try {
            return AppContextHolder.getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "download" + "/";
        } catch (Throwable e) {
            // Unlike getExternalCacheRoot, this fallback uses a fixed /sdcard prefix instead of
            // StorageUtils.getStorageRoot().
            return "/sdcard/Android/data/" + AppContextHolder.getContext().getPackageName() + "/cache/download/";
        }
    }

    public static String getFontDir() {
        return StorageUtils.getStorageRoot() + userId + "/font/";
    }

    public static String getGuideFilePath() {
        return getBackupDir() + "guide.gd";
    }

    public static final String getHashedTempPath(String name) {
        // Used only when name.hashCode() throws, which happens for a null name.
        String fileName = "generateName";
        try {
            // Example: name "a" has hashCode 97, giving <tmp dir>i97; a negative hash code keeps
            // its minus sign, as in i-12.
            fileName = "i" + name.hashCode();
        } catch (Exception ignore) {
        }
        return getTmpDir() + fileName;
    }

    public static String getHiddenAssetDir() {
        return getUserDir() + ".a" + File.separator;
    }

    public static String getIDownDir() {
        return StorageUtils.getStorageRoot() + userId + "/iDown/";
    }

    public static String getIDownFilePath(String fileName) {
        return getIDownDir() + fileName;
    }

    public static String getInfoFilePath() {
        return "/data/data/" + AppContextHolder.getContext().getPackageName() + "/cache/info.txt";
    }

    public static String getLogsDir() {
        return StorageUtils.getStorageRoot() + userId + "/logs/";
    }

    public static String getMmkvPath() {
        return mmkvPath;
    }

    public static final String getMtDir() {
        return getAppDataDir() + "mt/";
    }

    public static String getNoteBookDir() {
        return StorageUtils.getStorageRoot() + userId + "/NoteBook/";
    }

    public static String getPageAdvDir() {
        return StorageUtils.getStorageRoot() + userId + "/books/.pageadv/";
    }

    public static String getPageAdvPath(int advertId) {
        // The advert id becomes a path component with no trailing separator; getBookCachePath adds
        // File.separator before the file name.
        return getPageAdvDir() + advertId;
    }

    public static String getPdfCatalystPath() {
        return getPdfRootDir() + "catalyst.bin";
    }

    public static String getPdfDataDir() {
        return getPdfRootDir() + "data/";
    }

    public static String getPdfDataFilePath(String fileName) {
        return getPdfDataDir() + fileName;
    }

    public static String getPdfPluginDir() {
        return getAppDataDir() + "plugins/pdf/";
    }

    public static String getPdfPluginMetaFilePath() {
        // Resolves plugin.meta under the storage-root PDF directory; getPdfPluginMetaPath gives
        // the same name under the private app-data plugin directory.
        return getPdfRootDir() + "plugin.meta";
    }

    public static String getPdfPluginMetaPath() {
        return getPdfPluginDir() + "plugin.meta";
    }

    public static String getPdfRootDir() {
        return getPluginsDir() + "pdf/";
    }

    public static String getPdfSoPath() {
        return getPdfRootDir() + "libiReader_pdf.so";
    }

    public static String getPdfTmpShareDir() {
        return getPdfRootDir() + "tmp_share/";
    }

    public static String getPluginsDir() {
        // Each call refreshes basePath as a side effect before building the path from it.
        basePath = StorageUtils.getStorageRoot();
        return basePath + userId + "/plugins/";
    }

    public static String getRecommendDir() {
        return StorageUtils.getStorageRoot() + userId + "/Recommend/";
    }

    public static String getRootNoMediaPath() {
        return StorageUtils.getStorageRoot() + userId + "/.nomedia";
    }

    public static String getSaveImageDir() {
        return StorageUtils.getStorageRoot() + userId + "/saveImage/";
    }

    public static String getSharedPrefsPath() {
        return sharedPrefsPath;
    }

    public static String getSkinsDir() {
        return StorageUtils.getStorageRoot() + userId + "/skins/";
    }

    public static String getTmpApkPath(String name) {
        // Example: name "update" yields <storage root><userId>/tmp/update.apk, a file inside
        // getTmpDir.
        return StorageUtils.getStorageRoot() + userId + "/tmp/" + name + ".apk";
    }

    public static String getTmpDir() {
        return StorageUtils.getStorageRoot() + userId + "/tmp/";
    }

    public static String getUserDir() {
        return StorageUtils.getStorageRoot() + userId + "/";
    }

    public static String getUserRootDir() {
        return getAppDataDir() + userId + "/";
    }

    public static String getUserTmpDir() {
        return getAppDataDir() + userId + "/tmp/";
    }

    public static String getWebViewDir() {
        return getExternalCacheRoot() + "webview" + File.separator;
    }

    /**
     * 创建需要访问的目录
     */
    public static void ensureDirectories() {
        // Creates each directory in turn through FileUtils.createDir; the PDF root is listed
        // before its children, the data and tmp_share directories.
        FileUtils.createDir(getUserDir());
        FileUtils.createDir(getEsnDir());
        FileUtils.createDir(getTmpDir());
        FileUtils.createDir(getBackupDir());
        FileUtils.createDir(getUserTmpDir());
        FileUtils.createDir(getSaveImageDir());
        FileUtils.createDir(getBetaTmpDir());
        FileUtils.createDir(getPdfRootDir());
        FileUtils.createDir(getPdfDataDir());
        FileUtils.createDir(getPdfPluginDir());
        FileUtils.createDir(getPdfTmpShareDir());
        FileUtils.createDir(getRecommendDir());
        FileUtils.createDir(getIDownDir());
        FileUtils.createDir(getLogsDir());
        // The .nomedia marker at the user root is deleted here, not created; the separate marker
        // named by getCoverNoMediaPath is left untouched.
        FileUtils.delete(getRootNoMediaPath());
        FileUtils.createDir(getMtDir());
        FileUtils.createDir(getClDir());
        FileUtils.createDir(getEmptyPath());
    }

    public static void resetBasePath() {
        basePath = StorageUtils.getStorageRoot();
    }

    public static boolean isSandboxPath(String path) {
        // Null or empty input gives false; otherwise any occurrence of the substring counts, so
        // both /data/sandbox/x and /tmp/mysandbox return true.
        return !TextUtils.isEmpty(path) ? path.contains("sandbox") : false;
    }

    public static boolean isFeatureDisabled(int id) {
        // Returns false for every id, so any branch on it always takes the false path.
        return false;
    }
}
