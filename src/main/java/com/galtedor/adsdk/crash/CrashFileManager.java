package com.galtedor.adsdk.crash;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.CrashUploadConfig;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.NetworkUtil;
import com.galtedor.adsdk.comm.executor.WorkExecutor;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CrashFileManager {
    private static final String logTag = GaltedorSDK.TAG + "MhCrash";


    /**
     * Saves a crash and queues its upload. Throwables without a localized message are ignored. So
     * are crashes whose trace lacks "com.galtedor" while the SDK is not yet initialized.
     */
    public static void saveCrash(Context context, Throwable throwable) {
        try {
            if (!hasLocalizedMessage(throwable)) {
                DebugLogger.warn(logTag, "mh no need handle");
                return;
            }
            String crash = getStackTraceText(throwable);
            if (TextUtils.isEmpty(crash)) {
                DebugLogger.debug(logTag, "no crash content");
                return;
            }
            boolean hasMhInfo = crash.contains("com.galtedor");
            if (hasMhInfo || GaltedorSDK.getInstance().isInitFinish()) {
                DebugLogger.warn(logTag, "has mh info =" + hasMhInfo);
                DebugLogger.warn(logTag, "is mh init finish =" + GaltedorSDK.getInstance().isInitFinish());
                // The upload switch is refreshed before it is read, so the decision uses the
                // latest config.
                CrashUploadConfig.refresh(context);
                boolean uploadAllowed = CrashUploadConfig.isUploadAllowed(context);
                if (uploadAllowed) {
                    DebugLogger.debug(logTag, "----save--file upload--");
                    // The file name is derived from the trace text. An encoding failure gives "".
                    String fileName = encodeContent(crash);
                    boolean saveResult = writeCrashFile(context, crash, fileName);
                    DebugLogger.debug(logTag, "----saveResult--" + fileName + "=" + saveResult);
                    if (saveResult) {
                        File crashFileParent = new File(ApkFileUtils.getBaseDir(context), "crash");
                        File crashFile = new File(crashFileParent, fileName);
                        // Type 1 marks an upload made right after a crash; the scheduled pass in
                        // CrashHandler2 uses 0.
                        uploadCrashFile(context, crashFile, 1);
                    }
                } else {
                    DebugLogger.debug(logTag, "----no need upload file--");
                }
            }
        } catch (Throwable ignored) {

        }

    }

    public static String encodeContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                return CacheKeyUtil.encodeKey(content);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Writes to a ".temp" file and then renames it. listCrashFiles skips ".temp" names, so it
     * never picks up a file still being written. Returns true at once if a file with the final
     * name already exists.
     */
    static boolean writeCrashFile(Context context, String crashContent, String fileName) {
        if (!TextUtils.isEmpty(crashContent)) {
            PrintWriter printWriter = null;
            try {
                File crashFileParent = new File(ApkFileUtils.getBaseDir(context), "crash");
                if (!crashFileParent.exists()) {
                    boolean result = crashFileParent.mkdirs();
                    DebugLogger.debug(logTag, "dir exist result =" + result);
                } else {
                    DebugLogger.debug(logTag, "dir exist");
                }

                File tempFile = new File(crashFileParent, fileName + ".temp");
                File crashFile = new File(crashFileParent, fileName);

                if (crashFile.exists()) {
                    DebugLogger.warn(logTag, "exist old file =" + crashFile.getName());
                    return true;
                }

                // A leftover temp file blocks this name: false is returned and nothing is written.
                if(tempFile.exists()) {
                    DebugLogger.debug(logTag, "file exist=" + fileName);
                    return false;
                }

                boolean newFile = tempFile.createNewFile();
                if (newFile) {
                    printWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
                    // Section order is device, memory, app, then the trace between the begin and
                    // end markers.
                    printWriter.println(CrashInfoBuilder.buildDeviceInfo(context));
                    printWriter.println(CrashInfoBuilder.buildMemoryInfo(context));
                    printWriter.println(CrashInfoBuilder.buildAppInfo(context));
                    printWriter.println("===begin===");
                    printWriter.println(crashContent);
                    printWriter.print("===end===");
                    printWriter.close();
                    boolean success = tempFile.renameTo(crashFile);
                    DebugLogger.debug(logTag, "rename success=" + success);
                    return success;
                } else {
                    DebugLogger.warn(logTag, "create file fail");
                    return false;
                }


            } catch (Exception ignored) {

            } finally {
                closeQuietly(printWriter);
            }
        }
        return false;
    }

    /**
     * A null throwable or an empty message gives false.
     */
    private static boolean hasLocalizedMessage(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        String localizedMessage = throwable.getLocalizedMessage();
        return !TextUtils.isEmpty(localizedMessage);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prints the throwable and then each of its causes in turn. throwable must not be null;
     * saveCrash checks that first.
     */
    public static String getStackTraceText(Throwable throwable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        do {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        } while (throwable != null);
        String text = result.toString();
        try {
            printWriter.close();
            result.close();
        } catch (Throwable ignored) {

        }
        return text;
    }

    /**
     * 获取crash文件*
     */
    static List<File> listCrashFiles(Context context) {
        try {
            File base = ApkFileUtils.getBaseDir(context);
            File crashDir = new File(base, "crash");
            if (crashDir.exists()) {
                File[] files = crashDir.listFiles();
                if (files != null && files.length > 0) {
                    List<File> listFiles = new ArrayList<>();
                    for (File file : files) {
                        String name = file.getName();
                        DebugLogger.debug(logTag, "his name=" + name);
                        if (!file.isFile() || TextUtils.isEmpty(name)) {
                            continue;
                        }
                        if (!name.endsWith(".temp")) {
                            DebugLogger.debug(logTag, "add name=" + name + "  length=" + file.length());
                            listFiles.add(file);
                        }
                    }
                    return listFiles;
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Same null and empty rules as listCrashFiles, but keeps only ".zip" files.
     */
    static List<File> listZipFiles(Context context) {
        try {
            File base = ApkFileUtils.getBaseDir(context);
            File crashDir = new File(base, "crash");
            File crashZipDir = new File(crashDir, "crash_zip");
            if (crashZipDir.exists()) {
                File[] files = crashZipDir.listFiles();
                if (files != null && files.length > 0) {
                    List<File> listFiles = new ArrayList<>();
                    for (File file : files) {
                        String name = file.getName();
                        DebugLogger.debug(logTag, "zip name=" + name);
                        if (!file.isFile() || TextUtils.isEmpty(name)) {
                            continue;
                        }
                        if (name.endsWith(".zip")) {
                            DebugLogger.debug(logTag, "zip add name=" + name);
                            listFiles.add(file);
                        }
                    }
                    return listFiles;
                }
            }
        } catch (Exception ignored) {

        }

        return null;
    }

    /**
     * Runs on the work executor, so the caller never blocks. Without a network nothing is done,
     * and the crash file stays for a later pass.
     */
    public static void uploadCrashFile(final Context context, final File crashFile, final int uploadType) {
        try {
            WorkExecutor.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isNetWorkOk = NetworkUtil.isNetworkAvailable(context);
                        if (isNetWorkOk) {
                            DebugLogger.debug(logTag, "network ok");
                            File zipFileDir = new File(crashFile.getParentFile(), "crash_zip");

                            // The zip goes into crash_zip next to the crash file, named after it
                            // plus ".zip", e.g. "abc" becomes "crash_zip/abc.zip".
                            File zipFile = new File(zipFileDir, crashFile.getName() + ".zip");

                            try {
                                if (!zipFileDir.exists()) {
                                    boolean result = zipFileDir.mkdirs();
                                    DebugLogger.debug(logTag, "zipFileDir result =" + result);

                                }

                                // Only a successful zip is uploaded. A failed zip is logged, and
                                // the crash file remains.
                                boolean isZip = ZipUtils.zip(crashFile.getAbsolutePath(), zipFile.getAbsolutePath());
                                DebugLogger.debug(logTag, "Zip file=" + isZip);
                                if (isZip) {
                                    CrashUploader.upload(context, zipFile, crashFile, uploadType);
                                } else {
                                    DebugLogger.warn(logTag, "Zip file= "
                                            + zipFile.getName() + "  not zip upload fail");
                                }
                            } catch (Exception e) {
                                DebugLogger.error(logTag, "upload File error", e);
                            }

                        } else {
                            DebugLogger.debug(logTag, "network is error");
                        }
                    } catch (Throwable ignored) {

                    }
                }
            });
        } catch (Exception ignored) {

        }
    }
}
