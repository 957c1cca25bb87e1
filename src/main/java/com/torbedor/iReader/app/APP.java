package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.torbedor.iReader.account.Account;

import java.lang.ref.WeakReference;
import android.app.Application;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.vellelor.iReader.ui.activity.PrivacyHelper;

/** The app's global access point: context, current activity and its handler, toasts, progress. */
public class APP {

    public static boolean sIsFontground;
    public static boolean isNewUserFirstLaunch;
    /** When the app last went to the background (0: not yet). */
    public static long backgroundTime;
    public static boolean isInMultiWindowMode;
    public static long mWatchVIDEODownLoadTime;

    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);
    private static ProgressDialog sProgressDialog;
    private static boolean sSwitchUser;

    public interface ProgressCancelListener {
        void onCancel(Object tag);
    }

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    /** Leaves the app: closes its activities and ends the process. */
    public static void onAppExit() {
        Activity a = getCurrActivity();
        if (a != null) {
            a.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = new WeakReference<>(activity);
    }

    /** The handler of the current activity (its getHandler()), or null. */
    public static Handler getCurrHandler() {
        Activity a = getCurrActivity();
        if (a == null) {
            return null;
        }
        try {
            return (Handler) a.getClass().getMethod("getHandler").invoke(a);
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeMessage(int what) {
        Handler h = getCurrHandler();
        if (h != null) {
            h.removeMessages(what);
        }
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler h = getCurrHandler();
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, arg1, arg2));
        }
    }

    public static void sendEmptyMessage(int what) {
        Handler h = getCurrHandler();
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToast(String msg) {
        IreaderApplication.getInstance().runOnUiThread(() -> Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showProgressDialog(String msg, ProgressCancelListener listener) {
        Activity a = getCurrActivity();
        if (a == null || a.isFinishing()) {
            return;
        }
        hideProgressDialog();
        ProgressDialog d = new ProgressDialog(a);
        d.setMessage(msg);
        d.setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel(null);
            }
        });
        d.show();
        sProgressDialog = d;
    }

    /** tag: what the dialog waits for (not shown). */
    public static void showProgressDialog(String msg, ProgressCancelListener listener, Object tag) {
        showProgressDialog(msg, listener);
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static void logout() {
        Account.getInstance().logout();
    }

    /** The launch screen while it runs. */
    public static Activity welcomeActivity;
    public static boolean hasExcuteWelcomeInit;
    public static boolean hasTFLaunch;
    public static boolean isInitADSDK;
    public static long loadADTime;
    public static long alertPrivacyDialogTime;

    /** Volcano Engine's analytics SDK can't be had here: there is nothing to start. */
    public static void initVolcanoEngine(Application app) {
    }

    /** The launch's first init: the shelf records, then the A/B groups (stored copy, then the server). */
    public static void initAPPOnWelcome() {
        ShelfRecordManager.getInstance().init(getAppContext());
        ABTestUtil.fetchAbGroup(ABTestUtil.FetcherModel.FIRST_CACHE_THEN_NET);
    }

    /** After the privacy answer: analytics may collect the Android ID only with consent. */
    public static void initOnPermission() {
        AdStatistics.updateCollectAndroidId();
    }

    /** The third-party (ad) SDKs start only with consent; their stand-ins load nothing. */
    public static void initDJThirdSDK(Application app) {
        isInitADSDK = PrivacyHelper.isPrivacyAccepted();
        // Each holder starts its SDK once; without consent each reports failure "0".
        com.torbedor.iReader.adThird.TTAdManagerHolder.init(app);
        com.torbedor.iReader.adThird.BdAdManagerHolder.init(app);
        com.torbedor.iReader.adThird.KsAdManagerHolder.init(app);
        com.torbedor.iReader.adThird.JdAdHelper.init(app);
        com.torbedor.iReader.adThird.QMAdHelper.init(app);
        com.torbedor.iReader.adThird.NoahAdHelper.init(app);
        if (isInitADSDK) {
            AppConfig.needInitAdSdk = false;
            com.torbedor.iReader.adThird.PangleAdHelper.initIfSupported(app);
        }
    }

    /** The launch's background init: the analytics events kept while offline go out. */
    public static void initOnThread() {
        AdStatistics.flush();
    }

    /** Receivers to register at run time from Android N on: none of this build's receivers needs it. */
    public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
    }

    /** When the Application was attached (ms), for the launch-time report; 0 once reported. */
    public static long attachApplicationTime;
    public static boolean isStartBookShelf;
    /** Where the book being opened was opened from, and its list. */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;

    /** The ad SDKs start when the main screen asks (scene: which); their stand-ins load nothing. */
    public static void initDJAdSDK(Application app, String scene) {
        initDJThirdSDK(app);
    }

    /** Ends the process after the last screen closed; restart opens the launcher again. */
    public static void killProcessWhenExit(boolean restart) {
        if (restart) {
            Context c = getAppContext();
            android.content.Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
            if (i != null) {
                i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(i);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void sendMessage(int what, Object obj) {
        Handler h = getCurrHandler();
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, obj));
        }
    }

    /** An alert with one OK button (what 11 to the listener); cancelable: back closes it too. */
    public static void showDialog_OK_new(String title, String msg, com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener listener, boolean cancelable) {
        Activity a = getCurrActivity();
        if (a == null || a.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(a).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) {
                        listener.onEvent(11, null);
                    }
                }).show();
    }
}
