/*
 * Hosts the app's main screen: it builds a root frame layout, mounts a MainTabFragment through the
 * cover fragment manager, and routes launch and new intents to exits, tab switches, web pages,
 * restored books or ads. Startup work runs in onCreate in a fixed order: recover-state handling,
 * initView, version bookkeeping, receivers, insets, permissions and update checks. The select-book
 * flow is driven by handler messages 185 and 186 together with the interceptSelect,
 * selectInProgress and loadingLayout fields. Receivers are registered during creation and
 * unregistered in onDestroy. A static weak reference tracks the newest instance so that an older
 * shelf is finished.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.ActivityHelper;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.BroadcastReceiver.NocketBroadcastReceiver;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BookBehavior;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.Platform.msg.channel.TaskRecordManager;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.adThird.AdTrackHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchReportHelper;
import com.torbedor.iReader.app.StartupTracer;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.WelfareTabHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.bookshelf.manager.ShelfTaskCallback;
import com.torbedor.iReader.bookshelf.manager.SysInitManager;
import com.torbedor.iReader.bookshelf.ui2.BKShelfContainerFragment2;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.download.DownloadCenter;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateTracker;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.ReadPageState;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.service.BackgroundServiceHelper;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.sign.SignDateHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenFlags;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareAbUtil;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.BallLoadingLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;
import com.torbedor.iReader.voice.media.MediaPlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.widge.widget.ReadAppWidget;
import com.torbedor.widge.widget.WidgetUtil;

import audiobook.AudioBookHelper;
import bookopen.BookOpenInterceptor;
import control.TtsFreeDurationManager;
import permission.PermissionChecker;
import app.report.DeviceReporter;
import shelf.ShelfHost;
import systembar.SystemBarHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.json.JSONObject;

/**
 * Acts as the ShelfHost for its fragments: it exposes the cover fragment manager and rootLayout,
 * and it routes handler messages and broadcasts to tab, window and select-book logic.
 */
public class ActivityBookShelf extends ActivityBase implements ShelfHost {
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isStarted = false;
    private MainTabFragment mainTabFragment;
    private View statusBarView;
    private NightAnimateMainTabFrameLayout rootLayout;
    /**
     * The book that openPendingBook will open. It is set through setPendingBook or from
     * WelfareTabHelper.getRecoverBook, and null means there is nothing to open.
     */
    private ShelfItem pendingBook = null;
    /**
     * Keeps the push setup in onPostResume to the first resume of this instance, while the service
     * and sys-init calls beside it run on every resume.
     */
    private boolean pushInitialized = false;
    /**
     * Time of the last back press that showed the exit toast; it is compared with exitInterval in
     * handleBackPress.
     */
    private long lastBackPressTime;
    /**
     * Window in milliseconds within which a second back press exits the app.
     */
    private final long exitInterval = 2000L;

    private long startTime;
    /**
     * True when the select screen was already shown before creation, or once a result for request
     * code 16 comes back.
     */
    private boolean selectResultReceived;
    /**
     * Full-screen white overlay attached to the decor view. It is null whenever hideLoading has
     * removed it.
     */
    private BallLoadingLayout loadingLayout;
    private long loadingStartTime;

    /**
     * Posted 300 ms after message 11001 and cancelled by message 11002, so the guide appears only
     * if the activity is still in front when the delay ends.
     */
    private final Runnable guideVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsOnResume) {//mIsOnResume 是父类变量 如果是false 则说明已切换到后台
                GuideHelper guideHelper = new GuideHelper();
                guideHelper.show(ActivityBookShelf.this, rootLayout, "guide_video_channel");
            }
        }
    };


    /**
     * Called before every activity launch, in onPause, and in onCreate when the activity was
     * opened from ActivityWeb.
     */
    private void convertShelfFromTranslucent() {
        Util.convertActivityFromTranslucent(this);
    }

    /**
     * Same as switchTabWithBundle with isAddReceive set to false.
     */
    public void switchTab(int position, Bundle bundle) {
        switchTabWithBundle(position, bundle, false);
    }

    /**
     * Does nothing when the tab list has no more entries than the default position or when the
     * main tab fragment does not exist yet. The position itself is not range-checked here, unlike
     * in selectTab.
     */
    public void switchTabWithBundle(int position, Bundle bundle, boolean isAddReceive) {
        if (MainTabConfig.getTabs().size() > MainTabConfig.defaultPosition && mainTabFragment != null) {
            mainTabFragment.setPositionFull(position, null, bundle, false, false, isAddReceive);
        }
    }

    public void refreshMainTab() {
        if (mainTabFragment != null) {
            mainTabFragment.refreshCurrentTab();
        }
    }

    /**
     * Returns true when the selection is handled, either because it was already shown or in
     * progress or because SelectBookActivity has just been launched. Returns false when a reading
     * page is open, another activity is current, or the top fragment is not one of the shelf
     * containers. The caller in message 185 hides the loading overlay on false.
     */
    private boolean showSelectDialog(boolean isAuto, int selectFlag) {
        // An earlier selection or one still in flight counts as handled, so the overlay is removed
        // here and no second screen is launched.
        if (PluginRely.hasShowedSelect() || selectInProgress) {
            hideLoading();
            return true;
        }
        if (PluginRely.isReadingPage()) {
            // 判断是否正在阅读
            return false;
        }

        // 只在当前 Activity 可见时才允许弹出
        if (APP.getCurrActivity() != this) {
            return false;
        }

        // 判断当前是否在书架容器页
        BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
        if (topFragment != null && topFragment instanceof MainTabFragment) {
            BaseFragment mainTabTopFragment = ((MainTabFragment) topFragment).getCurrentFragment();
            // Only these two fragments launch the select screen. BKShelfContainerFragment2 instead
            // resets the inlay books and asks the common proxy for them, and it still returns
            // false.
            if (mainTabTopFragment instanceof BKShelfContainerFragment || mainTabTopFragment instanceof BookLibraryFragment) {
                selectDialogShowing = true;
                // Set before launching, so that a second message arriving while the screen is
                // opening takes the early-return path above.
                selectInProgress = true;
                // 弹出
                Intent intent = new Intent(this, SelectBookActivity.class);
                // The auto-select extras and the flag are added only for automatic requests.
                // Manual requests launch with no extras.
                if (isAuto) {
                    intent.putExtra("select_sex_from", "auto_select_sex");
                    intent.putExtra("selectFlag", selectFlag);
                }
                LOG.I("common_reyun", "弹窗选男女界面,是否是自动:" + isAuto);
                // Forwards the data URI that started the shelf. onNewIntent calls setIntent, so
                // this is the latest intent.
                intent.setData(getIntent().getData());
                // Request code 16 is the one that onActivityResult checks to set
                // selectResultReceived.
                startActivityForResult(intent, 16);
                Util.overridePendingTransition(this, 0, 0);
                GuideConfig.markSelectShown();
                return true;
            } else if (mainTabTopFragment instanceof BKShelfContainerFragment2) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_common_reyun", "不再加载内置书，主动触发一次热云接口");
                }
                ActivityHelper.resetInlayBooks();
                // 主动请求热云的内置书接口
                CommonProxy proxy = ProxyFactory.createProxy(CommonProxy.class);
                // When no proxy is available, no request is sent.
                if (proxy != null) {
                    Bundle param = new Bundle();
                    param.putString("transact_command", "request_reyun_inlaybooks_scene");
                    proxy.transact(param, null);
                }
            }
        }
        return false;
    }

    public void setPendingBook(ShelfItem book) {
        pendingBook = book;
    }

    /**
     * The checks run in this order: no pending book, an audio download still running for the book,
     * then an interceptor that may take over the open. Only after all three pass are the
     * read-source fields set and the book routed by category and type.
     */
    public void openPendingBook(boolean isMultiController) {
        if (pendingBook == null) {
            return;
        }
        if (AudioBookHelper.checkDownloading(pendingBook.bookId)) {
            return;
        }
        if (BookOpenInterceptor.intercept(this, pendingBook.bookId, pendingBook.filePath, pendingBook.type, CartoonHelper.isCartoon(pendingBook.category))) {
            return;
        } else {
            APP.mCurOpenReadFrom = "打开app直接进入";
            APP.mCurOpenReadBillboard = null;
        }
        // Example: with isMultiController true and no multi-window mode, the request code is 4.
        // Multi-window mode, or a false flag, gives 6.
        boolean isMultiInstanceFlag = isMultiController && !APP.isInMultiWindowMode;
        int requestCode = isMultiInstanceFlag ? 4 : 6;
        // Cartoon categories leave before the type switch. The stored read position is parsed into
        // two ints that are passed as the open position.
        if (CartoonHelper.isCartoon(pendingBook.category)) {
            int pos[] = CartoonHelper.parseReadPosition(pendingBook.readPosition);
            CartoonHelper.openCartoon(pendingBook.bookId, pos[0], pos[1], requestCode);
            Util.overridePendingTransition(this, 0, 0);
            return;
        }

        // Analytics parameters. Only the branches that put a "tg" key fill this map, and that
        // decides below whether an event is sent.
        ArrayMap<String, String> map = new ArrayMap<>();
        Intent intent = null;
        boolean isPlayer = false;
        switch (pendingBook.type) {
            case 4: {
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                map.put("tg", "htm");
                break;
            }
            // Types 26 and 27 both build a ClubPlayerActivity intent. That intent is only used as
            // an extras carrier, because the launch step below opens a plugin fragment instead.
            // Only 26 counts as a player for the event name.
            case 26:
            case 27: {
                isPlayer = pendingBook.type == 26;
                intent = new Intent(this, ClubPlayerActivity.class);
                intent.putExtra("reqType", pendingBook.type);
                intent.putExtra("albumId", pendingBook.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            }
            case 3: {
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                map.put("tg", "chm");
                break;
            }
            // The class is loaded by name after the diff plugin loads. Any failure is reported as
            // a custom crash and the method returns without opening anything.
            case 12: {
                map.put("tg", "pdf");
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> newActivity = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(this, newActivity);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    return;
                }
                break;
            }
            case 14:
            case 15:
            case 16:
            case 18:
            case 17:
            case 19:
            case 20:
            case 21:
            // These types go straight to OfficeOpener and return, so no analytics event is sent
            // and no intent is built.
            case 22: {
                //office类文件与pdf和html格式不同
                OfficeOpener.open(pendingBook.filePath, pendingBook.source);
                return;
            }
            default: {
                if (pendingBook != null) {
                    // Opening in the TXT browser turns off the page-open ad first.
                    AdHelper.setShowPageOpenAd(false);
                }
                intent = new Intent(this, Activity_BookBrowser_TXT.class);
            }
        }

        // Types 4, 3 and 12 send a "bk" event and type 26 sends "openTing". Type 27 and the
        // default TXT path send nothing because the map stays empty.
        if (map.size() > 0 || isPlayer) {
            // For resType 1 the resource id is reported as the book id; every other resType
            // reports the book id itself.
            if (pendingBook.resType == 1) {
                map.put("bid", pendingBook.resId + "");
            } else {
                map.put("bid", pendingBook.bookId + "");
            }
            map.put("src", pendingBook.source + "");
            map.put("bookname", pendingBook.bookName);
            BEvent.event(isPlayer ? "openTing" : "bk", map);
        }

        intent.putExtra("FilePath", pendingBook.filePath);
        try {
            if (pendingBook.type == 26 || pendingBook.type == 27) {
                // The intent extras (reqType, albumId, isPlay, plugin_version, FilePath) become
                // the arguments of the plugin fragment.
                Bundle bundle = intent.getExtras();
                DynamicPluginRouter.startFragment(this, DynamicPluginRouter.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", bundle);
            } else {
                if (pendingBook.resType == 0) {
                    // Same-audio info is fetched before launch only for resType 0.
                    PluginRely.fetchSameAudioInfo(String.valueOf(pendingBook.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(this, 0, 0);
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * At most one ad is shown. The screen-pop position is tried first; otherwise the same bundle
     * gets its position_id overwritten and a cold screen type added before the interstitial check.
     */
    private void showColdLaunchAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, bundle)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        } else {
            bundle.putString("position_id", "INTERSTITIAL_SCREEN");
            bundle.putString("screen_type", "SCREEN_TYPE_COLD");
            if (AdUtil.isShowInterstitialAd(adProxy, bundle)) {
                AdUtil.showInterstitialAd(adProxy, "INTERSTITIAL_SCREEN");
            }
        }
    }

    /**
     * Must run after rootLayout exists, because the main tab fragment is started into it. It also
     * registers the push receivers and decides the message-channel flag through checkVersionTask.
     */
    private void initView() {
        LOG.time("ActivityBookshelf initView");
        mainTabFragment = new MainTabFragment();
        getCoverFragmentManager().startFragment(mainTabFragment, rootLayout);

        ShelfModeManager.getInstance().reset();
        ShelfModeManager.getInstance().setMode(ShelfMode.Normal);
        // The run counter moves 0 to 1 and 1 to 2, then stays at 2 or any higher stored value.
        int runTimes = SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0);
        if (runTimes == 1) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
        } else if (runTimes == 0) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);
        }
        checkVersionTask();
        registerPushReceivers();
        // 消息中心未读红点
        MineRely.requestNewMsgNum();
    }

    /**
     * Runs once per creation. It clears task 9 once per app version, then registers a
     * ShelfTaskCallback with "Y" or "N" depending on the version match, login state and stored
     * bits, and commits.
     */
    private void checkVersionTask() {
        if (!SPHelper.getInstance().getString("iReader_version_task_use", "").equals(Device.APP_UPDATE_VERSION)) {
            TaskRecordManager.getInstance().removeTask(String.valueOf(9));
            SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
        }
        // Compares against the version that onCreate writes after initView, so this sees the
        // version stored by the previous launch.
        boolean sameversion = SPHelper.getInstance().getString("iReader_version", "").equals(Device.APP_UPDATE_VERSION);

        int oldUsrAndFirstShow = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        // oldUsr is bit 0 and firstShow is the low two bits. Example: stored 1 gives oldUsr 1 and
        // firstShow 1; stored 3 gives firstShow 3, which takes the early "N" return below.
        int oldUsr = oldUsrAndFirstShow & 1;
        int firstShow = oldUsrAndFirstShow & 3;

        if (firstShow == 3) {
            MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "N");
            MsgChannelManager.getInstance().commit();
            return;
        }

        // On a new version, a logged-in user gets the stored value 1 and "Y". A user who is not
        // logged in gets "N" and the stored value is left unchanged.
        if (!sameversion) {
            if (Account.getInstance().isLoginSuccess()) {
                SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", 1);
                MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "Y");
            } else {
                MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "N");
            }
        } else {
            // On the same version, a stored 0 registers "N". A stored value with bit 0 set
            // registers "Y" only while the "10oduf" task record is empty. A stored 2 matches no
            // branch, so only commit runs.
            if (oldUsrAndFirstShow == 0) {
                MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "N");
            } else if (firstShow == 3) {
                MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "N");
            } else if (oldUsr == 1) {
                String taskIds = TaskRecordManager.getInstance().getTask("10oduf");
                if (!TextUtils.isEmpty(taskIds)) {
                    MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "N");
                } else {
                    MsgChannelManager.getInstance().register(getApplicationContext(), new ShelfTaskCallback(), "Y");
                }
            }
        }
        MsgChannelManager.getInstance().commit();
    }

    /**
     * These receivers are created together with the activity. initView and onCreate register them,
     * and onDestroy unregisters them.
     */
    private BroadcastReceiver nocketReceiver = new NocketBroadcastReceiver();
    private BroadcastReceiver pushReceiver = new PushBroadcastReceiver();
    private BroadcastReceiver homeKeyReceiver = new HomeKeyEventReceiver();

    /**
     * Action names are prefixed with the package name. Failures are printed and swallowed, so the
     * shelf still starts even if registration fails.
     */
    private void registerPushReceivers() {
        try {
            IntentFilter nocketFilter = new IntentFilter();
            nocketFilter.addAction(APP.getPackageName() + "nocket_notify");
            registerReceiver(nocketReceiver, nocketFilter);
            IntentFilter pushFilter = new IntentFilter();
            pushFilter.addAction(APP.getPackageName() + "pull_msgcenter_num");
            registerReceiver(pushReceiver, pushFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws for a receiver that was never registered. This covers the isExit
     * path in onCreate, which returns before initView runs.
     */
    private void unregisterPushReceivers() {
        try {
            unregisterReceiver(nocketReceiver);
            unregisterReceiver(pushReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void registerHomeKeyReceiver() {
        try {
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, such as when the
            // home key is pressed.
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, homeFilter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void unregisterHomeKeyReceiver() {
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private BroadcastReceiver timeTickReceiver;

    /**
     * Maps TIME_SET to the user command and TIME_TICK to the system command. Any other action
     * passes an empty string to AdUtil.onTimeChanged.
     */
    private void registerTimeReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // TIME_TICK:系统每分钟一次
                String systemKTCommand = "android.intent.action.TIME_TICK".equals(action) ?
                        "COMMAND_KT_OCCUR_BY_SYSTEM" : "";

                // 用户设置了手机时间
                AdUtil.onTimeChanged("android.intent.action.TIME_SET".equals(action) ?
                        "COMMAND_KT_OCCUR_BY_USER" : systemKTCommand);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        // 用户设置手机时间
        intentFilter.addAction("android.intent.action.TIME_SET");
        registerReceiver(timeTickReceiver, intentFilter);

    }

    /**
     * The null check and the catch cover onDestroy after an early isExit return in onCreate, when
     * this receiver was never created or registered.
     */
    private void unregisterTimeReceiver() {
        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Raises the cold-launch flag in temp preferences on every creation of the shelf.
     */
    private void markColdLaunch() {
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", "进入书架设置 冷启动标记位 为true");
        }
        SPHelperTemp.getInstance().setBoolean("AD_PATCH_IS_COLD_LAUNCH", true);
    }

    private boolean selectDialogShowing;
    public static final float DEFAULT_SCALE = 0.25f;
    /**
     * Set by the "notoufangbuthasjump" broadcast and consumed by the next message 186, which
     * clears it.
     */
    boolean interceptSelect;
    /**
     * Points at the newest shelf instance. onCreate finishes any older one, and onDestroy clears
     * the reference only if it still points at the instance being destroyed.
     */
    private static WeakReference<ActivityBase> shelfActivityRef;

    public static WeakReference<ActivityBase> getShelfActivityRef() {
        return shelfActivityRef;
    }

    @Override
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public ViewGroup getRootView() {
        return rootLayout;
    }

    /**
     * Downloads are stopped on every back press, even when a cover fragment consumes the press.
     * The shelf's own handling runs only when the fragment manager is absent or declines.
     */
    @Override
    public void onBackPressed() {
        DownloadCenter.getInstance().stopAll();
        if (getCoverFragmentManager() == null || !getCoverFragmentManager().onBackPress()) {
            handleBackPress();
        }
    }

    private void handleBackPress() {
        // From any tab other than the default, back returns to the default tab. needShowRecBook is
        // read before the switch, so it reflects the state before the position changes.
        if (mainTabFragment != null && !MainTabConfig.isDefaultTabSelected()) {
            boolean needShowRecBook = MainTabConfig.needShowRecBook();
            mainTabFragment.setPosition(MainTabConfig.defaultPosition);
            if (needShowRecBook) {
                // 书城弹窗
                RecBookDialogManager.showDefault(this);
            }
            return;
        }

        // Back is ignored while the welcome activity is still referenced.
        if (APP.welcomeActivity != null) {
            return;
        }

        // If the install dialog is shown, both of its buttons exit the app through the callback,
        // and the double-press logic below is skipped.
        Bundle bundle = AdUtil.showOpenOrInstallDialog(new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... args) {
                if (bundle != null) {
                    String clickResult = bundle.getString("install_dialog_button_result");
                    LOG.I("InstallDialog", "clickResult=" + clickResult);
                    if ("ok".equals(clickResult)) {
                        // 退出App
                        exitApp();
                    } else if ("cancle".equals(clickResult)) {
                        exitApp();
                    }
                }
            }
        });

        boolean showInstallDialog = bundle == null ? false : bundle.getBoolean("is_show_install_dialog");
        if (!showInstallDialog) {
            // Example: a press at t=0 shows the toast and records the time. A press at t=1500 is
            // within 2000 ms and exits; a press at t=2500 shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - lastBackPressTime) < exitInterval) {
                // Under this AB variant the task is only moved to the back, so the process keeps
                // running instead of exiting.
                if (ABTestUtil.isContinueReadBt1()) {
                    moveTaskToBack(true);
                } else {
                    exitApp();
                }
            } else {
                ToastHelper.showToast("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 结束应用
     */
    private void exitApp() {
        // Exit tracking is sent before APP.onAppExit. The book-city window callbacks are cleared
        // afterwards so they drop their references.
        AdStatistics.trackLaunchSimple("task_toufang_exit", null);
        trackAppEnd();
        APP.onAppExit();
        BookCityWindowManager.getInstance().setShowCallback(null);
        BookCityWindowManager.getInstance().setCloseCallback(null);
    }

    private void addStatusBarView() {
        // The placeholder is sized to the status bar height and appended to rootLayout after
        // initView has started the main tab fragment.
        if (isTransparentStatusBarAble()) {
            statusBarView = new TextView(this);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight()));
            updateStatusBarColor(MainTabConfig.currentPosition);
            rootLayout.addView(statusBarView);
        }
    }

    /**
     * Called with the current tab position from addStatusBarView and from onThemeChanged.
     */
    public void updateStatusBarColor(int position) {
        if (statusBarView == null) {
        }
    }

    private void reportLaunchTime() {
        // The timestamp is taken on the calling thread, so time spent waiting in the pool queue
        // does not inflate the measurement.
        final long time = System.currentTimeMillis();
        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                // When a privacy dialog was shown, the timings include user wait, so all three are
                // discarded without a report.
                if (APP.alertPrivacyDialogTime > 0) {
                    APP.alertPrivacyDialogTime = 0;
                    APP.attachApplicationTime = 0;
                    APP.loadADTime = 0;
                    return;
                }
                if (APP.attachApplicationTime > 0) {
                    long launchToMain = 0;

                    long launchToAd = 0;
                    long adToMain = 0;

                    // Example: attach 1000, ad 1800, now 3000 gives launch_to_ad 800, ad_to_main
                    // 1200 and launch_to_main 2000. Without an ad time, both ad fields stay 0.
                    if (APP.loadADTime > 0) {
                        launchToAd = APP.loadADTime - APP.attachApplicationTime;
                        adToMain = time - APP.loadADTime;
                    }
                    launchToMain = time - APP.attachApplicationTime;

                    try {
                        JSONObject jsonObject = new JSONObject();
                        String pageName = "主界面";
                        jsonObject.put("page", pageName);
                        jsonObject.put("block", "page");
                        jsonObject.put("position", "主界面");
                        jsonObject.put("launch_to_main", launchToMain);
                        jsonObject.put("launch_to_ad", launchToAd);
                        jsonObject.put("ad_to_main", adToMain);
                        MineRely.sensorsTrack("enter_Page", jsonObject);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    // Zeroing the timestamps makes later focus changes, which also call this
                    // method, report nothing.
                    APP.attachApplicationTime = 0;
                    APP.loadADTime = 0;
                }
            }
        });
    }

    /**
     * Reports the end event with the name of the current tab. JSON errors are only printed.
     */
    public void trackAppEnd() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", MainTabConfig.getCurrentTabName());
            MineRely.sensorsTrack("task_app_end", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", true);
        LOG.E("LOG", "onActivityCreate " + this);
        LOG.time("ActivityBookshelf onCreate");
        super.onCreate(savedInstanceState);
        // The teenager-mode check runs right after super.onCreate, before any shelf setup.
        ActivityTeenagers.checkTeenagerMode(this);
        if (getIntent().getBooleanExtra("fromActivityWeb", false)) {
            convertShelfFromTranslucent();
        }
        isStarted = true;
        markColdLaunch();
        // 保存播放器之前播放状态 用于书架来电话恢复
        AudioRecoverUtils.setBeforePauseState(false);

        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        // The root layout is built in code and becomes the content view; the fragments and the
        // status bar placeholder are added into it later.
        rootLayout = new NightAnimateMainTabFrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");
        setContentView(rootLayout);

        LOG.time("ActivityBookshelf setContentView");
        // 主界面就绪后关闭欢迎页
        rootLayout.setOnLayoutReadyListener(new NightAnimateMainTabFrameLayout.OnLayoutReadyListener() {

            @Override
            public void onReady() {
                // The welcome activity is closed one second after the layout reports ready, not
                // immediately.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWelcomeActivity();
                    }
                }, 1 * 1000L);
            }
        });

        APP.isStartBookShelf = true;
        final Intent intent = getIntent();
        BEvent.event("open", Account.getInstance().getUrlParam() + "&" + Device.getUrlParam());

        if (intent != null && intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            // On the exit path the activity finishes and the process kill is posted to run after
            // the current message. It returns before receivers, the weak reference or the views
            // are set up, and it closes the trace first so the trace stays paired.
            if (extras.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        APP.killProcessWhenExit(extras.getBoolean("isNeedRestart", false));
                    }
                });
                ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", false);
                return;
            }
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LOG.time("ActivityBookshelf sp_version");
        // New users get a local guidePreference broadcast once the library fetch completes; others
        // fetch without a follow-up.
        if (GuideConfig.isNewUser()) {
            BookLibraryModel.getInstance().fetchThen(null, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.torbedor.iReader.dj.guidePreference");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                }
            });
        } else {
            BookLibraryModel.getInstance().fetch(null);
        }

        // Recover types after selection: 1 shows the cold ad. 2 and 7 show the ad when the saved
        // state is recent. Otherwise 2 reopens the last book and 7 opens the saved dialogue. Any
        // other type shows the ad.
        selectResultReceived = PluginRely.hasShowedSelect();
        if (selectResultReceived) {
            //已经选完男女了，记录一下select_guide偏好设置
            SPHelper.getInstance().setBoolean("has_show_select_guide", true);
            if (WelfareTabHelper.getRecoverType() == 1) {
                showColdLaunchAd();
            } else if (WelfareTabHelper.getRecoverType() == 2) {
                long lastStateTime = SPHelperTemp.getInstance().getLong("state_recover_time", 0);
                LOG.E("ZYStateRecover", "之前记录的时间点：" + lastStateTime + " 现在的时间点：" + System.currentTimeMillis());
                // Example: a state saved 5000 ms ago with an interval of 10000 counts as recent,
                // so the type becomes 1 and the ad shows. Math.abs also treats a saved time in the
                // future by its distance.
                if (Math.abs(System.currentTimeMillis() - lastStateTime) < WelfareTabHelper.getRecoverInterval()) {
                    WelfareTabHelper.setRecoverType(1);
                    showColdLaunchAd();
                } else {
                    pendingBook = WelfareTabHelper.getRecoverBook(this);
                    if (pendingBook != null) {
                        BookBehavior.onOpen(String.valueOf(pendingBook.bookId), pendingBook.bookName);
                        // This may start the reader before initView mounts the main tab fragment,
                        // because the fragment setup comes after this branch.
                        openPendingBook(false);
                    }
                }
            } else if (WelfareTabHelper.getRecoverType() == 7) {
                long lastStateTime = SPHelperTemp.getInstance().getLong("state_recover_time", 0);
                if (Math.abs(System.currentTimeMillis() - lastStateTime) < WelfareTabHelper.getRecoverInterval()) {
                    WelfareTabHelper.setRecoverType(1);
                    showColdLaunchAd();
                } else {
                    long id = WelfareTabHelper.getRecoverDialogueId();
                    if (-1L != id) {
                        Util.openDialogue(this, id, 200);
                    }

                }
            } else {
                showColdLaunchAd();
            }
        } else if (AdSwitchManager.isAdLaunch(intent)) {
            LaunchReportHelper.markPending();
        } else {
            WelfareTabHelper.setRecoverType(1);
        }
        initView();

        addStatusBarView();

        // Written after initView, so checkVersionTask has already compared against the previous
        // version.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        SPHelper.getInstance().setString("dj_version_name", "5.5.3.2");
        SPHelper.getInstance().setString("dj_channel_id", Device.CHANNEL_ID);
        SPHelperTemp.getInstance().setString("sp_key_rec_book_dialog_cold_date", SignDateHelper.getToday());

        // A second shelf instance finishes the older one, so only the newest stays alive.
        if (shelfActivityRef != null && shelfActivityRef.get() != null && shelfActivityRef.get() != this) {
            shelfActivityRef.get().finish();
        }

        shelfActivityRef = new WeakReference<>(this);
        NocketBroadcastReceiver.init();
        registerHomeKeyReceiver();

        ReadTaskManager.getInstance().onShelfCreate();
        registerTimeReceiver();

        LOG.time("ActivityBookshelf onCreate end");

        ActivityWeb.prepare();

        LOG.D("notch", "ActivityBookShelf-->checkIfLeftNotchScreen");
        ScreenFlags.checkIfLeftNotchScreen(getWindow(), rootLayout);

        try {
            // The listener detaches itself after the first insets, so the floating layout is set
            // up once. If setting the listener throws, the navigation bar height is used instead
            // of the bottom inset.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets != null) {
                        ContinueReadManager.initFloatingLayout(insets.getSystemWindowInsetBottom(), Util.getStatusBarHeight());
                    }
                    // 只处理一次
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        } catch (Exception e) {
            ContinueReadManager.initFloatingLayout(DeviceInfor.getNavigationBarHeight(ActivityBookShelf.this, true), Util.getStatusBarHeight());
        }
        // The permission check runs at most once per day of the year. The first run only records
        // the day. Example: stored 45 and today 46 with permissions missing records 46 and checks
        // after one second; today 45 does nothing.
        String[] customPermission = PermissionChecker.filterPermissions(PermissionChecker.CUSTOM_PERMISSIONS);
        if (customPermission != null && customPermission.length > 0) {
            Calendar calendar = Calendar.getInstance();
            int i_day_time = calendar.get(Calendar.DAY_OF_YEAR);
            int alarmPermissionCustomDayTime = SPHelper.getInstance().getInt("custom_permission_day_time", -1);
            if (alarmPermissionCustomDayTime == -1) {
                SPHelper.getInstance().setInt("custom_permission_day_time", i_day_time);
            } else if (alarmPermissionCustomDayTime != i_day_time) {
                if (!PermissionChecker.hasPermissions(this, PermissionChecker.CUSTOM_PERMISSIONS)) {
                    //记录时间
                    SPHelper.getInstance().setInt("custom_permission_day_time", i_day_time);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkNessaryPermisson();
                        }
                    }, 1000);
                }
            }
        }
        AdVideoManager.loadConfig("VIDEOFREE");
        ReadPageState.setFromShelf(true);

        DeviceReporter reporter = new DeviceReporter();
        reporter.upload("time");
        AdTrackHelper.detect(5);

        // 桌面插件更新状态
        try {
            // Reports whether at least one instance of the reading widget is on the home screen.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(APP.getAppContext());
            if (appWidgetManager != null) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(APP.getAppContext(), ReadAppWidget.class));
                WidgetUtil.updateAddWidgetStatus(appWidgetIds != null && appWidgetIds.length > 0);
                WidgetUtil.eventWidgetState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The TTS privilege request and the temporary duration grant wait one second after
        // creation.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TtsFreeDurationManager tm = TtsFreeDurationManager.getInstance();
                tm.requestPrivilegeList();
                tm.giveTempDurationAsync();
            }
        }, 1000L);
        MqttHelper.Companion.init();
        APP.setCurrActivity(this);
        SoftUpdateTracker.init();
        SoftUpdateManager.showDialog(this);
        // An update starts only when one is needed and none is already running.
        if (SoftUpdateTracker.needUpdate() && !SoftUpdateTracker.isUpdating()) {
            SoftUpdateTracker.startUpdate();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", false);
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        // The light-mode update and the shadow redraw follow the base night change; failures in
        // the redraw are ignored.
        SystemBarHelper.updateLightMode(this, true);
        try {
            View view = (View) getNightShadowView();
            if (view != null) {
                view.invalidate();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the overlay left by an in-flight selection once the shelf is hidden.
        if (selectInProgress) {
            hideLoading();
        }
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onStart", false);
    }

    private void showLoading() {
        try {
            // A missing or detached overlay is rebuilt and added to the decor view. The animation
            // starts only when the overlay is attached. Errors are swallowed.
            if (loadingLayout == null || (loadingLayout != null && loadingLayout.getParent() == null)) {
                loadingLayout = null;
                FrameLayout dec = (FrameLayout) getWindow().getDecorView();
                loadingLayout = new BallLoadingLayout(this);
                loadingLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadingLayout.setBackgroundColor(Color.WHITE);
                dec.addView(loadingLayout);
            }

            if (loadingLayout != null && loadingLayout.getParent() != null) {
                loadingLayout.startAnim();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Removes the overlay and drops the reference, so the next showLoading builds a new one.
     */
    private void hideLoading() {
        try {
            if (loadingLayout != null) {
                FrameLayout dec = (FrameLayout) getWindow().getDecorView();
                dec.removeView(loadingLayout);
                loadingLayout = null;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Set when SelectBookActivity is launched. showSelectDialog and onStop read it.
     */
    boolean selectInProgress;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onWindowFocusChanged", true);
        // Runs on every focus change. Only the first one with stored timestamps reports, because
        // the report clears them.
        reportLaunchTime();

        if (mainTabFragment != null) {
            mainTabFragment.setCommunityVisible(hasFocus);
        }

        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onResume", true);
        super.onResume();
        // The flag is set and the listener is told each time the shelf resumes.
        AppConfig.shelfResumed = true;
        if (AppConfig.getResumeListener() != null) {
            AppConfig.getResumeListener().onShelfResume();
        }
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.startService(this);
        }
        // Checked on every resume, so the low-storage dialog reappears until space is freed.
        alertSdcard();
        // Once the selection is done, any leftover loading overlay is removed.
        if (PluginRely.hasShowedSelect()) {
            hideLoading();
        }

        if (mControl != null) {
            // A video recommendation window shown under this id receives the resume as well.
            final AbsWindow webViewWindow = mControl.getWindow(900000015);
            if (webViewWindow instanceof WindowVideoRecBookList) {
                ((WindowVideoRecBookList) webViewWindow).onResume();
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onResume", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs only on a fresh creation, not when state is restored. A data URI, a delivery-launch
        // report and a search launch are handled in that order of priority.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getData() != null) {
                AdSwitchManager.handleIntent(this, getIntent());
            } else if (LaunchReportHelper.needReport() && intent.getBooleanExtra("TOUFANG_WELCOME", false)) {
                AdStatistics.reportToufang(1, 4, "sucess",
                        "", "" + LaunchReportHelper.reportType, 2);
                LaunchReportHelper.clear();
            } else if (intent.getBooleanExtra("launch_search", false)) {
                PluginRely.launchSearchPlugin(this, getIntent().getStringExtra("search_key"), getIntent().getIntExtra("jumpSource", 0));
            }
            // 是否启动过APP
            SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Push setup waits 800 ms after resume and happens once per instance. The background
        // service and sys init are requested on every resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pushInitialized) {
                    PushManager.getInstance().init(ActivityBookShelf.this);
                    PushManager.getInstance().register(ActivityBookShelf.this, Device.CHANNEL_ID);
                    pushInitialized = true;
                }
                BackgroundServiceHelper.getInstance().start(APP.getAppContext());
                SysInitManager.request(URL.URL_SYS_INIT);
            }
        }, 800);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the overlay animation stops but the overlay stays attached.
        convertShelfFromTranslucent();

        if (loadingLayout != null) {
            loadingLayout.stopAnim();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 16 is the select-book launch from showSelectDialog.
        if (requestCode == 16) {
            selectResultReceived = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updated before anything else, so getIntent returns this intent from here on.
        setIntent(intent);
        ActivityTeenagers.checkTeenagerMode(this);
        mHasNewIntent = true;
        if (intent != null && intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            if (extras.getBoolean("isOnline", false)) {
                getCoverFragmentManager().startFragment(WebFragment.newInstance(extras));
            }
            // Unlike onCreate, this path does not return, so the rest of the method still runs
            // after the kill is scheduled.
            if (extras.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit(extras.getBoolean("isNeedRestart", false));
                    }
                });
            }
        }
        SystemBarHelper.updateLightMode(this, true);
        closeWelcomeActivity();
        APP.setCurrActivity(this);
        AdSwitchManager.handleIntent(this, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // -1 means no tab jump. Leaving the shelf container for a tab other than 0 notifies it
            // first. Cover fragments above the main tab are then cleared, the tab is switched with
            // isAddReceive true, and the video recommendation window is dismissed.
            final int position = extras.getInt("navPosition", -1);
            //点击底部tab跳转
            if (position > -1) {
                BaseFragment baseFragment = getCoverFragmentManager().getTopFragment();
                if (baseFragment instanceof MainTabFragment) {
                    BaseFragment mainBaseFragment = ((MainTabFragment) baseFragment).getCurrentFragment();
                    if (position != 0 && mainBaseFragment instanceof BaseBKShelfContainerFragment) {
                        ((BaseBKShelfContainerFragment) mainBaseFragment).onLeaveShelf();
                    }
                }
                getCoverFragmentManager().clearTop();
                switchTabWithBundle(position, extras, true);
                if (mControl != null && mControl.isShowing(900000015))
                    mControl.dissmiss(900000015);
            }
        }
    }

    /** 按键事件分发 * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window control gets the key first, and the activity handles it only when the control
        // declines.
        return (mControl != null && mControl.dispathKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void selectTab(int index) {
        // Out-of-range indexes are ignored. For example, with four tabs an index of 4 does
        // nothing.
        if (index >= 0 && index < MainTabConfig.getTabs().size()) {
            if (mainTabFragment != null) {
                mainTabFragment.setPosition(index);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Both launch paths convert the shelf from translucent before starting the new activity.
        convertShelfFromTranslucent();
        super.startActivity(intent);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        convertShelfFromTranslucent();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isEnableGuesture() {
        // Gesture handling is turned off for the shelf.
        return false;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The second action, including its trailing space, must match the string compared in
        // handlerReceive.
        return ACTION.getIntentFilter("action_select_switch_tab", "action_select_switch_tab_with_bundle ", "notoufangbuthasjump");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            // Both tab actions default to tab 0 when the position extra is missing. The intercept
            // action is checked on its own, after them.
            if ("action_select_switch_tab".equals(intent.getAction())) {
                int index = intent.getIntExtra("tabPosition", 0);
                selectTab(index);
            } else if ("action_select_switch_tab_with_bundle ".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                int index = bundle.getInt("tabPosition", 0);
                switchTab(index, bundle);
            }
            if ("notoufangbuthasjump".equals(intent.getAction())) {
                LOG.I("common_reyun", "收到广播");
                interceptSelect = true;
            }
        }
    }

    /**
     * 处理handleMessage
     */
    @Override
    public boolean handleMessage(Message msg) {
        // true means the message is consumed here. false passes it to the base handler, except for
        // the early returns in cases 185 and 186, which skip it.
        boolean result = true;
        switch (msg.what) {
            case 185: {
                // Clearing both queued messages means only one selection outcome is handled.
                APP.removeMessage(185);
                APP.removeMessage(186);
                int selectFlag = msg.arg1;
                LOG.I("common_reyun", "actBookshelf收到自动选男女" + selectFlag);
                // A non-negative flag means the selection is already made. It marks the selection,
                // may jump to tab 2, reports once, and returns without showing the select screen.
                if (selectFlag >= 0) {
                    WelfareAbUtil.INSTANCE.setSexSelected(true);
                    if (WelfareAbUtil.INSTANCE.needSwitchToWelfare()) {
                        selectTab(2);
                        WelfareAbUtil.INSTANCE.setNeedSwitchToWelfare(false);

                    }
                    if (LaunchReportHelper.needReport()) {
                        AdStatistics.reportToufang(1, 4, "sucess", "",
                                "" + LaunchReportHelper.reportType, 2);
                        LaunchReportHelper.clear();
                    }
                    return false;
                }
                // A negative flag asks for the select screen; if it is not shown, the overlay is
                // removed.
                if (!showSelectDialog(true, selectFlag)) {
                    hideLoading();
                }
            }
            break;
            case 186: {
                // The intercept flag is used once: it hides the overlay and is cleared, so the
                // next 186 is processed normally.
                if (interceptSelect) {
                    hideLoading();
                    LOG.I("common_reyun", "拦截");
                    interceptSelect = false;
                    return false;
                }
                LOG.I("common_reyun", "actBookshelf收到正常选男女，来自" + msg.obj);
                APP.removeMessage(185);
                APP.removeMessage(186);
                if (LaunchReportHelper.needReport()) {
                    AdStatistics.reportToufang(1, 4, "sucess", "",
                            "" + LaunchReportHelper.reportType, 2);
                    LaunchReportHelper.clear();
                }
                LOG.W("common_reyun", "actBookshelf收到正常选男女，来自" + msg.obj + "--有需要直接打开书籍会直接打开，不弹出选男女页面");
                return false;
            }
            case 11001:
                // Audio pauses and the navigation bar turns dark only while resumed. result stays
                // false, so the base handler also receives the message.
                if (mIsOnResume) {
                    MineRely.pauseTTSOrAudio();

                    NightAnimationInterface nightAnimationView = getNightShadowView();
                    if (nightAnimationView instanceof NightShadowFrameLayout) {
                        ((NightShadowFrameLayout) nightAnimationView).setNightModeAfterLastAdjustNavigationBar(
                                ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    }

                    SystemBarUtil.setNavigationBarColor(getWindow(), Color.rgb(22, 22, 22));
                    SystemBarHelper.updateLightMode(this, false);

                    if (GuideConfig.needShow("guide_video_channel")) {
                        rootLayout.postDelayed(guideVideoRunnable, 300);
                    }
                }
                result = false;
                break;
            case 11002:
                if (mIsOnResume) {
                    MineRely.resumeTTSOrAudio();
                    SystemBarHelper.updateLightMode(this, true);

                    NightAnimationInterface nightAnimationView = getNightShadowView();
                    if (nightAnimationView instanceof NightShadowFrameLayout) {
                        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout) nightAnimationView);
                    }
                }
                // Removed whether or not the activity is resumed, so a guide still pending from
                // 11001 is cancelled.
                rootLayout.removeCallbacks(guideVideoRunnable);
                result = false;
                break;
            case 910029:
                // msg.obj must hold a Boolean for the skip flag.
                boolean isSkip = (Boolean) msg.obj;
                getNightShadowView().startNightAnim(isSkip);
                break;
            case 11003:
                // arg1 is passed to the window. When it closes while the shelf is resumed, the
                // dark navigation bar is restored.
                AbsWindow popusRecBookWindow = new WindowVideoRecBookList(this, msg.arg1);
                if (mControl != null) {
                    mControl.show(900000015, popusRecBookWindow);
                    popusRecBookWindow.setListenerWindowStatus(new ListenerWindowStatus() {
                        @Override
                        public void onOpened(int windowType) {
                        }

                        @Override
                        public void onClosed(int windowType) {
                            if (mIsOnResume) {
                                SystemBarUtil.setNavigationBarColor(getWindow(), Color.rgb(22, 22, 22));
                                SystemBarHelper.updateLightMode(ActivityBookShelf.this, false);
                            }
                        }
                    });
                }
                break;
            case 920006:
            case 920007:
                if (mControl != null) {
                    AbsWindow curWindow = mControl.getWindow(900000015);
                    // arg1 is forwarded to the open window, and 920007 also shows a failure toast.
                    // Without that window, control falls through to default and the base handler
                    // receives the message.
                    if (curWindow instanceof WindowVideoRecBookList) {
                        ((WindowVideoRecBookList) curWindow).onAddShelfFinish(msg.arg1);
                        if (msg.what == 920007) {
                            PluginRely.showToast("加入书架失败");
                        }
                        break;
                    }
                }
            default:
                result = false;
                break;
        }
        if (!result) {
            return super.handleMessage(msg);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StartupTracer.getInstance().mark("MAIN_ATTACH_WINDOW");
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed and the media player released before super.onDestroy. The static
        // reference is cleared only when it still points at this instance.
        AppState.shelfActive = false;
        unregisterPushReceivers();
        unregisterHomeKeyReceiver();
        unregisterTimeReceiver();
        MediaPlayerManager.getInstance().release();
        super.onDestroy();

        if (shelfActivityRef != null && shelfActivityRef.get() == this) {
            shelfActivityRef = null;
        }

        ReadTaskManager.getInstance().onShelfDestroy();
        // Brightness is returned to the system setting as the last step.
        setBrightnessToSystem();
    }

    @Override
    protected void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onRestart", false);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        // Called with the current tab position after the base theme change.
        updateStatusBarColor(MainTabConfig.currentPosition);
    }

    @Override
    public Handler getHandler() {
        // The top cover fragment's handler is preferred, so the posts in onCreate and onNewIntent
        // run on that fragment's handler when one exists.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean alertSdcard() {
        // Shows the no-storage dialog and returns true when there is not enough space.
        if (!StorageUtil.hasEnoughSpace()) {
            APP.showDialog_OK_new(getResources().getString(com.dj.sevenRead.R.string.no_storage), getResources().getString(com.dj.sevenRead.R.string.storage_not_min_freeSpcae), mListenerResult, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        // Delegated to the top cover fragment; without one, this returns false.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().showUpdateOnlyForce();
        }
        return false;
    }
}
