/*
 * Runs the launch screen: it settles the privacy question, initialises the app, may show a splash
 * ad, and then hands the launch intent to the bookshelf screen. Progress lives in three bit sets.
 * pendingTaskFlags holds the tasks this launch must wait for, finishedTaskFlags holds those
 * already done, and preTaskFlags gathers the prerequisites of the new-user info collection.
 * Whatever ends a task sets its bit and posts MSG_STEP through sendStepMessage. The handler opens
 * the bookshelf only when every pending bit is also finished, launch is not paused and the screen
 * is not paused. The normal order is onCreate, then onAttachedToWindow calling preInit, then
 * runAppInit on the main thread, then a background init thread that swaps launchIntent for a
 * bookshelf intent and sets FLAG_INIT_APP.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.app.tech.trace.api.AbsTechTrace;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorReporter;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.msg.channel.MessageChannelHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.adThird.AdCacheManager;
import com.torbedor.iReader.adThird.AdPrivacyHelper;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.adThird.AdTrackHelper;
import com.torbedor.iReader.adThird.HuaweiTrackHelper;
import com.torbedor.iReader.adThird.ServerIpCache;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.EventTracker;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.app.SdkInitHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ToufangHelper;
import com.torbedor.iReader.app.WelfareTabHelper;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfLaunchHelper;
import com.torbedor.iReader.bookshelf.manager.DeepLinkHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudSyncHelper;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadManager;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.ServiceRedirector;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReaderUtil;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.LaunchTimer;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.NotificationUtil;
import com.torbedor.iReader.tools.PluginPathHelper;
import com.torbedor.iReader.tools.StartupHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareAbUtil;
import com.torbedor.iReader.ui.fetcher.FetcherHelper;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.ShortcutHelper;
import com.torbedor.sls.Sls;
import com.torbedor.widge.widget.WidgetUtil;

import cache.CacheStore;
import calendar.CalendarHelper;
import font.FontCache;
import launch.InitThread;
import lifecycle.LifecycleHelper;
import permission.PermissionChecker;
import shelfsync.BookShelfSync;
import techtrace.TechTraceEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the night-mode observer, where onNightChanged replays the ad view's night animation,
 * and as a screen tracker whose properties name the page from one string resource.
 */
@SuppressLint("Activity 继承")
public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver, ScreenAutoTracker {

    public static final String LOG_TAG = "WelcomeActivity_DJ";
    public static final String EXTRA_NEED_START_BOOKSHELF = "needStartBookShelf";
    private static final int SPLASH_TIMEOUT_MS = 5000;
    /**
     * Step labels handed to sendStepMessage wherever a task may have just finished.
     * STEP_DJ_INIT_COLLECT_USER_INFO is also the event name of every trace in the user-info
     * collection flow.
     */
    public static final String STEP_SPLASH = "splash";
    public static final String STEP_SPLASH_FAIL = "splash_fail";
    public static final String STEP_FINISH_INIT_APP = "finish_init_app";
    public static final String STEP_PRIVACY = "privacy";
    public static final String STEP_INIT = "init";
    public static final String STEP_START_RESTART = "start_restart";
    public static final String STEP_RESUME = "resume";
    public static final String STEP_TOUFANG_BOOK = "toufang_book";
    public static final String STEP_LAUNCH_SEARCH = "launch_search";
    public static final String STEP_COLLECT_USER_INFO = "collect_user_info";
    public static final String STEP_COLLECT_INFO_OVERTIME = "collect_info_overtime";
    public static final String STEP_ABTEST_FAILED_WHEN_COLLECT = "abtest_failed_when_collect";
    public static final String STEP_REYUN_BOOK = "reyun_book";
    public static final String STEP_DJ_INIT_COLLECT_USER_INFO = "dj_init_collect_user_info";
    /**
     * Distinct powers of two, so pendingTaskFlags and finishedTaskFlags can combine them with |
     * and test each with &.
     */
    private static final int FLAG_SPLASH = 2;//进行开屏任务
    private static final int FLAG_INIT_APP = 4;//进行应用的初始化
    private static final int FLAG_PRIVACY = 8;//等待隐私弹框
    private static final int FLAG_COLLECT = 16;//启动收集用户信息流程
    /**
     * Bits of preTaskFlags, a set separate from the task flags, so the value 2 here does not clash
     * with FLAG_SPLASH. checkCollectUserInfo needs all three. onCreate sets PRE_FLAG_COLLECT,
     * while PRE_FLAG_DEVICE and PRE_FLAG_AD arrive through handler messages.
     */
    private static final int PRE_FLAG_COLLECT = 1;//执行完成收集流程之前需要等待的前期任务
    private static final int PRE_FLAG_DEVICE = 2;
    private static final int PRE_FLAG_AD = 4;
    // 页面是否处于暂停状态
    public static boolean isActivityPaused = false;
    /**
     * Memo for isDelayedInitAdSdk: null until the first call, then that first decision is returned
     * for as long as the class stays loaded.
     */
    public static Boolean delayedInitAdSdkCache = null;
    /**
     * Evaluated once, when the class is initialised.
     */
    public static boolean guideEnabled = GuideConfig.isEnabled();
    /**
     * Set in onCreate from whether a stored version string exists. It is static so isNewUser and
     * isDelayedInitAdSdk can read it without an instance.
     */
    private static boolean isNewUserFirstLaunch = false;
    private Activity mActivity;
    /**
     * Starts as the intent that opened this screen. The main thread replaces it with the bookshelf
     * intent built in startInitThread. MSG_STEP passes whichever one is current to the bookshelf,
     * and launchSearch and the placement message add extras to it.
     */
    private Intent launchIntent;
    private int preTaskFlags = 0;//记录前序任务完成情况
    private int finishedTaskFlags = 0;//记录已经完成的任务
    /**
     * Bits are only ever added to these three sets and never cleared, so once a task is required
     * it stays required for the life of this instance.
     */
    private int pendingTaskFlags = 0;//记录开启的任务
    /**
     * Holds whichever privacy dialog was shown last, the first one or the follow-up. preInit
     * checks isShowing on it so that a second dialog is not stacked on top.
     */
    private Dialog privacyDialog;
    /**
     * Handler for every launch message. It is created on the thread that constructs the activity
     * and holds the activity only weakly, so delayed messages still queued do not keep a finished
     * screen alive.
     */
    public Handler mHandler = new ActivityHandler(this);
    private AdProxy adProxy;
    /**
     * Splash view obtained from the ad proxy, or a WelcomeAdEmpty fallback when the proxy gives
     * nothing that is a View. It stays null for new installs and RTA launches, which is why nearly
     * every use checks for null first.
     */
    private IAdView adView;
    /**
     * Set by the upgrade step for stored versions below 17140056. It makes runAppInit force a
     * merge of the shelf records.
     */
    private boolean needReloadBookshelf = false;
    /**
     * Value stored under iReader_version, read in onCreate; empty means the first launch after
     * install. runAppInit parses it with Integer.parseInt, which throws on anything that is not a
     * plain integer.
     */
    private String lastVersion;
    /**
     * Set in onStop and consumed by checkRestartState, so the resume handling there runs at most
     * once per stop.
     */
    private boolean isWaitingRestart;
    /**
     * Set whenever MSG_STEP opens the bookshelf. A second open is tracked as a duplicate event,
     * and the placement message uses this flag to choose between redirecting at once and tagging
     * the launch intent.
     */
    private boolean hasOpenedBookshelf;
    /**
     * Created by startInitThread on its first call; once it is non-null, a later call does not
     * build a new thread.
     */
    private Thread initThread;
    private CountDownLatch initLatch = new CountDownLatch(1);
    private SdkInitHelper sdkInitHelper = new SdkInitHelper();
    /**
     * When invoked, it resets the permission checker, schedules runAppInit 100 ms later on the
     * handler, and reports the answer. runAppInit returns early if FLAG_INIT_APP has already
     * finished.
     */
    private PermissionChecker.ResultCallback privacyCallback = new PermissionChecker.ResultCallback() {
        @Override
        public void onResult(boolean accept) {
            PermissionChecker.reset();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runAppInit();
                }
            }, 100L);
            BehaviorReporter.reportPrivacyAnswer(accept);
        }
    };
    /**
     * The application Resources most recently copied into this activity. getTheme compares against
     * it to notice a change.
     */
    public Resources cachedResources = null;
    /**
     * The mClassLoader field is looked up at most once. This flag records that the lookup ran even
     * when it found nothing, so a missing field is not searched for again on every call.
     */
    private boolean isClassLoaderFieldResolved = false;
    private Field classLoaderField = null;

    /**
     * Uses the ad view's window token, so it does nothing when there is no ad view. Any exception
     * from the input method call is ignored.
     */
    private void hideSoftKeyboard() {
        if (adView == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    ((View) adView).getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Labels the launch source for splash reports, with push checked before deep links. A null
     * intent, or one that is neither push nor a supported scheme, gives the active-start label.
     * For a deep link with path /readbook, the launchType query decides: qr gives the QR label, a
     * value such as tf_abc is returned unchanged, and anything else gives the link label. A deep
     * link with any other path falls through to the active-start label.
     */
    private String getStartSourceDesc(Intent intent) {
        if (intent == null) {
            return "主动启动";
        }
        if (isPushIntent(intent)) {
            return "push进行启动";
        } else if (isSchemeIntent(intent)) {
            Uri uri = intent.getData();
            if ("/readbook".equals(DeepLinkHelper.getPath(uri))) {
                String launchType = DeepLinkHelper.getQueryParameter(uri, "launchType");
                if ("qr".equals(launchType)) {
                    return "二维码启动";
                } else if (launchType != null && launchType.startsWith("tf_")) {
                    return launchType;
                } else {
                    return "链接启动";
                }
            }
        }
        return "主动启动";
    }

    /**
     * 应用初始化
     */
    private void runAppInit() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " init ");
        // Guards against running twice. Once the init thread has set FLAG_INIT_APP, only a step
        // check is posted, so a jump that is waiting can proceed.
        if ((finishedTaskFlags & FLAG_INIT_APP) == FLAG_INIT_APP) {
            sendStepMessage(STEP_INIT);
            LOG.APM_E(LOG.APM_SCREEN_TAG, " init do return because finish init app");
            return;
        }
        // preInit reaches this only when no privacy answer is outstanding, so the privacy helper
        // is marked ready before the app-level init calls that follow.
        APP.initVolcanoEngine(getApplication());
        PrivacyHelper.prepare();
        PrivacyHelper.privacyReady = true;
        APP.initAPPOnWelcome();
        OAIDHelper.fetcherCertVersion();
        Device.initDevice();

        // On a cold start the ad cache is cleared once per day, when the helper allows clearing,
        // and the stored time is then updated on every cold start. For example, a stored time from
        // yesterday is not the same day, so the cache is cleared; a second cold start later today
        // keeps it. A missing time reads as 0, which is never the same day, so the first cold
        // start clears.
        if (IreaderApplication.isColdStart) {
            long codeStartTime = SPHelper.getInstance().getLong("sp_key_code_start_time", 0L);
            if (PrivacyHelper.shouldClearCache && !DATE.isSameDayOfMillis(codeStartTime, Util.getServerTimeOrPhoneTime())) {
                // 每天首次冷启动清理广告缓存
                AdCacheManager.getInstance().clear();
            }
            SPHelper.getInstance().setLong("sp_key_code_start_time", Util.getServerTimeOrPhoneTime());
        }

        Account.getInstance().login(APP.getAppContext(), null);
        AdStatistics.fetchAdId(WelcomeActivity.this);
        handleRtaIntent();
        Sls.instance.init(APP.getAppContext());
        AccountRequest.prefetch();
        DeviceInfor.fetchTFReportIMEI();
        DeviceInfor.fetchTFReportOAID();
        AdTrackHelper.prepare();
        // reportColdStart captures launchIntent now, before the init thread swaps it, so the
        // launch source comes from the intent that opened the screen.
        if (IreaderApplication.isColdStart) {
            reportColdStart(launchIntent);
            ContinueReadManager.onColdStart();
        }
        sdkInitHelper.init();
        loadDiffPlugins();
        APP.initOnPermission();
        AdStatistics.loginSensors(Account.getInstance().getUserName());
        ToastExceptionHandler.init();

        BehaviorTracker.init();
        HuaweiTrackHelper.reportTrack();
        if (isNewUserFirstLaunch) {
            AdTrackHelper.reportNewUser();
        }
        // 不是新增激活，也不是RTA跳转，此时去初始化广告SDK
        if (!isNewUserFirstLaunch && !AppConfig.fromRta) {
            if (PrivacyHelper.isPrivacyAccepted()) {
                LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化广告 sdk");
                APP.initDJThirdSDK(IreaderApplication.getInstance());
            } else {
                LOG.APM_I(LOG.APM_SCREEN_TAG, " 用户没有同意隐私协议，不执行三方sdk初始化 ");
            }
        } else if (PrivacyHelper.isPrivacyAccepted()) {
            // 新增激活或RTA跳转，且同意隐私协议：广告SDK留待主页点击底部tab时初始化
            AppConfig.needInitAdSdk = true;
        }

        AdStatistics.preloadSplashCache();
        AdStatistics.preloadSplashServerIp();
        ServerIpCache.loadCachedIp();

        // The calendar check runs on a pool thread. When no setting has been saved, CalendarHelper
        // supplies the default.
        ThreadPoolHelper2.execute(() -> {
            if (PluginRely.getSPBoolean("key_calendar_setting", CalendarHelper.isReminderEnabledByDefault(APP.getAppContext()))) {
                PluginRely.requstAndAddCalendarReminder();
            }
        });
        GoldHelper.getInstance().pullCfgAndSave();

        BookShelfSync.getInstance().sync();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " 当前用户是 " + (TextUtils.isEmpty(lastVersion) ? "新用户" : "老用户"));
        // Migration for an existing install. The stored version is parsed once, and each threshold
        // below runs a one-time change for installs whose stored value is smaller, so several can
        // apply in one launch. Example: a stored 17130000 is below 17134056, 17140056, 17404056,
        // 20026056, 20055056 and 20075056, so all of those branches run, while neither 17118056
        // check does.
        if (!TextUtils.isEmpty(lastVersion)) {
            // 老用户，或者更新后首次启动
            int oldLastVersionInt = Integer.parseInt(lastVersion);
            // A stored version that differs from the current update version means the first launch
            // after an update. Fetching is disabled, the tab config is reset, and the upgrade is
            // reported with the stored channel and version name. When the versions match, a stored
            // dialog version name other than the fixed one is reported instead and also resets the
            // tab config.
            if (!lastVersion.equalsIgnoreCase(Device.APP_UPDATE_VERSION)) {
                FetcherHelper.setFetchEnabled(false);
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", false);
                PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
                MainTabConfig.reset();
                reportBetaUpgrade(SPHelper.getInstance().getString("dj_channel_id", ""),
                        SPHelper.getInstance().getString("dj_version_name", ""));
            } else {
                String dialogVersionName = SPHelper.getInstance().getString("dj_version_name",
                        "");
                if (!TextUtils.isEmpty(dialogVersionName)
                        && !dialogVersionName
                        .equalsIgnoreCase
                                ("5.5.3.2")) {
                    reportBetaUpgrade(SPHelper.getInstance().getString("dj_channel_id", ""),
                            dialogVersionName);
                    PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
                    MainTabConfig.reset();
                }

            }
            // Below 17118056 the recycler shelf layout is switched off. At exactly 17118056 the
            // stored value is written back as read, which stores false when nothing was saved.
            if (oldLastVersionInt < 17118056) {
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
            } else if (oldLastVersionInt == 17118056) {
                boolean isBookRecyclerState = SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", false);
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", isBookRecyclerState);
            }
            if (oldLastVersionInt < 17134056) {
                CacheStore.getInstance().delete(null);
                PluginPathHelper.clearOldPlugin();
            }
            // If the theme_pager theme is in use, it is re-applied with a fresh render config and
            // the read style follows it. Fonts are cleared, and the font family falls back to the
            // system default unless the plugin path exists and contains com.dj.sevenRead.
            if (oldLastVersionInt < 17140056) {
                if (ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName.equals("theme_pager")) {
                    ConfigMgr.getInstance().getReadConfig().changeThemeTo("theme_pager",
                            ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                }
                needReloadBookshelf = true;
                FontCache.clear();
                String path = PluginPathHelper.getPluginPath();
                if (!(path != null && FILE.isExist(path) && path.contains("com.dj.sevenRead"))) {
                    new ConfigChanger().fontFamilyTo("系统默认", "系统默认", 0);
                }
            }
            // At most one of these two runs. Stored versions below 17404056 finish message channel
            // 8, and those from 17404056 up to just below 17421056 reset the is64updatedelete
            // flag.
            if (oldLastVersionInt < 17404056) {
                MessageChannelHelper.getInstance().finishChannel(String.valueOf(8));
            } else if (oldLastVersionInt < 17421056) {
                SPHelperTemp.getInstance().setBoolean("is64updatedelete", false);
            }
            if (oldLastVersionInt < 20026056) {
                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(0);
            }
            // Only when no TTSMode was ever saved, which shows up as the -1000 default, and the
            // low voice id is 4114, the online voice is set to the ##_##_## value and its name is
            // cleared.
            if (oldLastVersionInt < 20055056) {
                SharedPreferences preferences = APP.getAppContext().getSharedPreferences(
                        "ReadSetting",
                        APP.getPreferenceMode());
                if (preferences != null) {
                    int temp = preferences.getInt("TTSMode", -1000);
                    if (temp == -1000) {
                        String voiceIdL = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
                        if (!TextUtils.isEmpty(voiceIdL) && voiceIdL.equals("4114")) {
                            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
                            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                        }
                    }
                }
            }
            if (oldLastVersionInt < 20075056) {
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
            }
        } else {
            // 新安装
            WelfareAbUtil.state.setFirstEntry(true);
            WelfareAbUtil.setNewUserEntry(true);
            // 新安装时，设置默认阅读主题
            ConfigMgr.getInstance().getReadConfig().changeThemeTo(BookshelfLaunchHelper.getDefaultTheme(),
                    ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            // 安装后首次启动时间
            SPHelper.getInstance().setLong("dejian_version_first_start_time", Util.getServerTimeOrPhoneTime());
            SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
            // A new install reports the upgrade event with only the current channel id, since both
            // old values are null.
            reportBetaUpgrade(null, null);
        }
        PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
        // Stores whether a version existed before this launch, so it is false on the first launch
        // after install.
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", !TextUtils.isEmpty(lastVersion));
        // 不是新用户首次启动且不是RTA启动时，加载开屏
        if (!isNewUserFirstLaunch && !AppConfig.fromRta) {
            // loadAd may add FLAG_SPLASH to the pending tasks and schedule the delayed splash
            // request. If it does, the jump also waits for the splash to end.
            loadAd("");
            if (adProxy != null) {
                LOG.D("sdk_switch_hycoon", "======= 开屏请求策略 ==========");
                adProxy.loadAdStrategy(Account.getInstance().getUserName(), null);
                AdUtil.sendDelayFetchTactic("cold");
            }
        }
        Util.isMIUI();
        Util.isFlyme();
        ShelfRecordManager.getInstance().uploadNow();

        if (needReloadBookshelf) {
            ShelfRecordManager.getInstance().forceMergeShelfRecords();
        }
        ShelfRecordManager.getInstance().startDownload(false);
        DBAdapter.getInstance().fixIsExistInBookShelf();
        DBAdapter.getInstance().patchDeleteRecordByBookId(0);

        // startInitThread runs last. Until its handler swap runs, MSG_STEP keeps waiting, because
        // FLAG_INIT_APP has been pending since onCreate.
        APP.hasExcuteWelcomeInit = true;
        startInitThread("");
        StartupHelper.init();
    }

    /**
     * 是否是从桌面图标直接启动
     */
    private boolean isLauncherIntent(Intent intent) {
        final String action = (intent == null) ? "" : intent.getAction();
        final Set<String> cataegories = (intent == null) ? null : intent.getCategories();
        // True only for ACTION_MAIN carrying CATEGORY_LAUNCHER. A null intent yields an empty
        // action and therefore false.
        boolean result = !MathUtil.isBlank(action) && action.equals(Intent.ACTION_MAIN)
                && cataegories != null
                && cataegories.contains(Intent.CATEGORY_LAUNCHER);

        return result;
    }

    /**
     * Each of the three web diff plugins is loaded, and its dex preloaded, only when it is not
     * already loaded, so repeated calls change nothing.
     */
    private void loadDiffPlugins() {
        if (!PluginManager.isLoaded("pluginwebdiff_djbookstore")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
            PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
        }
        if (!PluginManager.isLoaded("pluginwebdiff_djcommon")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djcommon");
            PluginManager.preLoadDexFile("pluginwebdiff_djcommon");
        }

        if (!PluginManager.isLoaded("pluginwebdiff_dj_component_ui")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_dj_component_ui");
            PluginManager.preLoadDexFile("pluginwebdiff_dj_component_ui");
        }
    }

    /**
     * Acts only on RTA launches flagged by checkRtaFrom. It creates the app config if it does not
     * exist yet, then passes it the launch data URI when there is a launch intent.
     */
    private void handleRtaIntent() {
        if (AppConfig.fromRta) {
            if (AppConfig.getInstance() == null) {
                AppConfig.init();
            }

            if (launchIntent != null) {
                AppConfig.getInstance().handleRtaUri(launchIntent.getData());
            }
        }
    }

    /**
     * Heights are measured only while MENU_HEAD_HEI is still 0, so after one success later pauses
     * skip the work. A failure is printed and leaves both values as they were.
     */
    private void updateMenuBarHeights() {
        //获取弹出菜单的状态栏高度和footer高度值
        try {
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every pending bit must also be finished. Example: pending 6 (FLAG_SPLASH | FLAG_INIT_APP)
     * with finished 4 gives 4 & 6 = 4, not 6, so it waits; after the splash ends, finished is 6
     * and the check passes. Extra finished bits that were never pending do not matter.
     */
    private boolean isRequiredTasksFinished() {
        return (finishedTaskFlags & pendingTaskFlags) == pendingTaskFlags;
    }

    /**
     * A null intent is never push. The vendor push actions count directly; any other action, or
     * none, falls back to the fromPush extra, which defaults to false.
     */
    private boolean isPushIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (action == null) {
            return intent.getBooleanExtra("fromPush", false);
        }
        switch (action) {
            case "com.torbedor.iReader.dj.push.huawei":
            case "com.torbedor.iReader.dj.push.oppo":
            case "com.torbedor.iReader.dj.push.vivo":
            case "com.torbedor.iReader.dj.push.xiaomi":
                return true;
            default:
                return intent.getBooleanExtra("fromPush", false);
        }
    }

    /**
     * Marks an RTA launch when the data URI has path /readbook and from=rta. It only ever sets the
     * static flag to true, never back to false.
     */
    private void checkRtaFrom() {
        if (launchIntent != null) {
            Uri uri = launchIntent.getData();
            if (uri != null
                    && "/readbook".equals(uri.getPath())
                    && TextUtils.equals(uri.getQueryParameter("from"), "rta")) {
                AppConfig.fromRta = true;
            }
        }
    }

    /**
     * A launch counts as a deep link when its data URI has a non-empty scheme that DeepLinkHelper
     * supports. No data or an empty scheme gives false.
     */
    private boolean isSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                return DeepLinkHelper.isSupportedScheme(scheme);
            }
        }
        return false;
    }

    /**
     * Reflects the last onCreate that got past the early-finish checks.
     */
    public static boolean isNewUser() {
        return isNewUserFirstLaunch;
    }

    /**
     * 是否延迟初始化广告SDK（不请求开屏）
     */
    public static boolean isDelayedInitAdSdk() {
        // The first answer is cached in a static field, so later calls return it even if the
        // new-user flag or the AB setting change afterwards. The new-user check wins over the AB
        // check.
        if (delayedInitAdSdkCache != null) {
            return delayedInitAdSdkCache;
        }
        if (isNewUser()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "新用户首次启动不请求开屏");
            delayedInitAdSdkCache = true;
        } else if (ABTestUtil.isSplashAdDisabled()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "AB实验配置不请求开屏");
            delayedInitAdSdkCache = true;
        } else {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "正常请求开屏初始化SDK");
            delayedInitAdSdkCache = false;
        }

        return delayedInitAdSdkCache;
    }

    /**
     * Narrower than isPushIntent: it needs the fromPush extra and an action extra equal to the
     * string 3. onCreate uses it to finish at once when a push opens an app that is already in
     * front.
     */
    private boolean isOpenedByPush() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        if (!intent.getBooleanExtra("fromPush", false)) {
            return false;
        }
        String action = intent.getStringExtra("action");
        return String.valueOf(3).equals(action);
    }

    /**
     * Decides whether the cold-start splash runs and reports that decision to the ad view. The
     * splash runs when the ad is allowed, ad SDK init is not delayed, and the launch comes either
     * from the launcher icon without deep-link data or from a widget. Because && binds tighter
     * than ||, a widget launch qualifies even when it carries deep-link data. Example: launcher
     * icon, no scheme, ad allowed, not delayed gives FLAG_SPLASH pending and the request scheduled
     * two seconds out.
     */
    private void loadAd(String postfix) {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " loadAd ");
        String splashFlow = postfix + "1,";
        reportSplashStartType();
        // 是否从Launcher启动
        boolean isLauncherFlag = isLauncherIntent(launchIntent);
        Bundle extra = new Bundle();
        extra.putString("position_id", "SCREEN");
        extra.putString("screen_type", "SCREEN_TYPE_COLD");
        boolean isShowAd = AdUtil.isShowAd(adProxy, extra);
        if (AppConfig.fromRta) {
            // 从RTA启动的情况下，不显示开屏
            isShowAd = false;
        }
        splashFlow = splashFlow + "2,";
        boolean isFromWidget = WidgetUtil.isCanShowScreenAd(launchIntent);
        boolean isScheme = isSchemeIntent(launchIntent);
        boolean enableSplash = isShowAd && (isLauncherFlag && !isScheme || isFromWidget) && !isDelayedInitAdSdk();
        // 部分渠道推送启动时不开启开屏
        boolean notPushIntent = isPushIntent(launchIntent) && "124008".contains(PluginRely.getChannelId());
        if (notPushIntent) {
            enableSplash = false;
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "enableSplash:" + enableSplash + ",isLauncherFlag:" + isLauncherFlag + ",isShowAd:" + isShowAd + ",isFromScheme:" + isSchemeIntent(launchIntent) + ",!isDelayedInitAdSDK():" + !isDelayedInitAdSdk());
        if (enableSplash) {
            pendingTaskFlags |= FLAG_SPLASH;
            LOG.D("sdk_switch_hycoon", "======= 开屏请求广告 ==========");
            delayLoadAd();
            splashFlow = splashFlow + "3,";
            if (isFromWidget) {
                //写入widget拉取时间
                WidgetUtil.updateWidgetLoadTime();
            }
        } else if (adView != null) {
            String errorCode = "";
            if (notPushIntent) {
                errorCode = "10100";
            } else if (!isShowAd) {
                errorCode = "10102";
            } else {
                if (!isLauncherFlag || isScheme || isDelayedInitAdSdk()) {
                    if (!isLauncherFlag) {
                        errorCode = "10103";
                    } else if (isScheme) {
                        errorCode = "10104";
                    } else if (isDelayedInitAdSdk()) {
                        if (isNewUser()) {
                            errorCode = "10201";
                        } else {
                            errorCode = "10202";
                        }
                    }
                }
            }
            Bundle reportBundle = new Bundle();
            reportBundle.putString("transact_command", "command_report_enable_splash");
            reportBundle.putString("param_report_enable_splash_error_code", errorCode);
            reportBundle.putString("params_splash_start_type", getStartSourceDesc(launchIntent));
            adView.transact(reportBundle, null);
            LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏异常码： " + errorCode);
            splashFlow = splashFlow + "4,";
        }
        // 上报开屏请求记录
        if (!isNewUserFirstLaunch && !AppConfig.fromRta && !(adView instanceof WelcomeAdEmpty)) {
            Bundle reportBundle = new Bundle();
            reportBundle.putString("transact_command", "command_report_enable_splash");
            reportBundle.putString("param_report_enable_splash_error_code", "10000");
            reportBundle.putString("params_splash_start_type", getStartSourceDesc(launchIntent));
            if (adView != null) {
                adView.transact(reportBundle, null);
            }
            splashFlow = splashFlow + "5,";
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑入口码： " + "10000");
    }

    private void logInfo(String msg) {
        LOG.I(LOG_TAG, msg);
    }

    /**
     * Sends two tracking events. app_start carries the launch source. For push, channel and type
     * come from the extras and fall back to the JSON in the data extra, where an unparsable value
     * gives an empty object; the push id comes only from the extras. app_screen carries user type
     * 0 for new installs and 1 otherwise, container type 0 for WelcomeAdEmpty and 1 otherwise, and
     * the given step type. Any exception is printed and the events not yet sent are skipped.
     */
    private void reportAppStart(Intent intent, String stepType) {
        try {
            JSONObject data = new JSONObject();
            if (isPushIntent(intent)) {
                Bundle extras = intent.getExtras();
                JSONObject tempData;
                try {
                    tempData = new JSONObject(extras.getString("data"));
                } catch (Exception e) {
                    tempData = new JSONObject();
                }
                String pushChannel = extras.getString("pushChannel");
                String pushId = extras.getString("pushId");
                String pushType = extras.getString("pushType");
                if (TextUtils.isEmpty(pushChannel)) {
                    pushChannel = tempData.optString("pushChannel");
                }
                if (TextUtils.isEmpty(pushType)) {
                    pushType = tempData.optString("pushType");
                }
                data.put("start_source", "push进行启动");
                data.put("push_channel", pushChannel);
                data.put("push_type", pushType);
                data.put("push_id", pushId);
            } else if (isSchemeIntent(intent)) {
                DeepLinkHelper.putStartSource(data, intent);
            } else {
                data.put("start_source", "主动启动");
            }
            data.put("is_notification_status", NotificationUtil.isNotificationEnabled(IreaderApplication.getInstance().getCurrentContext()));
            MineRely.sensorsTrack("app_start", data);

            JSONObject data1 = new JSONObject();
            String userType = TextUtils.isEmpty(lastVersion) ? "0" : "1";
            String containerType = adView instanceof WelcomeAdEmpty ? "0" : "1";
            data1.put("user_type", userType);
            data1.put("container_type", containerType);
            data1.put("start_type", "0");
            data1.put("start_step_type", stepType);
            MineRely.sensorsTrack("app_screen", data1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first privacy dialog unless the activity is finishing. In it, event code 11 goes
     * to agreePrivacy and any other code opens the follow-up dialog. In the follow-up, 11 saves
     * agreement and starts push, behavior collection and ad privacy setup, and any other code
     * saves disagreement. Either answer marks FLAG_PRIVACY finished and calls preInit, which then
     * moves on to runAppInit. The code received is also stored for upload.
     */
    private void showPrivacyDialog() {
        try {
            if (PluginRely.isDebuggable()) {
                logInfo("preConfirmAgreementAndPrivacy");
            }
            if (!WelcomeActivity.this.isFinishing()) {
                APP.alertPrivacyDialogTime = System.currentTimeMillis();
                EventTracker.getInstance().record("POP_LIMIT");
                privacyDialog = PrivacyHelper.showDialog(WelcomeActivity.this, PrivacyHelper
                        .PRIVACY_TYPE_NEW, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int arg0, Object arg1) {
                        SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, arg0);
                        if (arg0 == 11) {
                            agreePrivacy("同意");
                        } else {
                            privacyDialog = PrivacyHelper.showDialog(WelcomeActivity.this, true,
                                    new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int i, Object o) {
                                            String unAgreeText = "不同意隐私协议后弹框";
                                            if (i == 11) {
                                                WelcomeActivity.this.recordPrivacyClick(unAgreeText, unAgreeText, "同意");
                                                PrivacyHelper.saveAgreement();
                                                PushManager.getInstance().register(APP.getAppContext());
                                                BehaviorCollector.init(IreaderApplication.getInstance());
                                                AdPrivacyHelper.init(APP.getAppContext());
                                            } else {
                                                WelcomeActivity.this.recordPrivacyClick(unAgreeText, unAgreeText, "拒绝");
                                                PrivacyHelper.saveDisagreement();
                                            }
                                            finishedTaskFlags |= FLAG_PRIVACY;
                                            onPrivacyAnswered(i == 11);
                                            WelcomeActivity.this.preInit();
                                        }
                                    });
                            WelcomeActivity.this.recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", "不同意");
                            WelcomeActivity.this.recordPrivacyExpose("不同意隐私协议后弹框");
                        }
                    }
                });
                recordPrivacyExpose("新隐私协议弹窗");
            }
        } catch (Exception e) {
            // 弹框失败时按同意处理
            CrashHandler.throwCustomCrash("BADTOKENEXCEPTION_CRASH", e);
            e.printStackTrace();
            if (PluginRely.isDebuggable()) {
                logInfo("preConfirmAgreementAndPrivacy:catch");
            }
            // Stores the same code a real agreement would, so the upload cannot tell this fallback
            // apart from a tap on agree.
            SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, 11);
            agreePrivacy("同意");
        }
    }

    /**
     * Entry point from onAttachedToWindow, agreePrivacy, the follow-up dialog and
     * checkRestartState. A privacy request left pending in PrivacyHelper is taken over once into
     * FLAG_PRIVACY. While that bit is pending but not finished, the privacy dialog is shown
     * instead of initialising; otherwise runAppInit runs.
     */
    private void preInit() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " preInit ");
        if (PrivacyHelper.isPrivacyPending()) {
            PrivacyHelper.setPrivacyPending(false);
            pendingTaskFlags |= FLAG_PRIVACY;
        }
        if ((pendingTaskFlags & FLAG_PRIVACY) == FLAG_PRIVACY && ((finishedTaskFlags & FLAG_PRIVACY) != FLAG_PRIVACY)) {
            if (privacyDialog != null && privacyDialog.isShowing()) {
                LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                return;
            }
            // On devices of the matching brand, the keyboard is hidden first and the dialog is
            // shown 300 ms later. The showing check is repeated inside the delayed task because a
            // dialog may have opened in the meantime.
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                // 小米机型先收起输入法，延迟弹出隐私弹窗
                hideSoftKeyboard();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (privacyDialog != null && privacyDialog.isShowing()) {
                            LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because dialogCtr is showing ");
                            return;
                        }
                        showPrivacyDialog();
                        LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because show dialogCtr ");
                    }
                }, 300);
            } else {
                if (privacyDialog != null && privacyDialog.isShowing()) {
                    LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                    return;
                }
                showPrivacyDialog();
                LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because show dialogCtr ");
            }
        } else {
            runAppInit();
        }
    }

    /**
     * Reports the exposure position with the start-source label and does nothing without an ad
     * view. onCreate calls it on a pool thread for new installs and directly otherwise.
     */
    private void reportSplashExpose() {
        if (adView == null) {
            return;
        }
        Bundle reportBundle = new Bundle();
        reportBundle.putString("transact_command", "command_report_expose_position");
        reportBundle.putString("params_splash_start_type", getStartSourceDesc(launchIntent));
        adView.transact(reportBundle, null);
    }

    /**
     * loadAd calls this first, so the start type reaches the ad view before any enable or error
     * report.
     */
    private void reportSplashStartType() {
        if (adView == null) {
            return;
        }
        Bundle reportBundle = new Bundle();
        reportBundle.putString("transact_command", "command_splash_start_type");
        reportBundle.putString("params_splash_start_type", getStartSourceDesc(launchIntent));
        adView.transact(reportBundle, null);
    }

    /**
     * 记录隐私点击情况
     *
     * @param dialogType 弹窗类型：新隐私协议弹窗/不同意隐私协议后弹框
     * @param dialogName 弹框名字
     * @param pClick     点击结果，同意/拒绝
     */
    private void recordPrivacyClick(String dialogType, String dialogName,
                                    String pClick) {
        // Each answer is stored as 1 for agree and 2 for anything else, under a pair of keys for
        // the dialog type. A dialog type not listed here stores nothing.
        if ("新隐私协议弹窗".equals(dialogType)) {
            SPHelper.getInstance().setInt("privacy_dialog_one_click", "同意".equals(pClick) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_one_click", "同意".equals(pClick) ? 1 : 2);
        } else if ("不同意隐私协议后弹框".equals(dialogType)) {
            SPHelper.getInstance().setInt("privacy_dialog_two_click", "同意".equals(pClick) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_two_click", "同意".equals(pClick) ? 1 : 2);
        }
    }

    /**
     * Sets the two exposure flags of the matching dialog type. Any other type changes nothing.
     */
    private void recordPrivacyExpose(String dialogType) {
        if ("新隐私协议弹窗".equals(dialogType)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", true);
        } else if ("不同意隐私协议后弹框".equals(dialogType)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", true);
        }


    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Drops any queued MSG_STEP and puts a fresh one at the front of the queue. So at most one
     * step check is waiting at a time, and it runs before other queued messages. Code that has
     * just finished a task calls this so the launch conditions are checked again.
     */
    private void sendStepMessage(String stepType) {
        Message message = Message.obtain();
        message.what = MSG_STEP;
        mHandler.removeMessages(MSG_STEP);
        mHandler.sendMessageAtFrontOfQueue(message);
    }

    public boolean isWaitingRestart() {
        return isWaitingRestart;
    }

    /**
     * When collection is pending, acceptance starts a 1500 ms timer that ends collection through
     * MSG_COLLECT_INFO_OVERTIME, unless checkCollectUserInfo starts collection first and cancels
     * the timer. Refusal ends collection at once and posts a step check. Without collection, only
     * the step check is posted.
     */
    private void onPrivacyAnswered(boolean accept) {
        if ((pendingTaskFlags & FLAG_COLLECT) == FLAG_COLLECT) {
            AbsTechTrace trace;
            trace = new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "start overtime task after privacy",
                    accept ? "agree" : "deny", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            trace.report(false);
            if (accept) {
                // 启动超时检测
                mHandler.sendEmptyMessageDelayed(MSG_COLLECT_INFO_OVERTIME, 1500);
            } else {
                // 拒绝了隐私协议，终止收集
                finishedTaskFlags |= FLAG_COLLECT;
                sendStepMessage(STEP_PRIVACY);
            }
        } else {
            sendStepMessage(STEP_PRIVACY);
        }
    }

    /**
     * Marks the splash finished so the jump does not wait for it, and puts the keyword and source
     * on the launch intent that MSG_STEP will pass to the bookshelf. With no launch intent the
     * extras are not stored, but the step check still runs.
     */
    public void launchSearch(String keyword, int jumpSource) {
        finishedTaskFlags |= FLAG_SPLASH;
        if (launchIntent != null) {
            launchIntent.putExtra("launch_search", true);
            launchIntent.putExtra("jumpSource", jumpSource);
            launchIntent.putExtra("search_key", keyword);
        }
        sendStepMessage(STEP_LAUNCH_SEARCH);
    }

    /**
     * Fallback used by the handler once the activity has been collected. It starts the bookshelf
     * from the application context unless the bookshelf has already started, then finishes and
     * clears the registered welcome activity.
     */
    protected static void startBookShelf() {
        if (ActivityBookShelf.isStarted) {
            return;
        }
        Intent intent = new Intent(APP.getAppContext(),
                ActivityBookShelf.class);
        APP.getAppContext().startActivity(intent);
        if (APP.welcomeActivity != null) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    /**
     * Called from onCreate, onStart, onRestart and onResume, so the app-wide references point at
     * this screen. onDestroy clears them only if they still refer to it.
     */
    private void setCurrentActivity() {
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    public boolean needFinishOnCreate() {
        // True when a launcher-icon tap brings an existing task to the front. onCreate then
        // finishes instead of running the launch again.
        return getIntent() != null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && isLauncherIntent(getIntent());// 这里必须判断getIntent()，因为此时launchIntent可能尚未赋值
    }

    /**
     * 在子线程中完成剩余的初始化，并准备跳转书架的Intent
     */
    private void startInitThread(String postfix) {
        try {
            if (initThread == null) {
                // The init thread builds an ActivityBookShelf intent and the handler thread swaps
                // it in for launchIntent. It carries over the original data, extras and action.
                // FLAG_INIT_APP is set only after the new intent is complete, so the jump never
                // uses a half-built intent.
                initThread = new InitThread(new Runnable() {
                    @Override
                    public void run() {
                        AdUtil.initAdRes(adProxy);
                        // launchIntent is read here off the main thread. The extras are read again
                        // later on the handler thread, so extras added in between, such as a
                        // search or placement tag, still reach the bookshelf.
                        final Uri uri = (launchIntent != null) ? launchIntent.getData() : null;
                        final String action = (launchIntent != null) ? launchIntent.getAction() : null;
                        final Intent shelfIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
                        // A data URI takes priority. A vendor push action without data is turned
                        // into a djthreepush URI, and unknown actions get no data. The update
                        // check runs when there is no data and the launch is not a vendor push.
                        if (uri != null) {
                            shelfIntent.setData(uri);
                        } else if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case "com.torbedor.iReader.dj.push.huawei":
                                    shelfIntent.setData(Uri.parse("djthreepush://huawei"));
                                    break;
                                case "com.torbedor.iReader.dj.push.oppo":
                                    shelfIntent.setData(Uri.parse("djthreepush://oppo"));
                                    break;
                                case "com.torbedor.iReader.dj.push.xiaomi":
                                    shelfIntent.setData(Uri.parse("djthreepush://xiaomi"));
                                    break;
                                case "com.torbedor.iReader.dj.push.vivo":
                                    shelfIntent.setData(Uri.parse("djthreepush://vivo"));
                                    break;
                                default:
                                    SoftUpdateManager.checkUpdateOnLaunch();
                                    break;
                            }
                        } else {
                            // 不是第三方推送启动时检查升级
                            SoftUpdateManager.checkUpdateOnLaunch();
                        }
                        if (action != null) {
                            shelfIntent.setAction(action);
                        }
                        // CLEAR_TOP together with SINGLE_TOP lets an existing bookshelf in the
                        // task receive this intent through onNewIntent instead of being recreated.
                        shelfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                .FLAG_ACTIVITY_SINGLE_TOP);
                        // Extras are copied and the intent is swapped on the handler thread, which
                        // also changes the task bits and extras. The init thread waits for the swap.
                        final Bundle[] argsHolder = new Bundle[1];
                        final Intent[] reportHolder = new Intent[1];
                        final CountDownLatch swapped = new CountDownLatch(1);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bundle latest = (launchIntent != null) ? launchIntent.getExtras() : null;
                                if (latest != null) {
                                    shelfIntent.putExtras(latest);
                                }
                                argsHolder[0] = latest;
                                // The report uses a copy made at swap time, so extras put on
                                // launchIntent afterwards do not change the cold-start report.
                                reportHolder[0] = new Intent(shelfIntent);
                                launchIntent = shelfIntent;
                                // FLAG_INIT_APP is set on the main thread in the same runnable as
                                // the swap, so MSG_STEP can never see the bit while the old intent
                                // is still in place.
                                finishedTaskFlags |= FLAG_INIT_APP;
                                sendStepMessage(STEP_FINISH_INIT_APP);
                                swapped.countDown();
                            }
                        });
                        // An interrupt ends the wait early and restores the interrupt status.
                        // argsHolder may then still be null, in which case no notification is
                        // cancelled.
                        try {
                            swapped.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        final Bundle args = argsHolder[0];
                        // Only the first init after process start reports the launch and clears
                        // the cold-start flag, so later launches in the same process skip this
                        // block.
                        if (IreaderApplication.isColdStart) {
                            //上报App启动事件
                            WelcomeActivity.this.reportAppStart(reportHolder[0], postfix);
                            //冷启动结束
                            IreaderApplication.isColdStart = false;
                            PluginRely.setTimeSelectIndex(0);
                            if (!AppConfig.fromRta) {
                                Proxy proxy = ProxyFactory.createProxy(CommonProxy.class);
                                if (proxy != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("transact_command", "cmdOnAppColdLaunch");
                                    bundle.putBoolean("isAllowNetConnect", PrivacyHelper.isNetAllowed());
                                    proxy.transact(bundle, null);
                                }
                            }
                        }
                        // 降低后台线程优先级
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                        Thread.yield();

                        // The notification id is the pushId extra parsed as an int. Any other value
                        // is skipped.
                        if (args != null && args.containsKey("pushId")) {
                            // Example: a pushId of "42" cancels notification 42. A missing or
                            // non-numeric id throws NumberFormatException, which is only logged.
                            try {
                                int id = Integer.parseInt(args.getString("pushId"));
                                NotificationManager manager = (NotificationManager) WelcomeActivity.this.getSystemService(NOTIFICATION_SERVICE);
                                manager.cancel(id);
                            } catch (NumberFormatException e) {
                                LOG.e(e);
                            }
                        }
                        // These calls run at the lowest priority, possibly after the jump has
                        // already happened, so none of them holds up the bookshelf.
                        APP.initOnThread();
                        checkBookAndDeleteRecord();
                        ApkDownloadManager.cleanup();
                        ApkDownloadManager.resumePending();
                        CloudSyncHelper.init(!Account.getInstance().isLoginSuccess());
                        APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
                    }
                }, "com/vellelor/iReader/ui/activity/WelcomeActivity");
                initThread.start();
            } else if (initThread.getState() == Thread.State.TERMINATED) {
                initThread.start();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        APP.loadADTime = System.currentTimeMillis();
        // A missing view or a refused load marks the splash finished and posts a step, so launch
        // does not wait for an ad that will not come. A load that starts leaves FLAG_SPLASH to
        // MSG_STEP_SPLASH, launchSearch or the placement message.
        if (adView != null ? !adView.loadAd() : true) {
            finishedTaskFlags |= FLAG_SPLASH;
            sendStepMessage(STEP_SPLASH_FAIL);
        }
        if (!(adView instanceof WelcomeAdEmpty)) {
            Bundle reportBundle = new Bundle();
            reportBundle.putString("transact_command", "command_report_enable_splash");
            reportBundle.putString("param_report_enable_splash_error_code", "10200");
            reportBundle.putString("params_splash_start_type", getStartSourceDesc(launchIntent));
            if (adView != null) {
                adView.transact(reportBundle, null);
            }
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑加载码： " + "10000");
    }

    /**
     * Handles agreement in the first dialog, and a dialog that failed to show. It saves the
     * answer, starts push registration, behavior collection and ad privacy setup, and marks
     * FLAG_PRIVACY finished. It then calls preInit, which now goes on to runAppInit.
     */
    private void agreePrivacy(String pointName) {
        recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", pointName);
        PrivacyHelper.saveAgreement();
        PushManager.getInstance().register(APP.getAppContext());
        BehaviorCollector.init(IreaderApplication.getInstance());
        AdPrivacyHelper.init(APP.getAppContext());
        finishedTaskFlags |= FLAG_PRIVACY;
        onPrivacyAnswered(true);
        preInit();
    }


    //检查是否需要收集用户信息
    private void checkCollectUserInfo() {
        if ((pendingTaskFlags & FLAG_COLLECT) != FLAG_COLLECT) {
            logInfo("checkNeedCollectUserInfo 不支持新用户采集直接返回");
            return;
        }
        // 前序任务是否尚未全部完成
        boolean waitForPreTask = !((preTaskFlags & PRE_FLAG_COLLECT) == PRE_FLAG_COLLECT
                && (preTaskFlags & PRE_FLAG_DEVICE) == PRE_FLAG_DEVICE
                && (preTaskFlags & PRE_FLAG_AD) == PRE_FLAG_AD);
        // 是否已经展示过收集页面
        boolean hasShownCollect = SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false);
        // 此流程是否已经结束
        boolean hasFinish = (finishedTaskFlags & FLAG_COLLECT) == FLAG_COLLECT;
        String filter = "waitForPreTask:" + preTaskFlags + ", hasShownCollect:" + hasShownCollect + ", hasFinish:" + hasFinish;
        logInfo("checkNeedCollectUserInfo filter:" + filter);
        AbsTechTrace trace = new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "start collect check", filter,
                String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
        trace.report(false);
        // 所有前序任务执行完成，并且此流程没执行过，则开始收集用户信息
        if (!waitForPreTask && !hasShownCollect && !hasFinish) {
            mHandler.removeMessages(MSG_COLLECT_INFO_OVERTIME);
            trace = new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "start collect", ABTestUtil.isCollectUserInfoEnabled() ? "start" : "ignore", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            trace.report(false);
            // FLAG_COLLECT is marked finished before the collection screen starts, so a later
            // check cannot start it a second time. When the AB test turns collection off, a step
            // check lets launch continue.
            if (ABTestUtil.isCollectUserInfoEnabled()) {
                finishedTaskFlags |= FLAG_COLLECT;
                CollectUserInfoActivity.start(this, launchIntent);
            } else {
                finishedTaskFlags |= FLAG_COLLECT;
                sendStepMessage(STEP_COLLECT_USER_INFO);
            }

        }

    }

    /**
     * Needs API 25, where launcher shortcuts are available. If the AB setting asks for it, the
     * uninstall shortcut is added when absent; otherwise it is removed by the id shortcut_id_5
     * when present. MSG_RESULT_READY_OS_VERSION triggers this.
     */
    private void updateShortcut() {
        LOG.D("ShortcutManager", "ABTestUtil.needShortcutUninstall():" + ABTestUtil.needShortcutUninstall());
        if (Build.VERSION.SDK_INT >= 25) {
            if (ABTestUtil.needShortcutUninstall()) {
                ShortcutInfo info = ShortcutHelper.getUninstallShortcut();
                if (!ShortcutHelper.hasShortcut(info.getId())) {
                    LOG.D("ShortcutManager", "添加卸载shortcut");
                    ShortcutHelper.addShortcuts(Collections.singletonList(info));
                }
            } else if (ShortcutHelper.hasShortcut(ShortcutHelper.getUninstallShortcut().getId())) {
                LOG.D("ShortcutManager", "删除卸载shortcut");
                ShortcutHelper.removeShortcuts(Collections.singletonList("shortcut_id_5"));
            }
        }
    }

    /**
     * Runs on the init thread and forwards to the download manager's check.
     */
    protected void checkBookAndDeleteRecord() {
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

    /**
     * 延时加载开屏广告
     */
    private void delayLoadAd() {
        // Any earlier request is removed first, so repeated calls restart the 2 s delay rather
        // than queueing two loads.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_OHAYOO_AD_REQ);
            mHandler.sendEmptyMessageDelayed(MSG_OHAYOO_AD_REQ, 2000L);
            LOG.D("WelcomeActivity_DJ", "[OHAYOO][SDK][INIT] 延时2s加载广告，等待ohayoo sdk广告初始化 ");
        }
    }

    /**
     * Acts only after onStop has set the flag, and clears it so a following onStart does nothing.
     * With no required permission missing, an empty pending set just posts a step check, while any
     * pending task re-enters preInit.
     */
    private void checkRestartState() {
        if (isWaitingRestart) {
            isWaitingRestart = false;

            String[] permissions = PermissionChecker.checkPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
            if (permissions == null || permissions.length == 0) {
                if (pendingTaskFlags == 0) {
                    sendStepMessage(STEP_START_RESTART);
                } else {
                    preInit();
                }
            }
        }
    }

    /**
     * Old values that are null or empty are left out of the event. Any JSON or tracking failure is
     * ignored.
     */
    private void reportBetaUpgrade(String oldChannelId, String oldVersion) {
        try {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(oldChannelId)) {
                data.put("old_channel_id", oldChannelId);
            }
            if (!TextUtils.isEmpty(oldVersion)) {
                data.put("old_app_version", oldVersion);
            }
            data.put("channel_id", Device.channelId);
            AdStatistics.track("task_betaupgrade", data);
        } catch (Exception e) {
        }
    }

    /**
     * Before the base context is attached, its outer context and resources are pointed at this
     * activity and the application's Resources, and the same Resources is cached for getTheme.
     */
    @Override
    protected void attachBaseContext(Context context) {
        Util.setField(context, "mOuterContext", this);
        Util.setFieldAllClass(context, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        cachedResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(context);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Service intents pass through ServiceRedirector before the platform sees them.
        // startService and stopService below do the same.
        return super.bindService(ServiceRedirector.redirect(this, intent), connection, flags);
    }

    /**
     * The check covers both the down and the up event of Back, so neither reaches the activity.
     * Any other key dispatches normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the application instance itself rather than whatever the base context would
        // return.
        return IreaderApplication.getInstance();
    }

    /**
     * Always returns the application's ClassLoader. If the base context's mClassLoader field
     * exists and holds a different non-null loader, it is overwritten with the application's
     * loader. Any reflection failure is ignored.
     */
    @Override
    public ClassLoader getClassLoader() {
        // 保证base context使用Application的ClassLoader
        if (!isClassLoaderFieldResolved) {
            classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            isClassLoaderFieldResolved = true;
        }
        Field field = classLoaderField;
        if (field != null) {
            try {
                Object loader = field.get(getBaseContext());
                if (loader != null && loader != IreaderApplication.getInstance().getClassLoader()) {
                    classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                }
            } catch (Throwable e) {
            }
        }
        return IreaderApplication.getInstance().getClassLoader();
    }

    /**
     * Always returns the application Resources. When the inherited ones differ, the mResources
     * fields of the base context and of this activity are overwritten so later lookups agree.
     */
    @Override
    public Resources getResources() {
        Resources resources = IreaderApplication.getInstance().getResources();
        if (super.getResources() != resources) {
            Util.setFieldAllClass(getBaseContext(), "mResources", resources);
            Util.setFieldAllClass(this, "mResources", resources);
        }
        if (getClassLoader().getClass() == PluginClassLoader.class) {
            resources.getClass();
        }
        return resources;
    }

    /**
     * The layout inflater has its mContext field set to this activity through reflection before it
     * is returned. Every other service name goes straight to the platform.
     */
    @Override
    public Object getSystemService(String name) {
        if ("layout_inflater".equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            Util.setField(inflater, "mContext", this);
            return inflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Synchronized so concurrent callers do not patch the fields at the same time. When the
     * application Resources differ from the cached ones, the resource fields are replaced and both
     * mTheme fields are nulled, so super.getTheme builds a new theme on the new resources.
     */
    @Override
    public Resources.Theme getTheme() {
        synchronized (this) {
            Resources resources = IreaderApplication.getInstance().getResources();
            if (resources != null && cachedResources != resources) {
                cachedResources = resources;
                Util.setFieldAllClass(getBaseContext(), "mResources", resources);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", resources);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    /**
     * Screen name and title both come from the same string resource. Any failure returns null
     * instead of throwing.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("$screen_name", getString(com.dj.sevenRead.R.string.activity_launcher_page));
            eventObject.put("$title", getString(com.dj.sevenRead.R.string.activity_launcher_page));
            return eventObject;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    /**
     * 上报冷启动来源
     */
    public void reportColdStart(final Intent intent) {
        // Classification runs on a pool thread with the intent captured at call time: push first,
        // then deep link, otherwise other.
        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                if (isPushIntent(intent)) {
                    AdTrackHelper.reportLaunch("cold", "push");
                } else if (isSchemeIntent(intent)) {
                    AdTrackHelper.reportLaunch("cold", "link");
                } else {
                    AdTrackHelper.reportLaunch("cold", "other");
                }
            }
        });
    }

    /**
     * Starting preInit here means the privacy dialog, or runAppInit, runs after the window is
     * attached. The time preInit takes is printed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventTracker.getInstance().record("WEL_ATTACH_WINDOW");
        long start = SystemClock.elapsedRealtime();
        preInit();
        long end = SystemClock.elapsedRealtime();
        System.out.println("PerfLOG attachedToWindow:" + (end - start));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        LOG.APM_I(LOG.APM_SCREEN_TAG, " onCreate ");
        // A push tap while the app is already started and in the foreground records only a click
        // event and finishes, so the whole launch sequence is skipped.
        if (APP.sIsFontground && IreaderApplication.isAppStarted && isOpenedByPush()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String pushId = extras.getString("pushId");
                String pushType = extras.getString("pushType");
                String pushTitle = extras.getString("pushTitle");
                String pushContent = extras.getString("pushContent");
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "click");
                map.put("push_type", pushType);
                map.put("push_id", pushId);
                map.put("title", pushTitle);
                map.put("subtitle", pushContent);
                BEvent.pushEvent(map);
            }
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because isAppOnForeground and isOpenAppPush");
            finish();
            ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onCreate", false);
            return;
        }
        if (needFinishOnCreate()) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because needFinishOnCreate");
            finish();
            ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onCreate", false);
            return;
        }
        mActivity = this;
        LaunchTimer.start();
        ShowAdActivity.coldStartTime = System.currentTimeMillis();
        setCurrentActivity();
        launchIntent = getIntent();
        // An empty stored version marks a new install, and the flag is mirrored into APP for code
        // elsewhere.
        lastVersion = SPHelper.getInstance().getString("iReader_version", "");
        isNewUserFirstLaunch = TextUtils.isEmpty(lastVersion);
        APP.isNewUserFirstLaunch = isNewUserFirstLaunch;
        checkRtaFrom();
        // Only existing users outside RTA get the ad plugin, an ad proxy and a splash container. A
        // missing proxy or a view that is not a View is replaced by WelcomeAdEmpty, so
        // setContentView below receives a View.
        if (!isNewUserFirstLaunch && !AppConfig.fromRta) {
            APP.isInitADSDK = true;
            PluginManager.installAdPlugin("[冷]");
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            LOG.APM_I(LOG.APM_SCREEN_TAG, " mAdProxy " + (adProxy != null ? adProxy.getModuleId() : "NULL"));
            if (adProxy != null) {
                adView = adProxy.getAdView(this, mHandler, "SCREEN");
            }
            if (!(adView instanceof View)) {
                adView = new WelcomeAdEmpty(this, mHandler);
            }
        }
        logInfo("fromRTA:" + AppConfig.fromRta + ", isNewUserFirstLaunch:" + isNewUserFirstLaunch + ", 是否已经展示过："
                + SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false));
        // Collection is planned only for a new install outside RTA that has not shown it before.
        // PRE_FLAG_COLLECT is set at once; the device and ad prerequisites arrive later by
        // message.
        if (!AppConfig.fromRta && isNewUserFirstLaunch && !SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false)) {
            pendingTaskFlags |= FLAG_COLLECT;
            preTaskFlags |= PRE_FLAG_COLLECT;
            new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "ready to collect", "",
                    String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0).report(false);
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, " 容器类型 " + (adView instanceof WelcomeAdEmpty ? " 普通容器 " : " 广告容器 "));
        hideSoftKeyboard();
        // New installs and RTA launches get no content view at this point.
        if (!isNewUserFirstLaunch && !AppConfig.fromRta) {
            adView.startNightAnim();
            setContentView((View) adView);
        }
        isWaitingRestart = false;
        // The first-launch time is written on a pool thread, and only when none is stored yet.
        if (isNewUserFirstLaunch && SPHelper.getInstance().getLong(ContinueReadManager.KEY_FIRST_LAUNCH_TIME, 0L) == 0L) {
            ThreadPoolHelper2.execute(new Runnable() {
                @Override
                public void run() {
                    SPHelper.getInstance().setLong(ContinueReadManager.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
                }
            });
        }
        if (TextUtils.isEmpty(lastVersion)) {
            BookshelfLaunchHelper.prepareForNewUser();
            ThreadPoolHelper2.execute(new Runnable() {
                @Override
                public void run() {
                    reportSplashExpose();
                }
            });
        } else {
            BookshelfLaunchHelper.prepareForOldUser();
            reportSplashExpose();
        }
        // Required on every launch that gets this far, so no jump happens before the init thread
        // has swapped in the bookshelf intent.
        pendingTaskFlags |= FLAG_INIT_APP;
        LifecycleHelper.attach(this, true);
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        ShortcutHelper.refreshShortcuts();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onCreate", false);
    }

    @Override
    protected void onRestart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onRestart", true);
        super.onRestart();
        setCurrentActivity();
        hideSoftKeyboard();
        // onRestart runs before onStart, so this call consumes the restart flag and the check in
        // onStart finds it already cleared.
        checkRestartState();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onRestart", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onResume", true);
        super.onResume();
        setCurrentActivity();

        isActivityPaused = false;
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        // A step check on every resume lets a jump that was held back while the screen was paused
        // go ahead.
        sendStepMessage(STEP_RESUME);
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onResume", false);
    }

    @Override
    public void onNightChanged() {
        // The field is read once into a local, so the null check and the call both use the same
        // view.
        IAdView temp = adView;
        if (temp != null) {
            temp.startNightAnim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While this is true, MSG_STEP does nothing; onResume clears it again.
        isActivityPaused = true;
        //设置获取到的状态栏和footer菜单的高度值
        updateMenuBarHeights();
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        }
    }

    /**
     * Static nested handler that reaches the activity only through a weak reference. A handler
     * queue that outlives the activity therefore does not keep it in memory.
     */
    public static class ActivityHandler extends Handler {

        private final WeakReference<WelcomeActivity> activityRef;

        public ActivityHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "handleMessage:" + msg.what);
            }
            WelcomeActivity activity = activityRef.get();
            // If the activity has been collected, a pending step still opens the bookshelf through
            // startBookShelf so the launch is not lost. Every other message is dropped.
            if (activity == null) {
                if (msg.what == MSG_STEP) {
                    WelcomeActivity.startBookShelf();
                }
                return;
            }
            activity.handleStepMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread for every launch message. MSG_STEP is the only case that leaves
     * this screen; the other cases update flags or state and many of them end by posting a fresh
     * step.
     */
    protected void handleStepMessage(Message msg) {
        switch (msg.what) {
            case MSG_STEP:
                //未准备就绪时，等待开屏广告、初始化等任务完成再跳转页面
                if (!isRequiredTasksFinished()) {
                    return;
                }
                // When launch is paused the step is dropped. The jump only happens on a later
                // posted step.
                if (AppConfig.pauseLaunch) {
                    return;
                }
                if (isActivityPaused) return;
                // When this screen is not the task root and the current intent carries no data, it
                // just finishes, leaving the rest of the task as it is.
                if (!isTaskRoot() && launchIntent != null && launchIntent.getData() == null) {
                    finish();
                    return;
                }
                if (launchIntent != null) {
                    // A second open in the same instance is still performed, but is also tracked
                    // together with the intent URI.
                    if (hasOpenedBookshelf) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("event", "启动时重复打开ActivityBookShelf");
                            data.put("intent", launchIntent.toURI());
                        } catch (Exception e) {
                        }
                        MineRely.sensorsTrack("android_event", data);
                    }
                    hasOpenedBookshelf = true;
                    WelfareTabHelper.openShelfWithIntent(WelcomeActivity.this, launchIntent);
                    // 不需要动画
                    overridePendingTransition(0, 0);
                } else {
                    // Without a launch intent, a plain bookshelf intent with the fromActivityWeb
                    // extra is started, and a slide animation is used instead of no animation.
                    hasOpenedBookshelf = true;
                    Intent intent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
                    intent.putExtra("fromActivityWeb", true);
                    startActivity(intent);
                    Util.overridePendingTransition(WelcomeActivity.this, com.dj.sevenRead.R.anim.push_right_in,
                            com.dj.sevenRead.R.anim.push_right_out);
                }
                finish();
                break;
            case MSG_STEP_SPLASH:
                // The ad view's end-of-splash message marks the splash finished and re-checks
                // launch.
                finishedTaskFlags |= FLAG_SPLASH;
                sendStepMessage(STEP_SPLASH);
                break;
            case MSG_TOAST:
                ToastHelper.show((String) msg.obj);
                break;
            case MSG_RESULT_READY_ADID:
                // The ad id and OS version results each set one prerequisite and re-check
                // collection, so they can arrive in either order.
                preTaskFlags |= PRE_FLAG_AD;
                checkCollectUserInfo();
                break;
            case MSG_RESULT_READY_OS_VERSION:
                preTaskFlags |= PRE_FLAG_DEVICE;
                checkCollectUserInfo();
                updateShortcut();
                break;
            case MSG_COLLECT_INFO_OVERTIME:
                logInfo("接收到用户采集超时，终止信息采集检测");
                // 采集超时，终止采集
                finishedTaskFlags |= FLAG_COLLECT;
                sendStepMessage(STEP_COLLECT_INFO_OVERTIME);
                new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "stop collect by overtime", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0).report(false);
                break;
            case MSG_TOU_FANG_HUI_TIE:
                // A placement result ends pending collection. When a placement book exists and the
                // bookshelf is already open, it redirects at once. Otherwise it marks the splash
                // finished, tags the launch intent with TOUFANG_WELCOME and posts a step. Without
                // a book, it only posts a step.
                WelfareAbUtil.state.setReturnFlag(true);
                logInfo("热云返回了投放");
                if (((pendingTaskFlags & FLAG_COLLECT) == FLAG_COLLECT)) {
                    finishedTaskFlags |= FLAG_COLLECT;
                    new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "stop collect by reyun toufang", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0).report(false);
                }
                if (ToufangHelper.hasToufangBook()) {
                    // 已打开书架时直接跳转，否则带上投放标记进入书架
                    if (hasOpenedBookshelf) {
                        AdStatistics.reportToufang(1, 4, "sucess", "", ToufangHelper.toufangId + "", 1);
                        ToufangHelper.redirectToBook();
                    } else {
                        finishedTaskFlags |= FLAG_SPLASH;
                        if (launchIntent != null) {
                            launchIntent.putExtra("TOUFANG_WELCOME", true);
                        }
                        sendStepMessage(STEP_TOUFANG_BOOK);
                    }
                } else {
                    sendStepMessage(STEP_REYUN_BOOK);
                }
                break;
            case MSG_ABTEST_FAILED:
                // 异常情况，让后续流程进行
                logInfo("ab接口失败了");
                finishedTaskFlags |= FLAG_COLLECT;
                sendStepMessage(STEP_ABTEST_FAILED_WHEN_COLLECT);
                new TechTraceEvent(STEP_DJ_INIT_COLLECT_USER_INFO, "stop collect by ab failed", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0).report(false);
                break;
            case MSG_OHAYOO_AD_REQ:
                // The delayed splash request scheduled by delayLoadAd arrives here.
                loadOhayooSplash();
                break;

        }
    }


    /**
     * 加载ohayoo开屏广告
     */
    public void loadOhayooSplash() {
        LOG.D(LOG_TAG, "[OHAYOO][SDK][INIT] 开始加载ohayoo 开屏广告... ");

        // A queued request is removed first, so a direct call made before the 2 s timer fires
        // still loads the splash only once.
        if (mHandler.hasMessages(MSG_OHAYOO_AD_REQ)) {
            mHandler.removeMessages(MSG_OHAYOO_AD_REQ);
        }
        loadSplashAd();
    }


    private void clearCurrentActivity() {
        // Clears the app-wide current activity only if it still refers to this screen, so a newer
        // activity is left in place.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ReaderUtil.refreshOnResume();
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onStart", true);
        super.onStart();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " onStart ");
        setCurrentActivity();
        checkRestartState();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as stopped, so the next start re-checks permissions and continues the
        // launch. The cold-start placement event is tracked at most once per process, guarded by
        // APP.hasTFLaunch.
        isWaitingRestart = true;
        if (!APP.hasTFLaunch) {
            APP.hasTFLaunch = true;
            AdStatistics.trackLaunchEvent("task_toufang_cold_start", -2, "", "", "", null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
        // getNavigationBarColor exists from API 21. When focus is gained, the current color is
        // recorded as the default.
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // 通知插件框架即将启动Activity
        Intent broadcast = new Intent();
        // The broadcast carries a copy of the intent's extras and a hasComponent flag telling
        // whether the intent names an explicit component. It is sent before the platform call.
        broadcast.putExtras(intent);
        broadcast.putExtra("hasComponent", intent.getComponent() != null);
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public ComponentName startService(Intent intent) {
        return super.startService(ServiceRedirector.redirect(this, intent));
    }

    @Override
    public boolean stopService(Intent intent) {
        return super.stopService(ServiceRedirector.redirect(this, intent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only references that still point at this instance are cleared, so a newer welcome screen
        // stays registered. The ad view is destroyed and the night observer removed.
        hasOpenedBookshelf = false;
        if (adView != null) {
            adView.onDestroy();
        }
        clearCurrentActivity();
        if (APP.welcomeActivity == this) {
            APP.welcomeActivity = null;
        }
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        Util.fix_mLastSrvView_leaked(this);

        try {
            Class<?> clazz = Class.forName("android.widget.ToastPresenter");
            clazz.newInstance();
            if (clazz != null) {
                Field privateField = clazz.getClass().getDeclaredField("mActivity");
                privateField.setAccessible(true);
                privateField.set(clazz, null);
                privateField.get(clazz);
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
    }

    /**
     * Handler message codes. MSG_STEP is the only code that can open the bookshelf; the others
     * change flags or state first and most of them then post MSG_STEP through sendStepMessage.
     */
    static final int MSG_TOAST = 2;// 显示Toast信息
    static final int MSG_RESULT_READY_OS_VERSION = 210005;
    static final int MSG_RESULT_READY_ADID = 188;
    static final int MSG_COLLECT_INFO_OVERTIME = 26;
    static final int MSG_TOU_FANG_HUI_TIE = 187;//热云传递回来投放
    static final int MSG_ABTEST_FAILED = 210012;
    static final int MSG_OHAYOO_AD_REQ = 189;
    private static final int MSG_STEP = 15;
    private static final int MSG_STEP_SPLASH = 22;

}
