/*
 * Drives an app update from the launch check to the install. checkUpdateOnLaunch fetches the
 * update info. onUpdateInfo keeps a newer version's body in sInfo, then either downloads silently
 * or marks a dialog as pending, also starting the download when the update is forced. The static
 * fields sInfo, sState, sDialogPending and sDialog link the dialog, the background download thread
 * and the install step. Download results come back on the UI thread through onDownloadEnd. A
 * finished download becomes STATE_DONE and is installed or handed to SoftUpdateTracker; a failed
 * one returns to STATE_NONE so it can start again.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App updates. The server answers {"code":0,"body":{"version","title","content":[lines],"url",
 * "force","silent"}} for a version newer than this one. A normal update shows UpdateDialog; a tap on
 * update downloads the APK and installs it. A forced update downloads at once. A silent update
 * downloads in the background, and SoftUpdateTracker offers the install.
 */
public class SoftUpdateManager {

    public static final int STATE_NONE = -1;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 4;

    public static volatile boolean updateClicked;
    /**
     * Only download sets DOWNLOADING, and only onDownloadEnd leaves it, going to DONE or back to
     * NONE.
     */
    private static volatile int sState = STATE_NONE;
    private static volatile JSONObject sInfo;
    /**
     * Set when a non-silent update arrives and cleared only once a dialog is built, so one reply
     * shows at most one dialog however often showDialog is called.
     */
    private static volatile boolean sDialogPending;
    private static UpdateDialog sDialog;
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void checkUpdateOnLaunch() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((event, what, arg) -> {
            if (what == HttpChannel.EVENT_RESPONSE) {
                // The reply is handled on the UI thread because onUpdateInfo may build a dialog.
                PluginRely.runOnUiThread(() -> onUpdateInfo((String) arg));
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SOFT_UPDATE + "version=" + SoftUpdateTracker.versionCode()));
    }

    static void onUpdateInfo(String json) {
        JSONObject body;
        try {
            JSONObject o = new JSONObject(json);
            // A non-zero or missing code yields a null body, which the next check treats as no
            // update.
            body = o.optInt("code", -1) == 0 ? o.optJSONObject("body") : null;
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        // Only a strictly greater version counts: with the app at 120, a body version of 120 is
        // ignored and 121 goes ahead.
        if (body == null || body.optInt("version") <= SoftUpdateTracker.versionCode()) {
            return;
        }
        sInfo = body;
        // A silent update skips the dialog; the install offer comes later from SoftUpdateTracker.
        if (body.optBoolean("silent")) {
            download();
            return;
        }
        // A forced update starts downloading now and still falls through to show the dialog.
        if (isForceUpdate()) {
            download();
        }
        sDialogPending = true;
        showDialog(APP.getCurrActivity());
    }

    /**
     * Shows the update dialog on the screen the user is on. A reply that comes while the launch
     * screen is up waits for the main screen, which calls this when it is created.
     */
    public static void showDialog(Activity activity) {
        JSONObject body = sInfo;
        // On an early return the pending flag stays set, so a later call from the main screen can
        // still show the dialog.
        if (!sDialogPending || activity == null || activity.isFinishing() || activity == APP.welcomeActivity) {
            return;
        }
        sDialogPending = false;
        JSONArray lines = body.optJSONArray("content");
        sDialog = new UpdateDialog(null);
        sDialog.prepareUpdate(activity, lines == null ? "[]" : lines.toString(), body.optString("title"));
    }

    /** A forced update whose download is not running (not started, or failed) starts it again here. */
    public static int getDownloadState(Context context) {
        if (sState == STATE_NONE && isForceUpdate()) {
            download();
        }
        return sState;
    }

    public static boolean isForceUpdate() {
        JSONObject info = sInfo;
        return info != null && info.optBoolean("force");
    }

    /** After a tap on update: install what is downloaded, or download and install then. */
    public static void onDialogDismiss() {
        SoftUpdateTracker.onDialogClosed();
        // Only a dismissal that follows a tap on update goes on; clearing the flag keeps the next
        // dismissal from repeating it.
        if (!updateClicked) {
            return;
        }
        updateClicked = false;
        // While a download is running nothing happens here; onDownloadEnd installs once the dialog
        // is no longer showing.
        if (sState == STATE_DONE) {
            install(APP.getAppContext());
        } else if (sState == STATE_NONE) {
            download();
        }
    }

    private static void download() {
        JSONObject info = sInfo;
        // Setting the state before the thread starts makes a repeated call return at once instead
        // of starting a second download.
        if (info == null || sState == STATE_DOWNLOADING) {
            return;
        }
        sState = STATE_DOWNLOADING;
        String url = info.optString("url");
        File apk = SoftUpdateTracker.apkFile();
        new Thread(() -> {
            boolean ok = false;
            // A url starting with "/" is relative to the app server: "/a.apk" becomes the server
            // base followed by "/a.apk".
            try (Response r = sClient.newCall(new Request.Builder().url(url.startsWith("/") ? URL.getServer() + url : url).build()).execute()) {
                if (r.isSuccessful()) {
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    ok = true;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
            // Copied into an effectively final local so the UI-thread lambda can capture it.
            boolean done = ok;
            PluginRely.runOnUiThread(() -> onDownloadEnd(info, done));
        }, "soft_update").start();
    }

    private static void onDownloadEnd(JSONObject info, boolean ok) {
        // Going back to STATE_NONE lets getDownloadState or a later tap on update start the
        // download again.
        sState = ok ? STATE_DONE : STATE_NONE;
        if (!ok) {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.resetDownloadButton();
            }
            return;
        }
        if (info.optBoolean("silent")) {
            JSONArray lines = info.optJSONArray("content");
            StringBuilder text = new StringBuilder();
            // The content lines are joined with newlines, so ["a","b"] is stored as "a\nb" for the
            // tracker's dialog.
            for (int i = 0; lines != null && i < lines.length(); i++) {
                text.append(i > 0 ? "\n" : "").append(lines.optString(i));
            }
            SoftUpdateTracker.onDownloaded(info.optInt("version"), info.optString("title"), text.toString());
            // If a silent dialog is already up, the stored info waits for a later offer.
            if (!SoftUpdateTracker.isUpdating()) {
                SoftUpdateTracker.startUpdate();
            }
        } else if (isForceUpdate() || sDialog == null || !sDialog.isShowing()) {
            install(APP.getAppContext());
        }
    }

    public static void install(Context context) {
        File apk = SoftUpdateTracker.apkFile();
        if (!apk.exists()) {
            return;
        }
        // The authority has to match a FileProvider declared as the package name plus
        // ".fileprovider"; the read grant lets the installer open the cached file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
