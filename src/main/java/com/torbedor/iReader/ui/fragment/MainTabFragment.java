/*
 * Hosts the main screen's bottom tabs. It creates each tab's BaseFragment itself and attaches it
 * to one shared tab layout, with no FragmentManager transaction. Every setPosition overload ends
 * in setPositionFull. That method hides the current tab, saving its state into a TabHolder, then
 * gets or builds the target fragment through createTabFragment, shows its view and updates the
 * static MainTabConfig.currentTab, which most methods read. Lifecycle calls, back presses and the
 * handler go to the current tab; destroy, activity results and multi-window changes go to every
 * cached tab. Broadcasts and handler messages drive floating gold and community tips, a welfare
 * countdown badge and task dialogs.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentHostCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import shelfsync.BookShelfSync;

import com.vellelor.iReader.ui.activity.ActivityHelper;
import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.WelfareTabHelper;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NotificationDialogManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskSimpleDialog;
import com.torbedor.iReader.read.ui.manager.AccountReadyManager;
import com.torbedor.iReader.read.ui.manager.UiManager;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.OnClickCallback;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareAbUtil;
import com.torbedor.iReader.ui.fetcher.GoldRewardFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.BottomTabItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pa.LoginStatusProvider;

import rb.RedPointUtil;

import sa.PopupManager;

import uc.RecommendGuideHelper;
import uc.ThirtyTaskManager;

/**
 * Tab fragments here never pass through a FragmentManager. This class therefore sets their private
 * mParentFragment, mHost and mView fields by reflection through Util.setField, and calls their
 * attach, create, view, start, resume, pause, stop and destroy methods itself. Changing the order
 * of those calls changes what every tab fragment sees.
 */
public class MainTabFragment extends BaseFragment<MainTabPresenter> {
    /**
     * The container passed to onCreateView, which is also returned as this fragment's view.
     * initTabs adds the tab items to it. Tab page views are inserted at index 0, so they are drawn
     * before the tab items.
     */
    private NightAnimateMainTabFrameLayout tabLayout;
    /**
     * Saved-state key for the current tab index; onSaveInstanceState writes it and
     * computeInitialPosition reads it back, defaulting to -1.
     */
    public static final String TAB_FOCUS_KEY = "tabFocus";
    /**
     * Preference flag set the first time the discovery tab is entered; once it is true,
     * updateDiscoveryRedPoint keeps the red point hidden.
     */
    public static final String DISCOVERY_GUIDE_RED_POINT_KEY = "discovery_guide_red_point";
    /**
     * Passed only to the OnClickCallback constructor of tabClickListener.
     */
    public static final int MAX_BADGE_COUNT = 100;
    private GuideHelper guideHelper;
    private LinearLayout communityTipLayout;
    /**
     * Set before the community tip build is posted, so repeated calls do not queue a second build;
     * cleared by hideCommunityTip or by an early return in the posted build.
     */
    private boolean communityTipShowing;
    /**
     * Set when checkCommunityTip runs while the tab bar is not visible to the user;
     * setCommunityVisible(true) replays the check.
     */
    private boolean pendingCommunityTip;
    private boolean visibleToUser;
    /**
     * Wall-clock time at which onCreateView ran; checkShelfDialog compares against it to tell the
     * first second after creation from a later return to this screen.
     */
    public long lastShowTime;
    /**
     * True between onResume and onPause. It keeps a repeated onResume or onPause from being
     * forwarded twice to the current tab, and broadcasts are ignored while it is false.
     */
    private boolean resumed;
    /**
     * The tab item whose title resource is tab_welfare, found by title rather than by index; it
     * receives the countdown text and the welfare badge.
     */
    public BottomTabItem welfareTab;

    /**
     * Countdown end in the time base of PluginRely.getServerTimeOrPhoneTime; the 920042 tick loop
     * runs until that time passes, then resets this to zero.
     */
    private long thirtyTaskEndTime;
    private boolean pendingWelfareRefresh;

    /**
     * One slot per tab index, sized from MainTabConfig.tabCount when the fragment is constructed.
     * A slot stays null until the tab is created on first visit or by the delayed preload.
     */
    private TabHolder[] tabHolders = new TabHolder[MainTabConfig.tabCount];
    /**
     * Registered in onViewCreated only when no user name is known yet. On the first completed
     * account change it unregisters itself and reports the account ready, so it fires at most once
     * per registration.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String oldScheme, String targetScheme) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldScheme, String targetScheme) {
            Account.getInstance().unregisterChangeCallback(accountChangeCallback);
            AccountReadyManager.INSTANCE.onAccountReady();
            return false;
        }
    };

    /**
     * Runs each time the main looper's queue goes idle. If tabLayout still has a pending layout
     * request, it walks up the parents to the first one that has not requested layout and asks
     * that one to lay out again, so the pending request is carried out.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (tabLayout != null && tabLayout.isLayoutRequested()) {
                // 找到第一个没有请求布局的父View，让它重新布局
                ViewParent p = tabLayout.getParent();
                while (p != null && p.isLayoutRequested()) {
                    p = p.getParent();
                }
                // If every parent up to the root already requested layout, p ends as null and
                // nothing extra is requested.
                if (p != null) {
                    p.requestLayout();
                }
            }
            // Gives UiManager a callback on every idle pass while this handler stays registered.
            UiManager.getInstance().onIdle();

            // Returning true keeps the handler registered. Once tabLayout is detached from its
            // parent it returns false, and the queue drops it without waiting for onDestroy.
            return tabLayout != null && tabLayout.getParent() != null;
        }
    };
    /**
     * Each tab item's tag holds the index that initTabs assigned to it.
     */
    private final OnClickCallback tabClickListener = new OnClickCallback(MAX_BADGE_COUNT) {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // A tap on a different tab switches to it. A tap on the current tab sends message
            // 910030 to getHandler(), which is the current tab fragment's handler.
            if (position != MainTabConfig.currentTab) {
                // The ad SDK is initialised on a tab switch only while AppConfig.needInitAdSdk is
                // set.
                if (AppConfig.needInitAdSdk) {
                    APP.initDJAdSDK(IreaderApplication.getInstance(),
                            getClass().getName());
                }
                setPosition(position);
                // Runs after setPosition, so currentTab is already the new index; beforeTabSwitch
                // is called only when the new tab is 0.
                refreshContainerFragmentIfNeed();
                trackTabClick(position);
                trackTabSwitch(position);
            } else {
                getHandler().sendEmptyMessage(910030);
            }
            updateShelfGoldCount();
            updateMineRedPoint();
            // Until the select dialog has been shown, tapping tab 0 opens it, or posts app message
            // 185 when offline.
            if (!PluginRely.hasShowedSelect()) {
                if (position == 0) {
                    sendShelfMessage("点击了书架按钮的");
                }
            }

            // Runs after every tap, switch or not; it calls afterTabLeave on tab 0's fragment
            // whenever tab 0 is not the current tab.
            refreshShelfFragment();

        }
    };

    /**
     * Milliseconds the gold tip stays up before showShelfGoldTip's delayed check hides it.
     */
    private final int pageTimeout = 3 * 1000;

    /**
     * The presenter is bound to this instance at construction, before any view exists.
     */
    public MainTabFragment() {
        setPresenter(new MainTabPresenter(this));
    }

    /**
     * Does nothing before the first tab is chosen, when currentTab is -1. The child is paused and
     * stopped only while this fragment is showing, which mirrors setPositionFull, where the new
     * tab is started and resumed only in that case. The view is only set to GONE and stays in
     * tabLayout, so a later switch back just makes it visible.
     */
    private void hideCurrentTab() {
        if (MainTabConfig.currentTab == -1) return;
        TabHolder holder = tabHolders[MainTabConfig.currentTab];
        if (holder != null) {
            BaseFragment fragment = holder.fragment;
            if (isShowing()) {
                fragment.onPause();
                fragment.onStop();
            }
            // The holder's Bundle is reused and cleared first, so keys from an earlier save do not
            // carry over. onSaveInstanceState later copies it into the outer state.
            Bundle state = holder.savedState;
            if (state == null) {
                state = new Bundle();
            } else {
                state.clear();
            }
            fragment.onSaveInstanceState(state);
            holder.savedState = state;
            if (fragment.getView() != null) {
                fragment.getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * createTabFragment with scrollTo false.
     */
    private BaseFragment createTab(int position, Bundle state, Bundle args) {
        return createTabFragment(position, state, args, false);
    }

    /**
     * A cached fragment is returned after merging args and possibly sending the welfare refresh
     * broadcast; state and scrollTo are not used on that path. Otherwise a new fragment is built,
     * wired to this host, driven through attach, create, createView, viewCreated and
     * activityCreated in that order, and then stored. position indexes tabHolders directly.
     */
    private BaseFragment createTabFragment(int position, Bundle state, Bundle args, boolean scrollTo) {
        BaseFragment fragment = null;

        if (position != -1 && tabHolders[position] != null) {
            // 之前缓存过
            fragment = tabHolders[position].fragment;
            applyArguments(args, fragment);
            sendWelfareRefreshBroadcast(position, args);
            return fragment;
        }

        final TabHolder holder = new TabHolder();
        fragment = MainTabConfig.createFragment(position, scrollTo);

        // The fragment is not added through a FragmentManager, so its parent and host fields are
        // set by reflection. The host wraps the activity and the handler getHandler() returns at
        // this moment, which is the tab being left when switching.
        fragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(fragment, "mParentFragment", this);

        // onGetHost is overridden to return null.
        FragmentHostCallback mHost = new FragmentHostCallback(getActivity(), getHandler(), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", mHost);
        // 子fragmentManager的mHost需要赋值
        Util.setField(fragment.getChildFragmentManager(), "mHost", mHost);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

        if (args != null && fragment instanceof WebFragment) {
            if (args.containsKey("url")) {
                String url = args.getString("url");
                if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    args.remove("url");
                }
            }
        }
        // Arguments are merged before onAttach and onCreate, so the fragment sees them during
        // creation.
        applyArguments(args, fragment);
        fragment.onAttach(getActivity());
        fragment.onCreate(state);
        LOG.time("Maintab onCreateView");
        View v = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, state);
        // A view with no parent is passed through FragmentViewWrapper.wrap. The result is stored
        // as mView, and setPositionFull adds it to tabLayout.
        if (v.getParent() == null) {
            v = FragmentViewWrapper.wrap(v);
        }
        Util.setField(fragment, "mView", v);
        fragment.onViewCreated(v, state);
        fragment.onActivityCreated(state);
        fragment.setParentCallbak(this);

        // The holder is stored only after the full lifecycle ran, so an exception above leaves the
        // slot empty.
        holder.fragment = fragment;
        tabHolders[position] = holder;
        return fragment;
    }

    /**
     * Null args leave the arguments untouched. Otherwise keys are merged into the existing Bundle,
     * with new values overwriting equal keys, or args becomes the arguments when none exist.
     */
    private void applyArguments(Bundle args, BaseFragment fragment) {
        if (args != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.putAll(args);
                fragment.setArguments(arguments);
            } else {
                fragment.setArguments(args);
            }
        }
    }

    /**
     * While tab 0 is not current, its cached fragment, if it is a BaseBKShelfContainerFragment, is
     * told that its tab was left.
     */
    private void refreshShelfFragment() {
        if (MainTabConfig.currentTab != 0) {
            TabHolder holder = tabHolders[0];
            if (holder != null) {
                BaseFragment fragment = holder.fragment;
                if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).afterTabLeave();
                }
            }
        }
    }

    /**
     * Sends only for tab index 2 with a nonempty param_welfare_page_token. It goes through
     * LocalBroadcastManager, so only receivers in this process get it. It is called only on the
     * cached-fragment path; a new fragment gets the token through its arguments instead.
     */
    private void sendWelfareRefreshBroadcast(int position, Bundle args) {
        if (position == 2) {
            LOG.I("换量", "要跳转的是福利页>>>>>");
            String welfarePageTokenTemp = "";
            if (args != null && !TextUtils.isEmpty(args.getString("param_welfare_page_token", ""))) {
                welfarePageTokenTemp = args.getString("param_welfare_page_token", "");
            }
            if (!TextUtils.isEmpty(welfarePageTokenTemp)) {
                LOG.I("换量", "当前换量的拼接完token 为 ： >>>>>  " + welfarePageTokenTemp + " 发送广播，刷新福利页");
                Intent intent = new Intent();
                intent.setAction("dj.action.welfare.refresh");
                intent.putExtra("param_welfare_page_token", welfarePageTokenTemp);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * The current tab gets the first chance to consume back; otherwise the base class decides.
     */
    @Override
    public boolean onBackPress() {
        TabHolder holder = getCurrentHolder();
        if (holder != null && holder.fragment != null && holder.fragment.onBackPress()) {
            return true;
        }
        return super.onBackPress();
    }

    /**
     * Only the current tab is started; hidden tabs stay stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        TabHolder holder = getCurrentHolder();
        if (holder != null && holder.fragment != null) {
            holder.fragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        TabHolder holder = getCurrentHolder();

        if (holder != null && holder.fragment != null) {
            holder.fragment.onStop();
        }
    }

    /**
     * Expects the container to be a NightAnimateMainTabFrameLayout and returns that container as
     * this fragment's view. initTabs must run before setPositionWithBack, because setTabSelected
     * reads the tab items it adds. isBack is true so the screen pop ad is not shown for the
     * initial tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        if (container instanceof NightAnimateMainTabFrameLayout) {
            tabLayout = (NightAnimateMainTabFrameLayout) container;
        }
        tabLayout.setClipChildren(false);
        lastShowTime = System.currentTimeMillis();
        initTabs(tabLayout);
        int position = computeInitialPosition(savedInstanceState);


        LOG.time("MainTabFragment setPosition start");
        setPositionWithBack(position, null, null,true);

        // 延迟1秒加载其它Tab
        initOtherTabsDelayed(savedInstanceState);

        addThemeView(tabLayout);
        // The cold-start book request runs on a pool thread; message 920054 runs the same check.
        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                if (ContinueReadManager.coldStartPending) {
                    ContinueReadManager.requestColdRecBook();
                }
            }
        });
        return tabLayout;
    }

    /**
     * The idle handler is registered here and removed in onDestroy, or sooner once it returns
     * false.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuide();
        Looper.myQueue().addIdleHandler(idleHandler);
        showRecommendGuide();
        if (ABTestUtil.isEndChapterRecommendOpen()) {
            EndChapterRecommendedManager.INSTANCE.load();
        } else {
            LOG.I("EndChapterRecommendedManager", "没有配置章尾推书");
        }
        // An empty user name means the account is not ready yet, so readiness is reported from the
        // change callback instead of now.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            Account.getInstance().registerChangeCallback(accountChangeCallback);
        } else {
            AccountReadyManager.INSTANCE.onAccountReady();
        }
    }

    /**
     * Each tab item gets its index as tag, a content description from the fixed array at that
     * index, and the shared click listener. Every tab is deselected here; setPositionFull selects
     * one.
     */
    private void initTabs(NightAnimateMainTabFrameLayout layout) {
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getTabs();
        int size = tabs.size();
        String[] contentDescs = {"bookshelf_button", "bookstore_button", "discovery_button", "welfare_button", "mine_button"};
        for (int i = 0; i < size; i++) {
            MainTabConfig.BookStoreBottomTab tab = tabs.get(i);
            BottomTabItem tabItem = new BottomTabItem(getActivity(), tab.type);
            tabItem.setIcons(tab.tabIconNormal, tab.tabIconSelected, tab.rawResNormal, tab.rawResSelected);
            tabItem.setTitle(getResources().getString(tab.tabName));
            Util.setContentDesc(tabItem, contentDescs[i]);
            tabItem.setTag(Integer.valueOf(i));
            tabItem.setOnClickListener(tabClickListener);
            layout.addTab(tabItem);
            setTabSelected(i, false);
            addThemeView(tabItem);
            if (tab.tabName == R.string.tab_welfare) {
                welfareTab = tabItem;
            }
        }
    }

    /**
     * One second later, each slot still empty gets a preload fragment. Fragments that report
     * hasWebView are discarded and their slot stays null, so createTabFragment builds them on
     * first visit. The others are wired as in createTabFragment, but without arguments, with this
     * fragment's savedInstanceState rather than a per-tab Bundle, and without adding their view to
     * tabLayout; setPositionFull adds it when the tab is shown.
     */
    private void initOtherTabsDelayed(final Bundle savedInstanceState) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabHolders.length; i++) {
                    long start = SystemClock.elapsedRealtime();
                    if (tabHolders[i] == null || tabHolders[i].fragment == null) {
                        BaseFragment fragment = MainTabConfig.createPreloadFragment(i);
                        if (!fragment.hasWebView()) {
                            TabHolder holder = new TabHolder();
                            fragment.setCoverFragmentManager(getCoverFragmentManager());
                            Util.setField(fragment, "mParentFragment", MainTabFragment.this);
                            // getHandler() here is the current tab's handler when the runnable
                            // runs, and the host context comes from getContext rather than
                            // getActivity.
                            FragmentHostCallback mHost = new FragmentHostCallback(getContext(), getHandler(), 0) {
                                @Override
                                public Object onGetHost() {
                                    return null;
                                }
                            };
                            Util.setField(fragment, "mHost", mHost);
                            Util.setField(fragment.getChildFragmentManager(), "mHost", mHost);
                            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
                            // Timings are logged only when a tab takes over 200 ms. For example,
                            // created at 50, view done at 230 and finished at 260 ms after start
                            // prints [50,180,260].
                            long created = SystemClock.elapsedRealtime();
                            fragment.onAttach(getActivity());
                            fragment.onCreate(savedInstanceState);
                            View v = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
                            if (v.getParent() == null) {
                                v = FragmentViewWrapper.wrap(v);
                            }
                            Util.setField(fragment, "mView", v);
                            long viewCreated = SystemClock.elapsedRealtime();
                            fragment.onViewCreated(v, savedInstanceState);
                            fragment.onActivityCreated(savedInstanceState);
                            fragment.setParentCallbak(MainTabFragment.this);
                            holder.fragment = fragment;
                            tabHolders[i] = holder;
                            long cost = SystemClock.elapsedRealtime() - start;
                            if (cost > 200L) {
                                System.out.println("PerfLOG initOtherTab:" + fragment + " -> ["
                                        + (created - start) + ","
                                        + (viewCreated - created) + "," + cost + "]");
                            }
                        }
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Shows guide9 when GuideUtil allows it, 800 ms after view creation. It is skipped when a
     * popup is showing or the activity is finishing. The guide is anchored on tabLayout and given
     * the activity's parent activity; any exception is only printed.
     */
    private void showGuide() {
        if (tabLayout == null) {
            return;
        }
        if (GuideUtil.shouldShow("guide9", 1002)) {
            if (guideHelper == null) {
                guideHelper = new GuideHelper();
            }
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PopupManager.getInstance().isShowing()) {
                        return;
                    }
                    if (tabLayout != null && getActivity() != null) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            guideHelper.show(getActivity().getParent(), tabLayout, "guide9");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 800L);
        }
    }

    /**
     * Builds the tip but does not add it to a window; showShelfGoldTip does that. Tapping the tip
     * switches to tab 2 and hides it.
     */
    private void createShelfGoldTip(View v) {
        shelfGoldTip = new ShelfGoldTipLayout(getActivity());
        shelfGoldTip.setOnTipClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setPosition(2);
                hideShelfGoldTip();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Places the tip 42 dp above the anchor, moved down by the status bar height when the page
        // is not immersive. At density 3 that is -126 px, or -54 px with a 72 px status bar.
        int y = -Util.dipToPixel2(37) - Util.dipToPixel2(5);
        if (!getIsImmersive()) {
            y += Util.getStatusBarHeight();
        }
        shelfGoldTip.setY(v.getY() + y);
    }

    /**
     * The tip is added to the window's root view only once and later just toggled. The delayed
     * check hides it after pageTimeout only if it still counts as showing.
     */
    private void showShelfGoldTip(View v) {
        if (getView() == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            setShelfGoldTipVisibility(View.VISIBLE);
            goldTipShowing = true;
            shelfGoldTip.playShowAnimation();
            if (rootView.indexOfChild(shelfGoldTip) <= -1) {
                rootView.addView(shelfGoldTip);
            }
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShelfGoldTipShowing()) {
                        hideShelfGoldTip();
                    }
                }
            }, pageTimeout);
        }
    }

    /**
     * Hides with GONE instead of removing the view, so the same view is reused; goldTipShowing
     * lets the next gold tip through.
     */
    private void hideShelfGoldTip() {
        if (shelfGoldTip != null) {
            setShelfGoldTipVisibility(View.GONE);
            goldTipShowing = false;
        }
    }

    private void setShelfGoldTipVisibility(int visibility) {
        ViewGroup tip = shelfGoldTip;
        if (tip != null) {
            tip.setVisibility(visibility);
        }
    }

    /**
     * INVISIBLE still counts as showing here; only GONE or detachment does not. onPause relies on
     * this to turn a showing tip INVISIBLE, and onResume restores it through isShelfGoldTipHidden.
     */
    private boolean isShelfGoldTipShowing() {
        boolean result = false;
        int index = -1;
        if (shelfGoldTip != null && getView() != null && getView().getRootView() != null) {
            index = ((ViewGroup) getView().getRootView()).indexOfChild(shelfGoldTip);
        }
        if (index > -1 && shelfGoldTip.getVisibility() != View.GONE) {
            result = true;
        }
        return result;
    }

    /**
     * True only for an attached tip that onPause made INVISIBLE, so onResume brings back just the
     * tip it hid.
     */
    private boolean isShelfGoldTipHidden() {
        boolean result = false;
        int index = -1;
        if (shelfGoldTip != null && getView() != null && getView().getRootView() != null) {
            index = ((ViewGroup) getView().getRootView()).indexOfChild(shelfGoldTip);
        }
        if (index > -1 && shelfGoldTip.getVisibility() == View.INVISIBLE) {
            result = true;
        }
        return result;
    }

    /**
     * Returns an empty string when the layout or the current tab item is missing, including before
     * the first tab is chosen.
     */
    public String getCurrentTabText() {
        if (tabLayout == null) {
            return "";
        }
        BottomTabItem tabItem = (BottomTabItem) tabLayout.getTabAt(MainTabConfig.currentTab);
        if (tabItem == null) {
            return "";
        }
        return tabItem.getTitle();
    }

    private ShelfGoldTipLayout shelfGoldTip;

    /**
     * Checks run in order: a tip already showing, non-positive duration or gold, then, on the
     * shelf tab, a login tip shown by the shelf's inner fragment. The tip is anchored to the mine
     * tab at index 4. It is created only while this fragment is the top of the cover fragment
     * manager; once it exists, later calls just refresh and show it.
     */
    private void showGoldTip(int duration, int gold) {
        if (goldTipShowing) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + duration + "--金币数是：" + gold);
        }
        if (duration <= 0 || gold <= 0) {
            return;
        }
        if (MainTabConfig.isShelfTab()) {
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                BaseFragment bf = ((BaseBKShelfContainerFragment) fragment).getCurrentFragment();
                if (bf != null && bf instanceof LoginStatusProvider && ((LoginStatusProvider) bf).isShowingLoginTip()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                    }
                    return;
                }
            }
        }

        BottomTabItem tabItem = getMineTab();
        if (shelfGoldTip == null) {
            if (tabItem == null || getView() == null) {
                return;
            } else {
                if (getView() != null && getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                    createShelfGoldTip(tabItem);
                    showShelfGoldTipWithValue(duration, gold);
                    showShelfGoldTip(tabItem);
                }
            }
        } else {
            showShelfGoldTipWithValue(duration, gold);
            showShelfGoldTip(tabItem);
        }
    }

    private void showShelfGoldTipWithValue(int duration, int gold) {
        if (shelfGoldTip != null)
            shelfGoldTip.setData(duration, gold);
    }


    /**
     * 显示选男女弹窗或发送消息
     */
    private void sendShelfMessage(String tip) {
        if (NetworkUtil.isConnected()) {
            ActivityHelper.showSelectDialog();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }

    /**
     * Expects child 1 to be the count TextView, as built in showCommunityTip. Counts above 99 show
     * "99+". The tip is resized and centred again over the anchor tab: a 216 px tab and a 192 px
     * tip give an x offset of 12 px.
     */
    private void updateCommunityTipCount(int count, final View v) {
        if (communityTipLayout.getChildCount() > 1 && communityTipLayout.getChildAt(1) instanceof TextView) {
            TextView tv = (TextView) communityTipLayout.getChildAt(1);
            String content;
            if (count > 99) {
                content = "99+";
            } else {
                content = String.valueOf(count);
            }
            int width = getGoldTipWidth(count);

            if (communityTipLayout.getLayoutParams() != null) {
                communityTipLayout.getLayoutParams().width = width;
            }
            int x = (v.getMeasuredWidth() - width) / 2;

            communityTipLayout.setX(v.getX() + x);

            if (tv.getText() != null && !content.equals(tv.getText().toString())) {
                tv.setText(content);
            }
        }

    }

    /*
     * 回流用户展示推荐页，只展示一次
     * */
    private void showRecommendGuide() {
        int show_target_user_guide_num = SPHelperTemp.getInstance()
                .getInt("sp_key_recommend_guide_target_user_guide", 0);
        LOG.I("book_user_recommend_guide", "回流用户显示：显示次数：" + show_target_user_guide_num);
        if (show_target_user_guide_num > 0) {
            return;
        }
        boolean show = RecommendGuideHelper.INSTANCE.canShow();
        if (!show) {
            return;
        }
        ThirtyTaskManager.INSTANCE.checkReturningUser(result -> {
            if (!result) {
                LOG.I("book_user_recommend_guide", "回流用户：不符合条件：");
                return;
            }
            boolean canShow = RecommendGuideHelper.INSTANCE.canShow();
            if (!canShow) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            SPHelperTemp.getInstance().setInt("sp_key_recommend_guide_target_user_guide", show_target_user_guide_num + 1);
            Intent intent = new Intent(activity, NovelRecommendActivity.class);
            intent.putExtra("is_from_user_guide", true);
            intent.putExtra("from_source", 0);
            activity.startActivity(intent);

        });

    }

    /**
     * Reports a click on the community tip to the tab_bar page's analytics.
     */
    private void trackCommunityClick() {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "tab_bar";
        mapData.cli_res_type = "news";
        mapData.cli_res_name = "互动消息";
        Util.clickEvent(mapData);
    }

    /**
     * Message 8900000 goes to getHandler(), the current tab fragment's handler, and only when
     * scrollTo is true.
     */
    private void scrollToWelfare(boolean scrollTo) {
        if (scrollTo && getHandler() != null) {
            LOG.E("jump_welfare", "sendMsg : scrollTo ： " + scrollTo);
            getHandler().sendEmptyMessage(8900000);
        }
    }


    /**
     * The exposed block's name is the current tab's title. It stays empty when the index is out of
     * range, the resource id is negative, or the lookup throws.
     */
    private void trackCommunityExpose() {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "tab_bar";
        mapData.cli_res_type = "expose";
        mapData.blocks = new ArrayList<>();
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        String tabName = "";
        if (MainTabConfig.getTabs() != null &&
                MainTabConfig.currentTab < MainTabConfig.getTabs().size()
                && MainTabConfig.getTabs().get(MainTabConfig.currentTab) != null) {
            try {
                int id = ((MainTabConfig.BookStoreBottomTab) MainTabConfig.getTabs().get(MainTabConfig.currentTab)).tabName;
                if (getResources() != null && id > -1) {
                    tabName = getResources().getString(id);
                }
            } catch (Exception ignored) {
            }
        }
        exposeBlock.name = tabName;
        exposeBlock.type = "float";
        exposeBlock.pos = "" + MainTabConfig.currentTab;
        mapData.blocks.add(exposeBlock);
        Util.showEvent(mapData);

    }

    /**
     * Becoming visible replays a community tip check that was put off while hidden.
     */
    public void setCommunityVisible(boolean visible) {
        visibleToUser = visible;
        if (visible && pendingCommunityTip) {
            checkCommunityTip();
        }
    }

    /**
     * Does nothing when community tips are disabled in config or another fragment covers this one.
     * When not visible to the user, the check is only remembered.
     */
    private void checkCommunityTip() {
        if (!ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip) {
            return;
        }
        if (getCoverFragmentManager().getTopFragment() != this) {
            // 不在首页时候不显示
            return;
        }
        if (visibleToUser) {
            pendingCommunityTip = false;
            int count = PushManager.getInstance().getUnreadCount("community");
            long time = PushManager.getInstance().getLatestMessageTime("community");
            if (count > 0 && time > 0) {
                showCommunityTip(time, count);
            }
        } else {
            pendingCommunityTip = true;
        }
    }

    /**
     * Rate limits on two stored values: the last tip time must be at least getTipInterval ago, and
     * the newest message time must be later than the one already shown. For example, with a 10
     * minute interval and a tip 5 minutes ago, it returns. The local lastShowTime shadows the
     * field of the same name.
     */
    private void showCommunityTip(final long time, final int count) {
        if (communityTipShowing) {
            return;
        }
        final View v = getMineTab();
        if (v == null || getView() == null) {
            return;
        }
        final long lastShowTime = PushManager.getInstance().getLastTipTime("community");
        final long timeShown = PushManager.getInstance().getShownMessageTime("community");
        final long timeRate = PushManager.getInstance().getTipInterval();
        if (System.currentTimeMillis() - lastShowTime < timeRate) {
            return;
        }
        if (time <= timeShown) {
            return;
        }

        // A tip already on screen only gets its count updated and marks this message time as
        // shown, without resetting its hide timer.
        if (isCommunityTipShowing() && communityTipLayout != null) {
            updateCommunityTipCount(count, v);
            PushManager.getInstance().setShownMessageTime(time, "community");
            return;
        }
        // Set before posting, so repeated calls do not queue a second build. It is cleared again
        // by hideCommunityTip, or when the posted build returns early.
        communityTipShowing = true;
        // The posted build checks config, the view and the top fragment again, since they may have
        // changed after posting, and clears communityTipShowing when it gives up.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null || !ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip) {
                    communityTipShowing = false;
                    return;
                }
                if (getCoverFragmentManager() == null || !(getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
                    communityTipShowing = false;
                    return;
                }
                // An existing tip layout is reused, so only the first display builds views.
                if (communityTipLayout != null) {
                    updateCommunityTipCount(count, v);
                    showCommunityTipView(time, v);
                    return;
                }
                communityTipLayout = new LinearLayout(getActivity());
                communityTipLayout.setBackgroundResource(R.drawable.community_msg_tip);
                communityTipLayout.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(getActivity());
                icon.setImageBitmap(VolleyLoader.getInstance().get(getActivity(), R.drawable.community_msg_icon));
                icon.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4f)));
                TextView tv = new TextView(getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tv.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                tv.setIncludeFontPadding(false);
                String content;
                if (count > 99) {
                    content = "99+";
                } else {
                    content = String.valueOf(count);
                }
                tv.setText(content);
                tv.setPadding(Util.dipToPixel2(3), 0, 0, 0);
                communityTipLayout.addView(icon);
                communityTipLayout.addView(tv);
                int paddingLeft = Util.dipToPixel2(15);
                int paddingTop = Util.dipToPixel2(7);
                int paddingRight = paddingLeft;
                int paddingBottom = Util.dipToPixel2(15);
                communityTipLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                communityTipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        PushManager.getInstance().setCommunityCount(0);
                        if (getCoverFragmentManager() != null) {
                            getCoverFragmentManager().startFragment(new MessageFragment());
                        }
                        trackCommunityClick();

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // The tip is 46 dp tall and placed so its lower 12 dp overlaps the top of the
                // anchor tab, moved down by the status bar height when the page is not immersive.
                final int height = Util.dipToPixel2(46);
                final int width = getGoldTipWidth(count);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                communityTipLayout.setLayoutParams(params);
                int x = (v.getMeasuredWidth() - width) / 2;
                int y = -height + Util.dipToPixel2(12);
                if (!getIsImmersive()) {
                    y += Util.getStatusBarHeight();
                }
                communityTipLayout.setX(v.getX() + x);
                communityTipLayout.setY(v.getY() + y);
                showCommunityTipView(time, v);
            }
        });
    }

    /**
     * Adds the tip to the root view once, records the last tip time and the shown message time for
     * the rate limit, and hides it after 5 seconds if it is still visible.
     */
    private void showCommunityTipView(long time, final View v) {
        if (getView() == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            communityTipLayout.setVisibility(View.VISIBLE);
            if (rootView.indexOfChild(communityTipLayout) <= -1) {
                rootView.addView(communityTipLayout);
            }
            trackCommunityExpose();

            PushManager.getInstance().setLastTipTime(System.currentTimeMillis(), "community");
            PushManager.getInstance().setShownMessageTime(time, "community");
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCommunityTipShowing()) {
                        hideCommunityTip();
                    }
                }
            }, 5 * 1000);

        }
    }

    private GoldRewardFetcher goldRewardFetcher;

    private boolean goldTipShowing;

    /**
     * Single-digit counts give 54 dp, 10 to 99 give 64 dp, and larger counts give 72 dp for the
     * "99+" label. For example, 7 gives 54, 42 gives 64 and 150 gives 72.
     */
    private int getGoldTipWidth(int count) {
        int width;
        if (count < 10) {
            width = Util.dipToPixel2(54);
        } else if (count >= 10 && count < 100) {
            width = Util.dipToPixel2(64);
        } else {
            width = Util.dipToPixel2(72);
        }
        return width;
    }

    /**
     * Only an attached tip that is exactly VISIBLE counts as showing.
     */
    private boolean isCommunityTipShowing() {
        int index = -1;
        if (communityTipLayout != null && getView() != null && getView().getRootView() != null) {
            index = ((ViewGroup) getView().getRootView()).indexOfChild(communityTipLayout);
        }
        if (index > -1 && communityTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Hides with GONE and allows a new tip build; the view stays attached for reuse.
     */
    private void hideCommunityTip() {
        if (communityTipLayout != null) {
            communityTipLayout.setVisibility(View.GONE);
            communityTipShowing = false;
        }
    }

    /**
     * Maps tab 0 to page 1, the book store index to 5, tab 2 to 6 and any other index to 4.
     * Earlier checks win if the book store index equals 0 or 2.
     */
    public void reportTabPosition(int position) {
        WelfareTabHelper.reportPage(position == 0 ? 1
                : position == MainTabConfig.bookStoreIndex ? 5
                : position == 2 ? 6 : 4);
    }

    /**
     * A null user is ignored. An end time already past only refreshes the badge. Otherwise the
     * 920042 tick loop is restarted, and removing queued ticks first keeps two loops from running.
     * super.getHandler skips the override that returns the current tab's handler.
     */
    public void startThirtyTaskCountdown(String user, long endTime) {
        if (user == null) {
            return;
        }
        thirtyTaskEndTime = endTime;
        if (endTime <= PluginRely.getServerTimeOrPhoneTime()) {
            refreshBoxCountdown();
        } else {
            super.getHandler().removeMessages(920042);
            super.getHandler().sendEmptyMessage(920042);
        }
    }

    /**
     * A negative stored end time means no countdown. A countdown saved under a different user, or
     * the default "def", is cleared rather than resumed.
     */
    private void refreshBoxCountdownState() {
        String user = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
        long endTime = MainTabConfig.getBoxCountdownEndTime();
        if (endTime >= 0L) {
            if (user.equals(Account.getInstance().getUserName())) {
                startThirtyTaskCountdown(user, endTime);
            } else {
                MainTabConfig.setBoxCountdownEndTime(-1L);
                refreshBoxCountdown();
            }
        } else {
            refreshBoxCountdown();
        }
    }

    /**
     * Shows the welfare badge text on welfareTab, or none while the welfare tab is current, and
     * stops any pending countdown tick.
     */
    private void refreshBoxCountdown() {
        if (welfareTab != null) {
            if (MainTabConfig.isWelfareTab()) {
                welfareTab.setBadgeText("");
            } else {
                welfareTab.setBadgeText(MainTabConfig.getWelfareBadgeText());
            }
        }
        super.getHandler().removeMessages(920042);
    }

    /**
     * Rounds up to whole seconds and formats hh:mm:ss, with hours not capped. For 3,661,500 ms:
     * time 3662, seconds 2, minutes 61 so 1, hours 1, giving "01:01:02". One second is added even
     * for whole seconds, so 1000 ms shows "00:00:02".
     */
    private void formatCountdown(long cd) {
        String text;

        long time = cd / 1000 + 1;
        long second = time % 60;
        String secondStr = ":" + (second < 10 ? 0 + "" + second : second + "");
        long minute = time / 60;
        long m = minute % 60;
        String minuteStr = ":" + (m < 10 ? 0 + "" + m : m + "");
        long h = minute / 60;
        String hourStr = h < 10 ? 0 + "" + h : h + "";

        text = hourStr + minuteStr + secondStr;
        if (welfareTab != null) {
            welfareTab.setCountdownText(text, 1);
        }

    }

    /**
     * Needs more than two slots, then refreshes the book store tab's data if its fragment is a
     * BookLibraryFragment.
     */
    public void refreshBookLibrary() {
        if (tabHolders == null || tabHolders.length <= 2) {
            return;
        }
        if (tabHolders[MainTabConfig.bookStoreIndex] != null) {
            TabHolder holder = tabHolders[MainTabConfig.bookStoreIndex];
            if (holder != null) {
                BaseFragment fragment = holder.fragment;
                if (fragment instanceof BookLibraryFragment) {
                    ((BookLibraryFragment) fragment).refreshData();
                }
            }
        }
    }


    /**
     * The branch order decides the label when a configured index equals one of the fixed indices
     * 0, 2 or 4.
     */
    private void trackTabClick(int position) {
        if (position == 0) {
            trackItemClick("click_Item", "书架tab点击");
        } else if (position == MainTabConfig.bookStoreIndex) {
            trackItemClick("click_Item", "书城tab点击");
        } else if (position == 2) {
            trackItemClick("click_Item", "福利tab点击");
        } else if (position == MainTabConfig.discoveryIndex) {
            trackItemClick("click_Item", "分类tab点击");
        } else if (position == 4) {
            trackItemClick("click_Item", "我的tab点击");
        }
    }

    public BaseFragment getCurrentFragment() {
        TabHolder holder = getCurrentHolder();
        if (holder != null) {
            return holder.fragment;
        }
        return null;
    }

    /**
     * Returns null while currentTab is -1 or outside tabHolders.
     */
    private TabHolder getCurrentHolder() {
        if (MainTabConfig.currentTab >= 0 && MainTabConfig.currentTab < tabHolders.length) {
            return tabHolders[MainTabConfig.currentTab];
        } else {
            return null;
        }
    }

    /**
     * A negative index is ignored, so deselecting the previous tab when currentTab is still -1
     * does nothing.
     */
    private void setTabSelected(int tabPosition, boolean selected) {
        if (tabPosition < 0) return;
        BottomTabItem tab = (BottomTabItem) tabLayout.getTabAt(tabPosition);
        tab.setSelected(selected);
    }

    /**
     * Returns null until initTabs has added all tabCount items; the mine tab is fixed at index 4.
     */
    private BottomTabItem getMineTab() {
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (BottomTabItem) tabLayout.getTabAt(4);
    }

    private BottomTabItem getDiscoveryTab() {
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (BottomTabItem) tabLayout.getTabAt(MainTabConfig.discoveryIndex);
    }

    /**
     * Despite its name, this returns the tab at index 2, the one whose badge updateShelfGoldCount
     * sets.
     */
    private BottomTabItem getShelfTab() {
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (BottomTabItem) tabLayout.getTabAt(2);
    }

    /**
     * Entering the discovery tab sets the preference flag permanently, so the red point shows only
     * until the first visit.
     */
    public void updateDiscoveryRedPoint(int position) {
        boolean hasShowDiscoveryRed = SPHelperTemp.getInstance().getBoolean(DISCOVERY_GUIDE_RED_POINT_KEY, false);
        if (position == MainTabConfig.discoveryIndex && !hasShowDiscoveryRed) {
            SPHelperTemp.getInstance().setBoolean(DISCOVERY_GUIDE_RED_POINT_KEY, true);
            hasShowDiscoveryRed = true;
        }
        BottomTabItem discoveryTab = getDiscoveryTab();
        if (discoveryTab != null) {
            if (hasShowDiscoveryRed) {
                discoveryTab.setRedPointVisible(false);
            } else {
                discoveryTab.setRedPointVisible(true);
            }
        }
    }

    /**
     * The red point shows when PushManager or RedPointUtil reports something. While the mine tab
     * is current, the mine red count is reset and the point hidden.
     */
    public void updateMineRedPoint() {
        BottomTabItem mineTab = getMineTab();
        if (mineTab != null) {
            boolean hasRed = PushManager.getInstance().hasRedPoint();
            boolean nightMsgMode = RedPointUtil.hasNewMessage();
            hasRed = hasRed || nightMsgMode;
            if (MainTabConfig.isMineTab()) {
                PushManager.getInstance().setMineRedCount(0);
                hasRed = false;
            }
            mineTab.setRedPointVisible(hasRed);
        }
    }

    /**
     * While the welfare tab is current, the welfare badge is cleared in MainTabConfig as well as
     * on the item at index 2.
     */
    public void updateShelfGoldCount() {
        BottomTabItem tabItem = getShelfTab();
        if (tabItem != null) {
            if (MainTabConfig.isWelfareTab()) {
                MainTabConfig.clearWelfareBadge();
                tabItem.setBadgeText("");
            } else {
                tabItem.setBadgeText(MainTabConfig.getWelfareBadgeText());
            }
        }
    }

    /**
     * Each overload fills defaults and passes on: no state or args, isBack false, scrollTo false,
     * isByColdStart false.
     */
    public void setPosition(int position) {
        setPositionWithArgs(position, null, null);
    }

    public void setPositionWithArgs(int position, Bundle state, Bundle args) {
        setPositionWithBack(position, state, args,false);
    }

    public void setPositionWithBack(int position, Bundle state, Bundle args,boolean isBack) {
        setPositionWithScroll(position, state, args, isBack, false);
    }

    public void setPositionWithScroll(int position, Bundle state, Bundle args, boolean isBack, boolean scrollTo) {
        setPositionFull(position, state, args, isBack, scrollTo, false);
    }

    /**
     * Choosing the current tab with no args only scrolls. With args, the full path runs again so
     * the cached fragment gets them. Order: hide the old tab, get or build the new one, show its
     * view, move the selection, then assign currentTab and persist it as SP_MAIN_TAB. The activity
     * must be an ActivityBookShelf.
     */
    public void setPositionFull(int position, Bundle state, Bundle args, boolean isBack, boolean scrollTo, boolean isByColdStart) {
        LOG.E("jump_welfare", "setPosition : " + position + ", scrollTo : " + scrollTo);
        if (position == MainTabConfig.currentTab && args == null) {
            // 已在当前tab，只处理滚动
            LOG.E("jump_welfare", "setPosition : 已在Welfare，不跳转");
            scrollToWelfare(scrollTo);
            return;
        }
        int preTab = MainTabConfig.currentTab;
        reportTabPosition(position);
        ((ActivityBookShelf) getActivity()).updateStatusBarColor(position);
        hideCurrentTab();
        BaseFragment fragment = createTabFragment(position, state, args, scrollTo);
        View v = fragment.getView();
        // A view that already has a parent is only made visible. Otherwise it gets full-size
        // layout params, -1 on both sides, and is inserted at index 0.
        if (v.getParent() != null) {
            // it's already this layout's child
            v.setVisibility(View.VISIBLE);
        } else {
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            }
            tabLayout.addView(v, 0);
        }
        LOG.time("Maintab addView");
        // Deselection reads currentTab before it is reassigned below, so it clears the previous
        // tab.
        setTabSelected(MainTabConfig.currentTab, false);
        setTabSelected(position, true);

        MainTabConfig.currentTab = position;
        SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", position);
        // Entering tab 2 pushes gold tasks, pulls the gold config, refreshes shelf sync and hides
        // the gold tip.
        if (position == 2) {
            GoldHelper.getInstance().pushTask(null);
            GoldHelper.getInstance().pullCfgAndSave();
            BookShelfSync.getInstance().refresh();
            hideShelfGoldTip();
        }
        boolean lifecycle = isShowing();

        LOG.E("reyun_welfare_", "setPosition : lastPosition : " + preTab);
        // 冷启动时候预处理
        if (preTab != 2 && isByColdStart && !lifecycle) {
            if (PluginRely.isDebuggable()) {
                LOG.E("reyun_welfare_", "setPosition : 投放调起，默认跳转为书城，需要再次调用福利页生命周期函数");
            }
            lifecycle = true;
        }
        // scrollTo reaches the welfare page here only when the tab is started; when this fragment
        // is not showing, the scroll request is dropped.
        if ((lifecycle)) {
            if (PluginRely.isDebuggable()) {
                LOG.E("reyun_welfare_", "setPosition : onstart");
            }
            LOG.time("fragment.onStart");
            fragment.onStart();
            LOG.time("fragment.onStart2");
            fragment.onResume();
            LOG.time("fragment.onResume");

            LOG.E("jump_welfare", "setPosition : 跳转Welfare");
            scrollToWelfare(scrollTo);


        }

        // Entering tab 4 uploads mine tasks and checks the third-party author result 100 ms later
        // on the application handler.
        if (position == 4) {
            MineRely.uploadTasks();

            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThirdAuthorHelper.checkResult();
                }
            }, 100);
        }
        // The screen pop ad is considered only for tabs 0 and 1 and never for back navigation,
        // including the initial tab set in onCreateView.
        if (!isBack) {
            if (position == 0 || position == 1) {
                showScreenPopAd();
            }
        }

    }

    /**
     * 显示弹窗广告
     */
    private void showScreenPopAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        boolean isShowScreenPop = AdUtil.isShowScreenPopAd(adProxy, bundle);
        if (isShowScreenPop) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        }
    }

    /**
     * Every getHandler() call in this class, including host callbacks and posted scroll messages,
     * goes to the current tab fragment's handler. Only before any tab exists does the base handler
     * answer; super.getHandler() is used where this fragment's own handler is needed.
     */
    @Override
    public Handler getHandler() {
        TabHolder holder = getCurrentHolder();
        if (holder != null) {
            return holder.fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 11001:
                onShelfTick(true);
                break;
            case 11002:
                onShelfTick(false);
                break;
            case 102002:
                hideShelfGoldTip();
                break;
            case 910031:
                updateMineRedPoint();
                break;
            // Switches to the book store, then sends the same what and arg1 to getHandler(), which
            // is now the book store tab's handler, and consumes the original.
            case 910041: {
                setPosition(MainTabConfig.bookStoreIndex);
                Message message = getHandler().obtainMessage();
                message.what = 910041;
                message.arg1 = msg.arg1;
                getHandler().sendMessage(message);
                handled = true;
                break;
            }
            case 920041:
                // Message 920041 starts the countdown from its Bundle's user and endTime unless
                // the box countdown is hidden.
                if (!MainTabConfig.hideBoxCountdown && msg.getData() != null) {
                    onVisibilityTick(true);
                    startThirtyTaskCountdown(msg.getData().getString("user"), msg.getData().getLong("endTime", 0L));
                }
                break;
            case 920042:
                if (!MainTabConfig.hideBoxCountdown) {
                    if (thirtyTaskEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                        formatCountdown(thirtyTaskEndTime - PluginRely.getServerTimeOrPhoneTime());
                        // 对齐到下一秒再刷新
                        long delay = 1001L - PluginRely.getServerTimeOrPhoneTime() % 1000L;
                        super.getHandler().sendEmptyMessageDelayed(920042, delay);
                        break;
                    }
                    // Once the end time has passed, the badge replaces the countdown and the end
                    // time is reset.
                    refreshBoxCountdown();
                    thirtyTaskEndTime = 0L;
                }
                break;
            case 920054:
                ThreadPoolHelper2.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ContinueReadManager.coldStartPending) {
                            ContinueReadManager.requestColdRecBook();
                        }
                    }
                });
                break;
            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean hasWebView() {
        return MainTabConfig.currentTab == MainTabConfig.bookStoreIndex;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    /**
     * Each later rule overrides the earlier ones. A fresh start resets currentTab to -1, so
     * setPositionFull never sees the chosen tab as already current; restored state supplies the
     * saved index. A channel template value other than -1 selects the launch-type rules below;
     * without one the tab starts at 0.
     */
    private int computeInitialPosition(Bundle savedInstanceState) {
        int position = 0;
        if (savedInstanceState == null) {
            MainTabConfig.currentTab = -1;
            position = SPHelper.getInstance().getBoolean("enterBookStore", false) ? MainTabConfig.bookStoreIndex : MainTabConfig.defaultIndex;
        } else {
            position = savedInstanceState.getInt(TAB_FOCUS_KEY, -1);
        }

        final boolean mIsChannelTemplate = Device.getChannelTemplate() != -1;
        if (mIsChannelTemplate) {
            switch (WelfareTabHelper.getLaunchType()) {
                case 1: {
                    // 如果仅有一本书，则直接跳转到书城
                    position = DBAdapter.getInstance().queryALLBook().size() == 1 ? MainTabConfig.bookStoreIndex : 0;
                    break;
                }
                case 2: {
                    if (WelfareTabHelper.getHomePage() == 1) {
                        position = 0;
                    } else {
                        position = MainTabConfig.bookStoreIndex;
                    }
                    break;
                }
                case 3:
                case 5:
                    position = 0;
                    break;
                case 4: {
                    // APP_LAUNCH_INTERVAL is in hours, 1 by default. For 2 hours the window is
                    // 7,200,000 ms: a stored home time one hour old, or no stored time, gives the
                    // shelf, and an interval of 0 always gives the book store. The stored time is
                    // then cleared.
                    long time = SPHelperTemp.getInstance().getLong("sp_home_key", 0);
                    int interval = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1);
                    int intervalMili = interval * 60 * 60 * 1000;
                    boolean isShowBookShelf = intervalMili != 0 && (time == 0 || (System.currentTimeMillis() - time < intervalMili));
                    position = isShowBookShelf ? 0 : MainTabConfig.bookStoreIndex;
                    // 只允许生效一次
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0);
                    break;
                }
                case 6: {
                    position = 2;
                    break;
                }
                case 7:
                    position = MainTabConfig.bookStoreIndex;
                    break;
                default:
                    break;
            }
        } else {
            position = 0;
        }
        // Before the select has been shown, it picks the shelf or, with a channel template, the
        // book store. After it, the book store, unless the channel's launch type decided above.
        if (!PluginRely.hasShowedSelect()) {
            position = Device.getChannelTemplate() == -1 ? 0 : MainTabConfig.bookStoreIndex;
        }

        if (PluginRely.hasShowedSelect() && !mIsChannelTemplate) {
            position = MainTabConfig.bookStoreIndex;
        }

        // A navPosition extra of zero or more in the launching intent overrides everything above
        // except the welfare jump below.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            int tempPosition = intent.getIntExtra("navPosition", -1);
            if (tempPosition > -1) {
                position = tempPosition;
            }
        }
        // Net earning mode, or the one-time jump flag, forces tab 2; the flag is cleared on both
        // paths so it applies once.
        if (WelfareAbUtil.isNetEarning()) {
            WelfareAbUtil.INSTANCE.setJumpWelfare(false);
            position = 2;
            LOG.W("WelfareABUtil", "NetEarning=true ");
        } else {
            if (WelfareAbUtil.INSTANCE.isJumpWelfare()) {
                WelfareAbUtil.INSTANCE.setJumpWelfare(false);
                position = 2;
                LOG.W("WelfareABUtil", "initPosition: position = " + position);
            }
        }
        LOG.W("initPosition", "position = " + position);
        return position;
    }

    private void onShelfTick(boolean resubscribe) {

    }

    private void onVisibilityTick(boolean resubscribe) {
    }

    /**
     * The three actions registered here are the ones handlerReceive handles.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_exitread_request_gold_info", "dj.action.showthirtytask.dialog", "dj.action.shownewusrgift.dialog");
    }

    /**
     * Each action is ignored unless the presenter's view is attached and this fragment is resumed.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("action_exitread_request_gold_info".equals(intent.getAction())) {
            int totalGold = intent.getIntExtra("param_usr_gold_count", 0);
            int readTime = intent.getIntExtra("param_usr_read_duration", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "阅读时长累计超过5分钟，触发关书：本次开书时金币数是--> " + totalGold + "---阅读时长：" + readTime + "---当前页面是否resume：" + resumed);
            }
            if (!mPresenter.isViewAttached() || !resumed) {
                return;
            }
            // While a gold tip is showing, no reward request is made.
            if (goldTipShowing) { // 如果此时已有提示正在展示，不再请求，直接返回
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
                }
                return;
            }
            // The fetcher is created once and reused; a successful result goes to showGoldTip with
            // its duration and gold.
            if (goldRewardFetcher == null) {
                goldRewardFetcher = new GoldRewardFetcher(new GoldRewardFetcher.RewardCallback() {
                    @Override
                    public void onResult(boolean success, int gold, int duration) {
                        if (success) {
                            showGoldTip(duration, gold);
                        } else {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("gold_recon", "请求金币数失败了，不显示");
                            }
                        }
                    }
                });
            }
            goldRewardFetcher.request(readTime, totalGold);
        } else if ("dj.action.showthirtytask.dialog".equals(intent.getAction())) {
            if (!mPresenter.isViewAttached() || !resumed) {
                ThirtyTaskManager.INSTANCE.onDialogNotShown();
                AdStatistics.trackThirtyTaskEvent("展示失败", "", "不在主界面");
                return;
            }
            if (MainTabConfig.isWelfareTab()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                }
                ThirtyTaskManager.INSTANCE.onDialogNotShown();
                AdStatistics.trackThirtyTaskEvent("展示失败", "", "当前在福利tab");
                return;
            }
            if (GlobalFieldRely.isShowingGlobalDialog) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_dialog", "有全局弹窗正在展示，不显示");
                }
                ThirtyTaskManager.INSTANCE.onDialogNotShown();
                AdStatistics.trackThirtyTaskEvent("展示失败", "", "有全局弹窗正在展示");
                return;
            }
            Parcelable thirtyTask = intent.getParcelableExtra("param_parcelable_data");
            if (thirtyTask instanceof ThirtyTaskData) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    ThirtyTaskManager.INSTANCE.onDialogNotShown();
                    AdStatistics.trackThirtyTaskEvent("展示失败", "", "当前activity finish");
                    return;
                }
                ThirtyTaskData data = (ThirtyTaskData) thirtyTask;
                // data.c() chooses between ThirtyTaskDialog and ThirtyTaskSimpleDialog.
                if(data.c()){
                    ThirtyTaskDialog td = new ThirtyTaskDialog(activity);
                    td.bindData(data);
                    td.show();
                } else {
                    ThirtyTaskSimpleDialog dialog = new ThirtyTaskSimpleDialog(activity);
                    dialog.bindTaskData(data);
                    dialog.show();
                }
            } else {
                AdStatistics.trackThirtyTaskEvent("展示失败", "", "数据解析失败");
            }
        } else if ("dj.action.shownewusrgift.dialog".equals(intent.getAction())) {
            LOG.D("new_user_gift", "收到广播,ACTION_SHOW_NEW_USR_GIFT_DIALOG： isResume：" + resumed + "--mPresenter.isViewAttached():" + mPresenter.isViewAttached());
            if (!mPresenter.isViewAttached() || !resumed) {
                return;
            }
            // The new user gift dialog only appears on the shelf or book store tab. It is shown
            // one second later through the presenter, and only if the extra is NewUsrGiftData.
            if (!MainTabConfig.isShelfTab() && !MainTabConfig.isBookStoreTab()) {
                LOG.D("new_user_gift", "当前不在书城或者书架,不弹窗");
                return;
            }
            Parcelable thirtyTask = intent.getParcelableExtra("param_parcelable_data");
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (thirtyTask instanceof NewUsrGiftData) {
                        LOG.D("new_user_gift", "获取到弹窗数据：" + ((NewUsrGiftData) thirtyTask).toString());
                        mPresenter.showNewUserGiftDialog(((NewUsrGiftData) thirtyTask));
                    } else {
                        LOG.D("new_user_gift", "Parcelable数据转换格式异常,不弹窗");
                    }
                }
            }, 1 * 1000);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean mode) {
        // Every cached tab is told, hidden ones included.
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null)
                tabHolders[i].fragment.onMultiWindowModeChanged(mode);
        }
        super.onMultiWindowModeChanged(mode);
    }

    @Override
    public boolean onMenuOpened() {
        // Forwards to the current tab's fragment when it has one.
        if (getCurrentHolder().fragment != null) {
            return getCurrentHolder().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every cached tab gets each result, so each must filter by request code.
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null)
                tabHolders[i].fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The target method is not accessible from this class, so it is invoked by reflection on the
     * current tab's fragment. Access and invocation errors are only printed, and the base class is
     * called either way.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // onFragmentResult 不可直接访问，通过反射转发给当前tab
        Class[] paramTypes = new Class[]{int.class, int.class, Intent.class};
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", paramTypes);
        try {
            method.invoke(getCurrentHolder().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each tab's Bundle is stored under its index as a string, for example "0", but only when
        // non-empty. Only tabs hidden at least once have one, so the current tab's latest state is
        // included only from an earlier hide.
        outState.putInt(TAB_FOCUS_KEY, MainTabConfig.currentTab);
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null) {
                if (tabHolders[i].savedState != null && !tabHolders[i].savedState.isEmpty()) {
                    outState.putBundle(String.valueOf(i), tabHolders[i].savedState);
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current tab is paused only if the matching resume was forwarded.
        if (resumed) {
            TabHolder holder = getCurrentHolder();

            if (holder != null && holder.fragment != null) {
                holder.fragment.onPause();
            }
        }
        resumed = false;
        if (isCommunityTipShowing()) {
            hideCommunityTip();
        }
        // The gold tip is made INVISIBLE rather than GONE, so onResume can tell it was hidden by
        // pausing and show it again.
        if (isShelfGoldTipShowing()) {
            setShelfGoldTipVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwarding, red point and badge refresh, page reporting, exposure tracking and tip
        // restore run only on the change from paused to resumed. The pending dialog, countdown
        // state and notification prompt are checked on every call.
        if (!resumed) {
            TabHolder holder = getCurrentHolder();
            if (holder != null && holder.fragment != null) {
                holder.fragment.onResume();
                checkShelfDialog(holder);
            }
            updateMineRedPoint();
            updateShelfGoldCount();
            sendTabFunction(MainTabConfig.currentTab);
            trackItemClick("get_Item", "tab曝光");
            if (isShelfGoldTipHidden()) {
                setShelfGoldTipVisibility(View.VISIBLE);
            }
        }
        resumed = true;
        ThirtyTaskManager.INSTANCE.showPendingDialog();
        refreshBoxCountdownState();
        // While pendingWelfareRefresh is set, app message 11002 is sent when the current tab is
        // not the book store.
        if (pendingWelfareRefresh) {
            if (MainTabConfig.currentTab != MainTabConfig.bookStoreIndex) {
                APP.sendEmptyMessage(11002);
            }
        }

        // When the notification prompt reports notifications turned on, the toast text depends on
        // whether the user is logged in.
        NotificationDialogManager.INSTANCE.showIfNeeded(0, getActivity(), new PluginRely.IPluginOnNotificationApplyDialogListener() {
            @Override
            public void onConfirmResult(boolean isOpen) {
                if (isOpen) {
                    if (PluginRely.isLoginSuccess()) {
                        APP.showToast("通知开启成功,300金币已到账!可前往福利页进行领取");
                    } else {
                        APP.showToast("通知开启成功,300金币已到账!登录后可领取");
                    }
                }

            }
        });
    }

    /**
     * 上报当前所在的tab页
     *
     * @param position
     */
    private void sendTabFunction(int position) {
        if (position == 0) {
            WelfareTabHelper.reportPage(1);
        } else if (position == MainTabConfig.bookStoreIndex) {
            WelfareTabHelper.reportPage(5);
        } else if (position == 2) {
            WelfareTabHelper.reportPage(6);
        } else if (position == 4) {
            WelfareTabHelper.reportPage(4);
        }
    }

    /**
     * Destroys every cached tab fragment, then removes the idle handler; a failure there is only
     * printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null)
                tabHolders[i].fragment.onDestroy();
        }
        try {
            if (idleHandler != null) {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * If oldFragment is not the current tab's fragment, every slot holding it is cleared so that
     * tab is rebuilt on its next visit. Otherwise newFragment takes the current slot and is wired
     * as in createTabFragment with no saved state. The host falls back to the application handler
     * when getHandler() returns null.
     */
    @Override
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        TabHolder holder = getCurrentHolder();
        if (holder == null || getCurrentHolder().fragment != oldFragment) {
            for (int i = 0; i < tabHolders.length; i++) {
                if (tabHolders[i] != null && tabHolders[i].fragment == oldFragment) {
                    tabHolders[i] = null;
                }
            }
            return;
        }
        getCurrentHolder().fragment = newFragment;
        newFragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(newFragment, "mParentFragment", this);
        Handler handler = getHandler();
        Handler hostHandler = handler == null ? IreaderApplication.getInstance().getHandler() : handler;
        FragmentHostCallback mHost = new FragmentHostCallback(getActivity(), hostHandler, 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(newFragment, "mHost", mHost);
        Util.setField(newFragment.getChildFragmentManager(), "mHost", mHost);
        Util.setFragmentManagerViewModel(newFragment.getChildFragmentManager());
        newFragment.onAttach(getActivity());
        newFragment.onCreate(null);
        View v = newFragment.onCreateView(newFragment.getLayoutInflater(), tabLayout, null);
        if (v.getParent() == null) {
            v = FragmentViewWrapper.wrap(v);
        }
        Util.setField(newFragment, "mView", v);
        newFragment.onViewCreated(v, null);
        newFragment.onActivityCreated(null);
        newFragment.setParentCallbak(this);
        // The old view is removed from tabLayout only when the new view has no parent of its own.
        if (v.getParent() != null) {
            v.setVisibility(View.VISIBLE);
        } else {
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            }
            tabLayout.removeView(oldFragment.getView());
            tabLayout.addView(v, 0);
        }
    }



    /**
     * Pairs a tab's fragment with the Bundle that hideCurrentTab last saved for it.
     */
    static class TabHolder {
        BaseFragment fragment;
        Bundle savedState;
    }

    /**
     * Content is the badge text of the tab at index 2 followed by a comma when present, then the
     * mine tab's red point state, for example "5,有红点". Any exception is ignored.
     */
    private void trackItemClick(String eventType, String position) {
        try {
            StringBuilder sb = new StringBuilder();
            if (getShelfTab() != null) {
                if (!TextUtils.isEmpty(getShelfTab().getBadgeText())) {
                    sb.append(getShelfTab().getBadgeText());
                    sb.append(",");
                }
            }
            if (getMineTab() != null) {
                boolean hasRed = getMineTab().isRedPointVisible();
                if (hasRed) {
                    sb.append("有红点");
                } else {
                    sb.append("无红点");
                }
            }

            JSONObject obj = new JSONObject();
            obj.put("block", "Item");
            obj.put("position",position);
            obj.put("content", sb.toString());
            AdStatistics.track(eventType, obj);
        } catch (Exception e) {
        }

    }

    /**
     * Reports a tab switch to the tab_bar page with the new index as resource id.
     */
    private void trackTabSwitch(int position) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("page_type", "tab_bar");
        eventData.put("cli_res_type", "fn_tab");
        eventData.put("cli_res_id", String.valueOf(position));
        eventData.put("act_type", "switch");
        BEvent.clickEvent(eventData, true, null);
    }

    /**
     * Runs only before the select dialog has been shown. More than one second after view creation
     * counts as returning to this screen: the shelf container sends the select message and
     * BookLibraryFragment sends app message 186. Within that first second, only a connected
     * BKShelfContainerFragment opens the dialog directly.
     */
    private void checkShelfDialog(TabHolder holder) {
        if (!PluginRely.hasShowedSelect()) {
            long diffTime = System.currentTimeMillis() - lastShowTime;
            if (diffTime > 1000L) {
                if (holder.fragment instanceof BaseBKShelfContainerFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + holder.fragment);
                    sendShelfMessage("监听从其他界面回来时");
                } else if (holder.fragment instanceof BookLibraryFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + holder.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }
            } else if (holder.fragment instanceof BKShelfContainerFragment && NetworkUtil.isConnected()) {
                ActivityHelper.showSelectDialog();
            }
        }
    }

    /**
     * Only tab 0's fragment, while this fragment is showing, gets beforeTabSwitch.
     */
    private void refreshContainerFragmentIfNeed() {
        if (MainTabConfig.currentTab == 0) {
            TabHolder tabHolder = tabHolders[MainTabConfig.currentTab];
            if (tabHolder != null) {
                BaseFragment fragment = tabHolder.fragment;
                if (isShowing() && fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).beforeTabSwitch();
                }
            }
        }
    }

    /** Shows the current tab's page again (it reloads on resume). */
    public void refreshCurrentTab() {
        // Calls onResume again directly, with no onPause first and no change to the resumed flag.
        TabHolder holder = getCurrentHolder();
        if (holder != null && holder.fragment != null) {
            holder.fragment.onResume();
        }
    }
}
