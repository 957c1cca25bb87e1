package com.galtedor.adsdk.crash;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.CrashUploadConfig;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide uncaught exception handler. It writes crash files and then passes each crash on to
 * the handler it replaced.
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    private static CrashHandler2 instance;
    private Context context;

    private static final String logTag = GaltedorSDK.TAG + "MhCrash";
    private Thread.UncaughtExceptionHandler defaultHandler;


    private CrashHandler2() {

    }

    public static CrashHandler2 getInstance() {
        if (instance == null) {
            instance = new CrashHandler2();
        }
        return instance;
    }

    /**
     * Installs only when the context is non-null and the monitor switch is on. If this handler is
     * already the default, it is not installed again. That keeps it from chaining to itself and
     * from scheduling a second upload pass.
     */
    public void init(Context context) {
        DebugLogger.debug(logTag, "init");
        try {
            this.context = context;
            if (context == null) {
                DebugLogger.debug(logTag, "cr context is null not match");
            } else {
                boolean switchOn = CrashUploadConfig.isMonitorEnabled(context);
                if (switchOn) {
                    DebugLogger.debug(logTag, "cr monitor exe");
                    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
                    if (current == this) {
                        DebugLogger.debug(logTag, "cr Default Handler equal this");
                    } else {
                        Logger.debug(logTag, "set Exception Handler");
                        defaultHandler = current;
                        // The previous handler was kept in defaultHandler just above, so crashes
                        // still reach it.
                        Thread.setDefaultUncaughtExceptionHandler(this);
                        scheduleUploadTask();
                    }
                } else {
                    DebugLogger.debug(logTag, "cr not exe");
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DebugLogger.error(logTag, "------uncaughtException---start----", e);
        // The file is written before delegating, since the previous handler may end the process.
        CrashFileManager.saveCrash(context, e);


        // Delegates only when a previous handler was saved and it is not the current default, so
        // that handler does not run twice for one crash.
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            DebugLogger.warn(logTag, "------uncaughtException---exe----");
            defaultHandler.uncaughtException(t, e);
        }

        DebugLogger.warn(logTag, "------uncaughtException---end----");
    }


    /**
     * One-shot task on a new Timer thread, run 20 ms after install.
     */
    private void scheduleUploadTask() {
        try {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    try {
                        Logger.debug(logTag, "TimerTask==" + Thread.currentThread().getName());
                        List<File> files = CrashFileManager.listCrashFiles(context);
                        if (files != null && files.size() > 0) {
                            if (CrashUploadConfig.isUploadAllowed(context)) {
                                DebugLogger.warn(logTag, "cs upload");
                                int i = 0;
                                for (File file : files) {
                                    // Caps each pass at four files, while i runs from 0 to 3.
                                    if (i > 3) {
                                        break;
                                    }
                                    CrashFileManager.uploadCrashFile(context, file, 0);
                                    i++;
                                }
                            } else {
                                DebugLogger.warn(logTag, "cs not need upload");
                            }
                        } else {
                            // Old zips are deleted only on a pass that finds no pending crash
                            // files.
                            List<File> zipFiles = CrashFileManager.listZipFiles(context);
                            if (zipFiles != null && zipFiles.size() > 0) {
                                for (File zip : zipFiles) {
                                    try {
                                        boolean delete = zip.delete();
                                        DebugLogger.debug(logTag, "delete " + zip.getName() + " =" + delete);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {

                    } finally {
                        timer.cancel();
                    }
                }
            };
            timer.schedule(timerTask, 20);
        } catch (Exception ignored) {

        }
    }
}
