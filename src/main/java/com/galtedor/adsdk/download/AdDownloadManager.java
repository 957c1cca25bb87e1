/*
 * Decides what to do with an ad's download link: open the app if it is already installed, install
 * an APK found on disk, adjust a download task already tracked for the URL, or build and register
 * a new task. It returns a DownloadResult that names the path taken. Tasks are looked up by URL
 * through DownloadTaskManager. Each new task stores a TaskHolder under its own task.b() key, and
 * the holder getters read it back from there. Pause and delete marks are written on the task under
 * key 100000 as TaskState values. The singleton's context stays null until init runs, so init must
 * come before any method that uses it.
 */
package com.galtedor.adsdk.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.AdDialogActivity;
import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.NetworkUtil;
import com.galtedor.adsdk.comm.executor.TaskExecutors;
import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.OkDownload;
import com.galtedor.okdownload.StatusUtil;

import java.io.File;

import x5.ToastHelper;

public class AdDownloadManager {

    /**
     * Outcome of startDownloadInternal. ERROR is returned only for a null DownloadInfo2.
     * NO_ELIGIBLE comes from the mobile-network dialog or from any caught exception. INSTALLED
     * means the package is already installed. DOWNLOAD_FINISH means a file on disk was handed to
     * an installer. DOWNLOAD_TASK_HAD means a task already exists for the URL, and NEW_TASK means
     * one was just created.
     */
    public enum DownloadResult {
        ERROR, NO_ELIGIBLE, INSTALLED, DOWNLOAD_FINISH, DOWNLOAD_TASK_HAD, NEW_TASK
    }

    /**
     * Values written on a task under key 100000. PAUSE is written by suspendTask, setTaskPaused
     * and prepareDownloadTask; DELETE is written by markTaskDeleted and read by isTaskDeleted.
     */
    enum TaskState {
        NULL,
        DOWNLOADING,
        PAUSE,
        DELETE
    }

    private final static String TAG = "MhDownload";

    /**
     * Application context kept by the first init call that passes a non-null context. It is null
     * before init, and later init calls leave it unchanged.
     */
    private Context context;

    /**
     * Runs on the main looper. A message with what == 1 shows its obj String as a short toast;
     * other messages are ignored and any failure is swallowed. deleteDownloadedFile and postToMain
     * also post Runnables through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    try {
                        String tip = (String) msg.obj;
                        Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
                        ToastHelper.show(toast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

            }
        }
    };


    /**
     * Holder idiom: the instance is created on the first call to getInstance or get, and class
     * initialisation guarantees it is created only once, even across threads.
     */
    private static class SingletonHolder {
        private static final AdDownloadManager instance = new AdDownloadManager();
    }

    private AdDownloadManager() {
        com.galtedor.okdownload.i.g.b.b(2);
    }

    public static AdDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Alias of getInstance; both return the same instance.
     */
    public static AdDownloadManager get() {
        return SingletonHolder.instance;
    }

    /**
     * 当点击取消时
     *
     * @param url
     */
    public void cancelDownload(String url) {
        // Passing -1 means that when no task exists for url, cancelTask returns without notifying
        // anyone or cancelling any notification.
        cancelTask(url, -1);
    }

    /**
     * Cancels the task tracked for url, and the cleanup depends on its status. UNKNOWN only
     * notifies the deletion, cancels the task.b() notification and unregisters the task. Any other
     * status first writes the DELETE mark and calls task.f(). It then makes the two OkDownload
     * calls with task.b() and deletes the file. IDLE additionally notifies, cancels the
     * notification and unregisters. With no task, notifyId names the notification to cancel, and
     * -1 means none.
     */
    public void cancelTask(String url, int notifyId) {
        DownloadTask task = DownloadTaskManager.getInstance().getTask(url);
        Logger.debug(TAG, notifyId + "cancel  url==" + url);
        if (task != null) {
            Logger.debug(TAG, "task != null");
            StatusUtil.Status status = StatusUtil.a(task);
            // UNKNOWN skips the DELETE mark, task.f() and the file removal.
            if (status == StatusUtil.Status.UNKNOWN) {
                DownloadManager.getInstance().notifyDeleted(task.e(), "");
                getInstance().removeNotification(task.b());
                DownloadTaskManager.getInstance().removeTask(task);
                return;
            }
            //status为正在下载或者暂停，都执行清除下载文件及数据操作
            markTaskDeleted(task);
            // The DELETE mark is written before task.f() runs, so isTaskDeleted is already true
            // during and after that call.
            task.f();
            // Only IDLE unregisters here. For other statuses the task stays in DownloadTaskManager
            // and its notification is left showing.
            if (status == StatusUtil.Status.IDLE) {
                try {
                    OkDownload.j().e().a(task.b());
                    OkDownload.j().a().d(task.b());
                    deleteDownloadedFile(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadManager.getInstance().notifyDeleted(task.e(), "");
                getInstance().removeNotification(task.b());
                DownloadTaskManager.getInstance().removeTask(task);
                return;
            }
            // The cleanup steps share one try block, so an exception in an OkDownload call skips
            // the file deletion as well.
            try {
                OkDownload.j().e().a(task.b());
                OkDownload.j().a().d(task.b());
                deleteDownloadedFile(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugLogger.debug(TAG, "=====else===removeNotification===" + notifyId);
            // With -1 there is no notification to cancel, so notifyDeleted is skipped too.
            if (notifyId == -1) {
                return;
            }
            try {
                DownloadManager.getInstance().notifyDeleted(url, "");
                getInstance().removeNotification(notifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Passing true pauses the task and false resumes it; isClick is always passed as false.
     */
    public void pauseOrResumeTask(String url, int taskUndoNotifyId, boolean isOpenWhenStop) {
        updateTask(url, taskUndoNotifyId, isOpenWhenStop, false);
    }

    /**
     * Pauses or resumes the tracked task for url. Nothing happens unless the task's TaskHolder
     * supplies both a notifier and a DownloadInfo2, and when StatusUtil.b(task) is true the method
     * only logs. Pausing writes PAUSE, calls task.f(), then posts the progress builder. Resuming
     * posts the builder first and then reruns startDownloadInternal with isClick as
     * clickEventOnly. Example: resuming an IDLE task with isClick false reaches the IDLE branch
     * there, which calls prepareDownloadTask with false, so the tracking notify can fire.
     */
    public void updateTask(String url, int taskUndoNotifyId, boolean isOpenWhenStop, boolean isClick) {
        Logger.debug(TAG, "----updateTask-------" + url);
        DownloadTask task = DownloadTaskManager.getInstance().getTask(url);
        if (task != null) {
            DownloadNotifier notifier = getNotifyHelper(task);
            TaskHolder holder = getTaskHolder(task);
            DownloadInfo2 info = getAdInfo(task);
            if (notifier != null && info != null) {
                if (StatusUtil.b(task)) {
                    Logger.warn(TAG, "----updateTask----下载完成 不需要处理--");
                } else {
                    NotificationCompat.Builder builder = notifier.getProgressBuilder();
                    if (isOpenWhenStop) {
                        Logger.debug(TAG, "----updateTask-----暂停--");
                        suspendTask(task);
                        stopTask(task);
                        //直接显示即可
                        postNotification(task.b(), builder);
                    } else {
                        Logger.debug(TAG, "----updateTask---恢复----");
                        //直接显示即可
                        postNotification(task.b(), builder);
                        startDownloadInternal(info, false, false, isClick, false);
                    }
                }
            }
        } else {
            // Same -1 convention as cancelTask: no notification is cancelled and nothing is
            // notified.
            DebugLogger.debug(TAG, "==updateTask===else======" + taskUndoNotifyId);
            if (taskUndoNotifyId == -1) {
                return;
            }
            try {
                DownloadManager.getInstance().notifyDeleted(url, "");
                getInstance().removeNotification(taskUndoNotifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the file from task.g() on the calling thread. It then posts to the main handler, which
     * passes the delete to TaskExecutors' work executor. A null file is skipped, and errors at
     * either stage are printed.
     */
    private void deleteDownloadedFile(final DownloadTask task) {
        try {
            final File downloadedApkFile = task.g();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    TaskExecutors.getWorkExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (downloadedApkFile != null) {
                                    downloadedApkFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void suspendTask(DownloadTask task) {
        // Writes the same mark as setTaskPaused.
        task.a(100000, TaskState.PAUSE);
    }

    public void markTaskDeleted(DownloadTask task) {
        task.a(100000, TaskState.DELETE);
    }

    public boolean isTaskDeleted(DownloadTask task) {
        // Null-safe: true only when the value stored under key 100000 is DELETE.
        return task != null && TaskState.DELETE == task.a(100000);
    }

    private void stopTask(DownloadTask task) {
        if (task != null) {
            task.f();
        }
    }

    /**
     * Posts, or replaces, the notification with this id. A null builder posts nothing, and
     * failures are printed, including the one caused by a null context before init.
     */
    private void postNotification(int id, NotificationCompat.Builder builder) {
        if (builder != null) {
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTaskPaused(DownloadTask task) {
        task.a(100000, TaskState.PAUSE);
    }

    /**
     * Writes PAUSE on the task and passes the holder's DownloadNotifier to task.a. Unless
     * isContinueDownload is true, it fires notifyDownloadTrace when the ad's status info has
     * tracking enabled. Every caller in this class passes clickEventOnly in the isContinueDownload
     * slot. A null holder with a non-null task throws here, and startDownloadInternal turns that
     * into NO_ELIGIBLE.
     */
    private void prepareDownloadTask(DownloadTask task, TaskHolder holder, DownloadInfo2 adInfo, String appUrl, String pkg, boolean isContinueDownload) {
        if (task != null) {
            setTaskPaused(task);
            task.a(holder.b());
        }
        if (!isContinueDownload) {
            try {
                AdDownloadInfo toutiaoAdInfo = adInfo.getStatusInfo();
                if (toutiaoAdInfo != null && toutiaoAdInfo.isTrackingEnabled()) {
                    DownloadManager.getInstance().notifyDownloadTrace(appUrl, pkg, toutiaoAdInfo.identity, toutiaoAdInfo);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the task has no TaskHolder.
     */
    private DownloadNotifier getNotifyHelper(DownloadTask task) {
        TaskHolder holder = getTaskHolder(task);
        if (holder != null) {
            return holder.b();
        }
        return null;
    }

    /**
     * Looks under the task's own task.b() key, where startDownloadInternal stores the TaskHolder
     * for new tasks. Anything that is not a TaskHolder gives null.
     */
    private DownloadInfo2 getAdInfo(DownloadTask task) {
        Object obj = task.a(task.b());
        if (obj instanceof TaskHolder) {
            TaskHolder holder = (TaskHolder) obj;
            return holder.a();
        }
        return null;
    }

    private TaskHolder getTaskHolder(DownloadTask task) {
        Object obj = task.a(task.b());
        if (obj instanceof TaskHolder) {
            return (TaskHolder) obj;
        }
        return null;
    }

    /**
     * Records the URL and package as finished with DownloadInstallManager; if either value is
     * empty, nothing is recorded.
     */
    public void reportDownloadResult(String appUrl, String pkg) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appUrl)) {
            return;
        }
        DownloadInstallManager.getInstance().addDownloadHadFinished(appUrl, pkg);
    }


    public DownloadResult startDownload(DownloadInfo2 adInfo) {
        return startDownloadInternal(adInfo, false, false, false, false);
    }

    public DownloadResult startDownload(DownloadInfo2 adInfo, boolean isClicked) {
        return startDownloadInternal(adInfo, isClicked, false, false, false);
    }

    /**
     * isContinueDownload is true, so the click notification fires at the start of
     * startDownloadInternal.
     */
    public DownloadResult downloadSilently(DownloadInfo2 adInfo, boolean isClicked) {
        //修改开始  false 修改点击事件 true
        //记录历史 false 仅历史记录逻辑  true
        return startDownloadInternal(adInfo, isClicked, false, false, true);
    }

    /**
     * wasPaused is true, so an existing RUNNING task is paused and an existing IDLE one is
     * resumed; no click notification is sent.
     */
    public DownloadResult downloadAndPause(DownloadInfo2 adInfo, boolean isClicked) {
        //修改开始  false 修改点击事件 true
        //记录历史 false 仅历史记录逻辑  true
        return startDownloadInternal(adInfo, isClicked, true, false, false);
    }

    /**
     * Combines the click notification with the pause and resume handling that wasPaused triggers.
     */
    public DownloadResult downloadPausedSilently(DownloadInfo2 adInfo, boolean isClicked) {
        //修改开始  false 修改点击事件 true
        //记录历史 false 仅历史记录逻辑  true
        return startDownloadInternal(adInfo, isClicked, true, false, true);
    }

    /**
     * Steps run in this order. A null input returns ERROR. The optional click notification is
     * sent. An installed package is launched and INSTALLED returned. An APK on disk whose package
     * can be read is installed and DOWNLOAD_FINISH returned. An existing task is adjusted by
     * status and DOWNLOAD_TASK_HAD returned. Without a task, an unclicked request on a mobile
     * network opens a dialog instead. Otherwise a new task is built, giving NEW_TASK. Any
     * exception gives NO_ELIGIBLE.
     */
    public DownloadResult startDownloadInternal(DownloadInfo2 adInfo, boolean isClicked, boolean wasPaused, boolean clickEventOnly, boolean isContinueDownload) {
        try {
            Logger.debug(TAG, "---------download----------------");
            if (adInfo == null) {
                Logger.debug(TAG, "---------download--------null--------");
                return DownloadResult.ERROR;
            }
            String appUrl = adInfo.getDownloadLink();//下载地址
            String apkFileName = ApkFileUtils.getApkFileName(appUrl, adInfo.getPkgName());
            AdDownloadInfo toutiaoAdInfo = adInfo.getStatusInfo();
            // The click notification fires only when isContinueDownload is true and clickEventOnly
            // is false; identity 0 is sent when there is no status info.
            if (isContinueDownload && !clickEventOnly) {
                //点击事件
                if (toutiaoAdInfo != null) {
                    DownloadManager.getInstance().notifyClickDownload(appUrl, toutiaoAdInfo.identity);
                } else {
                    DownloadManager.getInstance().notifyClickDownload(appUrl, 0);
                }
            }
            File apkFile = ApkFileUtils.getApkFile(context, apkFileName);//文件名
            String pkg = adInfo.getPkgName();
            Logger.info(TAG, "apk pkg= " + pkg + "  fileName=" + apkFileName);
            // An installed app short-circuits everything else. The launch intent is started if one
            // exists, launch errors are swallowed, and INSTALLED is returned even if nothing was
            // launched.
            if (!TextUtils.isEmpty(pkg) && CacheKeyUtil.isAppInstalled(context, pkg)) {
                //已经安装过
                //打开apk
                try {
                    Logger.info(TAG, "installed pkg= " + pkg + "  start activity");
                    Intent launchIntent = CacheKeyUtil.getLaunchIntent(context, pkg);
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                } catch (Throwable e) {
                }
                return DownloadResult.INSTALLED;
            }
            // A non-empty package name read from the APK file on disk enables the local-install
            // path. An empty name falls through to task handling.
            String pkgTemp = ApkFileUtils.getApkPackageName(context, apkFile);//实际包名
            Logger.info(TAG, "not install pkg= " + pkgTemp);
            if (!TextUtils.isEmpty(pkgTemp) && apkFile != null) {
                File file = apkFile;
                //找到之前任务
                DownloadTask task = DownloadTaskManager.getInstance().removeTaskById(appUrl);

                // Any task for this URL is first taken out through removeTaskById. If one is
                // returned, its notification is cancelled and task.f() is called before installing
                // from the file.
                if (task != null) {
                    Logger.info(TAG, "removeNotification id" + task.b());
                    //通知消失
                    AdDownloadManager.getInstance().removeNotification(task.b());
                    task.f();//停止任务
                }
                // installApk is tried first, then requestInstall. If both return false, control
                // falls through to the task lookup below, after any earlier task has already gone
                // through removeTaskById.
                if (ApkFileUtils.installApk(context, file, true)) {
                    Logger.info(TAG, "installApkForFileExit= " + pkg);
                    if (adInfo.getStatusInfo() != null) {
                        DownloadManager.getInstance().notifyHasBeenDownloadFinish(appUrl, pkg, adInfo.getStatusInfo().identity, adInfo.getStatusInfo());
                    }
                    reportDownloadResult(appUrl, pkg);
                    //表示已完成下载
                    return DownloadResult.DOWNLOAD_FINISH;
                }
                if (ApkFileUtils.requestInstall(context, pkg, file)) {
                    Logger.debug(TAG, "isToInstall   pkg= " + pkg + "   fileName=" + file.getAbsolutePath());
                    //表示已完成下载
                    return DownloadResult.DOWNLOAD_FINISH;
                }
            }
            //查询是否正在下载
            DownloadTask task = DownloadTaskManager.getInstance().getTask(appUrl);
            Logger.debug(TAG, "---------download-------getDownloadTask---------");
            // For an existing task, the status picks the action. RUNNING with wasPaused pauses it.
            // IDLE re-prepares it, and with wasPaused also resumes it. Otherwise it is re-prepared
            // when StatusUtil.c returns IDLE or UNKNOWN. Every branch returns DOWNLOAD_TASK_HAD.
            if (task != null) {
                StatusUtil.Status status = StatusUtil.a(task);
                StatusUtil.Status completeStatus = StatusUtil.c(task);
                Logger.debug(TAG, "---------download----------------" + status + "    completedStatus==" + completeStatus);
                if (status == StatusUtil.Status.RUNNING) {
                    //正在下载
                    Logger.debug(TAG, "---------download-------正在下载---------" + appUrl);
                    if (wasPaused) {//修改下载
                        Logger.debug(TAG, "---------download-------修改暂停---------" + appUrl);
                        // Example: downloadAndPause on a RUNNING task reaches this call with true,
                        // and updateTask then writes PAUSE, calls task.f() and reposts the
                        // notification.
                        pauseOrResumeTask(appUrl, task.b(), true);
                    }
                } else if (status == StatusUtil.Status.IDLE) {
                    Logger.debug(TAG, "---------download-------正在暂停---重修恢复下载------" + appUrl);
                    prepareDownloadTask(task, getTaskHolder(task), adInfo, appUrl, pkg, clickEventOnly);
                    if (wasPaused) {//修改下载
                        Logger.debug(TAG, "---------download-------修改下载---------" + appUrl);
                        // Resuming calls startDownloadInternal again with wasPaused false, which
                        // repeats the installed and on-disk checks and, if the task is still IDLE,
                        // prepares it once more.
                        pauseOrResumeTask(appUrl, task.b(), false);
                    }

                } else if (completeStatus == StatusUtil.Status.IDLE) {
                    Logger.debug(TAG, "---------download-------继续下载---------" + completeStatus);
                    prepareDownloadTask(task, getTaskHolder(task), adInfo, appUrl, pkg, clickEventOnly);
                } else if (completeStatus == StatusUtil.Status.UNKNOWN) {
                    Logger.debug(TAG, "---------download-------新任务---------" + completeStatus);
                    prepareDownloadTask(task, getTaskHolder(task), adInfo, appUrl, pkg, clickEventOnly);
                }
                return DownloadResult.DOWNLOAD_TASK_HAD;
            } else {
                //没有在下载任务
                if (!isClicked && NetworkUtil.isMobileNetwork(context)) {
                    //提醒框
                    //不启动任务
                    Intent dialogIntent = new Intent();
                    // No task exists, the request was not clicked and the device is on a mobile
                    // network. Instead of downloading, AdDialogActivity is opened with the
                    // DownloadInfo2 under download_info. FLAG_ACTIVITY_NEW_TASK is required
                    // because context is an application context, not an Activity.
                    dialogIntent.setClass(context, AdDialogActivity.class);
                    dialogIntent.putExtra("download_info", adInfo);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                    return DownloadResult.NO_ELIGIBLE;
                }

                // If hasTask still reports a task for the URL, DOWNLOAD_TASK_HAD is returned
                // without building a new one.
                if (!DownloadTaskManager.getInstance().hasTask(appUrl)) {
                    Logger.debug(TAG, "----download ---new task------------" + appUrl);
                    // Uses the same apkFileName that the on-disk check above computed from the URL
                    // and package.
                    task = new DownloadTask.Builder(appUrl, ApkFileUtils.getApkDir(context))
                            .a(apkFileName)
                            .b(200)
                            .b(false)
                            .a(1)
                            .a(true)
                            .a();
                    Logger.debug(TAG, "----download ---new task----1--------" + appUrl);
                    DownloadNotifier downloadNotifier = new DownloadNotifier(context);
                    downloadNotifier.initNotification(task.b(), appUrl, adInfo.getTitle(), adInfo.getIconUrl(), apkFileName);
                    Logger.debug(TAG, "----download ---new task------------" + appUrl);
                    TaskHolder taskHolder = new TaskHolder(task, adInfo, downloadNotifier);
                    // Stores the holder under the task's own task.b() key, where getTaskHolder,
                    // getAdInfo and getNotifyHelper look for it. updateTask does nothing for a
                    // task that lacks it.
                    task.a(task.b(), taskHolder);
                    prepareDownloadTask(task, taskHolder, adInfo, appUrl, pkg, clickEventOnly);
                    DownloadTaskManager.getInstance().addTask(task);
                    return DownloadResult.NEW_TASK;
                }
                Logger.debug(TAG, "----download ---exist------------");
                return DownloadResult.DOWNLOAD_TASK_HAD;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return DownloadResult.NO_ELIGIBLE;
        }
    }

    /**
     * Cancels the notification with this id; errors are printed, such as the one caused by a null
     * context before init.
     */
    public void removeNotification(int taskUndoNotifyId) {
        try {
            Logger.debug(TAG, "----removeNotification---id---" + taskUndoNotifyId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(taskUndoNotifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call with a non-null context has any effect. The application context is kept
     * so the singleton never holds an Activity, and DownloadInstallManager is initialised with it.
     */
    public void init(Context context) {
        try {
            if (context != null && this.context == null) {
                this.context = context.getApplicationContext();
                DownloadInstallManager.getInstance().init(this.context);
            }
        } catch (Exception e) {
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unregisters the task. Only when message is non-empty does it record message, code and
     * task.e() through addDownloadFinish. Notifications are not touched.
     */
    public void cancelTaskWithReason(DownloadTask task, String message, int code) {
        if (task == null) {
            return;
        }
        DownloadTaskManager.getInstance().removeTask(task);
        if (!TextUtils.isEmpty(message)) {
            DownloadInstallManager.getInstance().addDownloadFinish(task.e(), message, code);
        }
    }

    /**
     * Queues the runnable on the main looper; failures are swallowed.
     */
    public void postToMain(Runnable runnable) {
        try {
            mainHandler.post(runnable);
        } catch (Exception e) {
        }

    }
}
