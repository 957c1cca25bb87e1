/*
 * Acts as the download listener for one task and mirrors its state into notifications and
 * DownloadManager. initNotification must run first: it creates the channel and the progress
 * builder and starts loading the icon. The overrides then log, forward start, progress and end
 * events keyed by task.e(), and redraw the ongoing progress notification. On completion the
 * notifier starts the install flow, cancels the progress notification and posts a tappable
 * completion notification. The icon arrives through onBitmapLoaded and is shared with that final
 * notification only by a weak reference.
 */
package com.galtedor.adsdk.download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.InstallAppDialogActivity;
import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.SizeFormatUtils;
import com.galtedor.adsdk.comm.image.NotificationIconLoadTask;
import com.galtedor.adsdk.view.slide.DensityUtils;
import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.SpeedCalculator;
import com.galtedor.okdownload.StatusUtil;
import com.galtedor.okdownload.core.breakpoint.BlockInfo;
import com.galtedor.okdownload.core.breakpoint.BreakpointInfo;
import com.galtedor.okdownload.core.cause.EndCause;
import com.galtedor.okdownload.core.listener.DownloadListener4WithSpeed;
import com.galtedor.okdownload.core.listener.assist.Listener4WithSpeedAssistExtend;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import toast.SafeToast;

public class DownloadNotifier extends DownloadListener4WithSpeed implements NotificationIconLoadTask.BitmapCallback {

    public NotificationManager notificationManager;
    private String downloadUrl;
    private String iconUrl;
    private String fileName;
    private String appName;
    /**
     * Filled by onBitmapLoaded. Being weak, the bitmap may be collected before completion, and
     * then the finish notification simply has no large icon.
     */
    private WeakReference<Bitmap> iconRef;
    private int iconSize = 100;
    /**
     * Set by the override that receives BreakpointInfo; the progress override divides by it and
     * shows it as the total size.
     */
    private long totalSize;
    private NotificationCompat.Builder progressBuilder;
    private NotificationCompat.Builder completeBuilder;
    private NotificationCompat.Action pauseAction;
    private Context context;

    /**
     * Read once from the SDK settings and cleared on first use, so one notifier shows at most one
     * start toast.
     */
    private boolean showToast = false;

    public DownloadNotifier(Context context) {
        // Keeps the application context so that a notifier outliving an activity does not hold it.
        // The icon target size is 50 dp converted to pixels.
        this.context = context.getApplicationContext();
        iconSize = DensityUtils.dp2px(context, 50.0F);
        showToast = GaltedorSDK.getInstance().isShowDownloadToast();
    }

    @Override
    public void a(@NonNull DownloadTask task) {
        Logger.i("MhDownload", "---taskStart---");
        DownloadManager.getInstance().notifyStart(task.e(), "");
        // The toast is handed to AdDownloadManager.postToMain and wrapped in SafeToast inside a
        // try, so a failing toast cannot break the callback.
        if (showToast) {
            showToast = false;
            AdDownloadManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeToast.show(Toast.makeText(context,
                                context.getResources().getString(R.string.mh_start_download_title, appName), Toast.LENGTH_SHORT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void b(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {
        Logger.i("MhDownload", "---connectStart---");
    }

    @Override
    public void a(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {

    }

    @Override
    public void a(@NonNull DownloadTask task, int blockIndex, long currentOffset, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void a(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void a(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
        // Percent of totalSize, capped at 100. For example, 5,000 of 20,000 bytes gives 25. An
        // offset past the total still reports 100; before infoReady (no total yet) it is 0.
        int percent = totalSize > 0 ? (int) (currentOffset * 100 / totalSize) : 0;
        Logger.i("MhDownload", "progress " + currentOffset + "   percent==" + percent);
        int currentMax = Math.min(percent, 100);
        // The value passed is already capped at 100 and is keyed by task.e(), the same key every
        // other DownloadManager call here uses.
        DownloadManager.getInstance().notifyProgress(task.e(), currentMax);
        // Null until initNotification runs. Progress before that still reaches DownloadManager,
        // but nothing is posted.
        if (progressBuilder != null) {
            progressBuilder.setContentText(String.format(context.getString(R.string.mh_downloading_content), SizeFormatUtils.formatSize(currentOffset), SizeFormatUtils.formatSize(totalSize)));
            // The bar uses the percent, so sizes past 2 GB do not overflow an int.
            progressBuilder.setProgress(100, currentMax, false);
            try {
                // Posted under task.b(). The same id is passed to showFinishNotification, which
                // cancels it.
                notificationManager.notify(task.b(), progressBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void a(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4WithSpeedAssistExtend.Listener4SpeedModel model) {
        Logger.i("MhDownload", "infoReady " + info + " " + fromBreakpoint + " " + model.b());
        // Takes the total from info.h(). Until this runs, the progress override reports 0 percent.
        totalSize = info.h();
    }

    @SuppressLint("WrongConstant")
    private PendingIntent createBroadcastPendingIntent(Intent intent) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                pendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @SuppressLint("WrongConstant")
    private PendingIntent createActivityPendingIntent(Intent intent) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public void a(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull SpeedCalculator taskSpeed) {
        String logInfo = "";
        Logger.i("MhDownload", "taskEnd " + cause + " " + e + ",taskSpeed=" + taskSpeed.a());
        // COMPLETED and any unlisted cause return early. Only the causes that break reach the
        // final log line. SAME_TASK_BUSY, PRE_ALLOCATE_FAILED and FILE_BUSY only log and send
        // nothing to DownloadManager.
        switch (cause) {
            case COMPLETED:
                Logger.i("MhDownload", "download  COMPLETED ");
                // Progress is forced to 100 before the completion call, so listeners see a full
                // bar even if the last progress update stopped short.
                DownloadManager.getInstance().notifyProgress(task.e(), 100);
                DownloadManager.getInstance().notifyComplete(task.e());
                if (context == null) {
                    DebugLogger.e("DownloadListener", "context == nul ");
                    return;
                }
                // The value from ApkFileUtils.getApkPackageName is held in filePath. It is passed
                // both to the install intent and, as path, to the finish notification, while the
                // absolute file path travels separately.
                String filePath = ApkFileUtils.getApkPackageName(context, task.g().getAbsolutePath());
                Intent installIntent = ApkFileUtils.createInstallIntent(context, filePath, task.g());

                ApkFileUtils.startInstall(context, filePath, installIntent);
                DebugLogger.i("DownloadListener", "file = " + task.g());
                DebugLogger.i("DownloadListener", "taskEnd, done " + StatusUtil.b(task));
                // Runs before the finish notification is built. That notification cancels the
                // progress notification under task.b() and posts its own.
                AdDownloadManager.getInstance().cancelTaskWithReason(task, filePath, task.b());
                showFinishNotification(task.b(), filePath, task.g().getAbsolutePath());
                return;

            case SAME_TASK_BUSY:
                DebugLogger.i("DownloadListener", "taskEnd SAME_TASK_BUSY ");
                logInfo = "taskEnd SAME_TASK_BUSY  ";
                break;
            case CANCELED:
                Logger.i("MhDownload", "taskEnd, canceled  id==" + task.b());
                // A canceled task is either deleted or paused. Deletion clears the notification
                // and drops the task from DownloadTaskManager. Otherwise only notifyStopped is
                // sent and the task stays registered.
                boolean isTaskDel = AdDownloadManager.getInstance().isTaskDeleted(task);
                if (isTaskDel) {
                    DownloadManager.getInstance().notifyDeleted(task.e(), "");
                    AdDownloadManager.getInstance().removeNotification(task.b());
                    DownloadTaskManager.getInstance().removeTask(task);
                } else {
                    DownloadManager.getInstance().notifyStopped(task.e());
                }
                logInfo = "taskEnd, canceled";
                break;
            case PRE_ALLOCATE_FAILED:
                DebugLogger.i("DownloadListener", "taskEnd PRE_ALLOCATE_FAILED");
                logInfo = "taskEnd PRE_ALLOCATE_FAILE";
                break;
            case FILE_BUSY:
                logInfo = "taskEnd FILE_BUSY";
                DebugLogger.i("DownloadListener", "taskEnd FILE_BUSY");
                break;
            case ERROR:
                // An error is reported the same way as a pause, through notifyStopped, and the
                // task is left in DownloadTaskManager.
                DownloadManager.getInstance().notifyStopped(task.e());
                logInfo = "taskEnd error mFileName = " + fileName;
                break;
            default:
                return;

        }
        Logger.i("MhDownload", logInfo);
    }


    /**
     * Must run before the task produces progress, because it creates notificationManager and
     * progressBuilder, which the progress and finish paths use. The same notifyId goes into every
     * action's extras.
     */
    public void initNotification(final int notifyId, String downloadUrl, String appName, String iconUrl, String fileName) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.downloadUrl = downloadUrl;
        this.appName = appName;
        this.fileName = fileName;
        this.iconUrl = iconUrl;
        // The channel id is derived from iconUrl by CacheKeyUtil.keyOf, and showFinishNotification
        // derives it the same way, so both notifications share the channel created here.
        String channelId = CacheKeyUtil.keyOf(iconUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "下载", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(channel);
        }
        progressBuilder = new NotificationCompat.Builder(context);
        String downloadTitle = context.getString(R.string.mh_downloading_title);
        if (!TextUtils.isEmpty(iconUrl)) {
            // The loader receives the progress builder itself plus this notifier as the
            // BitmapCallback, so the icon can reach the builder and onBitmapLoaded. With an empty
            // iconUrl no load starts and no icon is ever stored.
            NotificationIconLoadTask iconLoadTask = new NotificationIconLoadTask(this, progressBuilder, iconSize, iconSize);
            iconLoadTask.startLoad(iconUrl);
        }
        progressBuilder.setOnlyAlertOnce(true).setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(downloadTitle + appName)
                .setContentText(downloadTitle)
                .setSmallIcon(R.drawable.mh_sdk_status_download);
        if (Build.VERSION.SDK_INT >= 26) {
            progressBuilder.setChannelId(channelId);
        }
        Intent notificationIntent = new Intent();
        // Three actions are added in order: pause, download and cancel. Each is a broadcast to its
        // own receiver class carrying the URL and notify id; the first two also carry the file
        // name.
        notificationIntent.setClass(context, NotificationPauseReceiver.class);
        notificationIntent.putExtra("download_notify_file_name", this.fileName);
        notificationIntent.putExtra("download_url", downloadUrl);
        notificationIntent.putExtra("download_notify_id", notifyId);
        PendingIntent pause = createBroadcastPendingIntent(notificationIntent);
        pauseAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.mh_dialog_bt_pause), pause).build();
        progressBuilder.addAction(pauseAction);
        //通知栏下载点击事件
        Intent notificationIntent1 = new Intent();
        notificationIntent1.setClass(context, NotificationReceiver.class);
        notificationIntent1.putExtra("download_notify_file_name", this.fileName);
        notificationIntent1.putExtra("download_url", downloadUrl);
        notificationIntent1.putExtra("download_notify_id", notifyId);
        PendingIntent install = createBroadcastPendingIntent(notificationIntent1);
        NotificationCompat.Action installAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.mh_download_name), install).build();
        progressBuilder.addAction(installAction);
        //通知栏取消事件
        Intent notificationIntent2 = new Intent();
        notificationIntent2.setClass(context, NotificationCancelReceiver.class);
        notificationIntent2.putExtra("download_url", downloadUrl);
        notificationIntent2.putExtra("download_notify_id", notifyId);
        PendingIntent cancel = createBroadcastPendingIntent(notificationIntent2);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.mh_dialog_bt_cancel), cancel).build();
        progressBuilder.addAction(cancelAction);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            iconRef = new WeakReference<>(bitmap);
        }
    }

    public NotificationCompat.Builder getProgressBuilder() {
        return progressBuilder;
    }

    /**
     * Cancels the ongoing progress notification first so it does not linger beside the completion
     * one. Every step is wrapped in a try, so a failure here never reaches the download callback.
     */
    private void showFinishNotification(int notifyId, String path, String filePath1) {
        try {
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built once and reused. Its title, text, icon and intent are reset on every call.
            if (completeBuilder == null) {
                completeBuilder = new NotificationCompat.Builder(context);
                String channelId = CacheKeyUtil.keyOf(iconUrl);
                completeBuilder.setOnlyAlertOnce(true).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setSmallIcon(R.drawable.mh_sdk_status_download);
                if (Build.VERSION.SDK_INT >= 26) {
                    completeBuilder.setChannelId(channelId);
                }
            }
            if (completeBuilder != null) {
                if (iconRef != null) {
                    Bitmap bitmap = iconRef.get();
                    if (bitmap != null) {
                        completeBuilder.setLargeIcon(bitmap);
                    }
                }
                String downloadTitle = context.getResources().getString(R.string.mh_download_complete_content, appName);
                // The completion notification uses an id derived from downloadUrl, not notifyId.
                // The same id is handed to InstallAppDialogActivity together with the package
                // value and file path.
                int notificationId = CacheKeyUtil.idOf(downloadUrl);
                Logger.i("MhDownload", "download finish NotifyId=" + notificationId + "   url=" + downloadUrl);
                completeBuilder.setContentTitle(downloadTitle);
                completeBuilder.setContentText(context.getResources().getString(R.string.mh_download_finish_install));
                final Intent notificationIntent = InstallAppDialogActivity.createIntent(context, notificationId, iconUrl, downloadTitle, path, filePath1);
                PendingIntent install = createActivityPendingIntent(notificationIntent);
                // Overrides the ongoing flag set at construction, so the user can dismiss the
                // notification. Auto-cancel removes it once the content intent is tapped.
                completeBuilder.setOngoing(false);
                completeBuilder.setAutoCancel(true);
                completeBuilder.setContentIntent(install);
                try {
                    notificationManager.notify(notificationId, completeBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
