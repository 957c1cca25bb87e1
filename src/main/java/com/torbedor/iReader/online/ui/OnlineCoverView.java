/*
 * Builds a screen that layers web views inside one FrameLayout, and in ad mode adds a two-tab
 * pager. Every constructor ends in initWebViews. It first adds a full-size underlay web view. It
 * then adds either a vertical layout with an optional toolbar above the main web view, or, when
 * ads are enabled, a pager: the first page holds the main web view under a status-bar cover, and
 * an optional second page holds a native ad. The main web view sends events to onWebViewEvent,
 * which copies page titles into the toolbar. Toolbar taps go out to an OnCoverEventListener. In ad
 * mode, scrolling the main web view fades the cover and tab strip, and showing or resuming on the
 * second tab loads the ad and sends tracking events.
 */
package com.torbedor.iReader.online.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.ReadDurationConfig;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnWebViewEventListener so the main web view can push events here. As a FrameLayout it
 * stacks children in the order they are added, which decides what draws over what.
 */
public class OnlineCoverView extends FrameLayout implements OnWebViewEventListener {

    /**
     * Power-of-two action codes passed as the index argument of onCoverAction. The navigation
     * button sends FLAG_VALUE_1 and any toolbar menu item sends FLAG_VALUE_2.
     */
    public final static int FLAG_VALUE_1 = 1;

    public final static int FLAG_VALUE_2 = 2;

    public final static int FLAG_VALUE_4 = 4;

    public final static int FLAG_VALUE_8 = 8;

    public final static int FLAG_VALUE_16 = 16;

    public final static int FLAG_VALUE_32 = 32;

    /**
     * Added to this frame before any other child, so it fills the view and draws beneath the
     * toolbar layout or the mall pager.
     */
    private NestedScrollWebView underlayWebView;
    /**
     * Declared as ProgressWebView but built as a NestedScrollWebView. It receives page loads,
     * scroll settings and title events, and sits either in contentLayout or in webContainer.
     */
    private ProgressWebView mainWebView;
    private LinearLayout contentLayout;
    private ZYToolbar toolbar;
    /**
     * Zero means the home menu item is shown; any other value hides it.
     */
    private int pageState = 0;
    private MenuItem homeMenuItem;
    private ImageMenu imageMenu;
    private Drawable shadowDrawable;
    private int shadowHeight;
    private OnCoverEventListener eventListener;
    /**
     * Set by setShadowVisible and read in dispatchDraw.
     */
    private boolean showShadow = false;
    private PlayTrendsView playTrendsView;
    /**
     * Kept apart from getContext() so releaseContext can clear it; the init methods build every
     * child view from this field.
     */
    private Context context;
    /**
     * Used as the tab strip height and, together with the status bar height, as the height of the
     * top cover and the background image.
     */
    private int toolbarHeight = Util.dipToPixel2(50);
    /**
     * Scroll distance at which the ad-mode fade reaches full strength.
     */
    private int scrollThreshold = Util.dipToPixel2(25);
    private FrameLayout mallPageLayout;

    /**
     * Set to true only on the ad path of initWebViews.
     */
    private boolean usesNativeLayout = false;
    /**
     * Only the six-argument constructor assigns this, so every other constructor takes the toolbar
     * path.
     */
    private boolean adEnabled;
    private ZYViewPager viewPager;
    private TabStripView tabStrip;
    private ImageView topBackgroundImage;
    private View statusBarCover;
    /**
     * Guards loadAdOnMallPage and onPageResumed, which have nothing to act on before initMallTab
     * runs.
     */
    private boolean mallTabInitialized;

    /**
     * Text colour that the first tab restores; the scroll fade also writes it.
     */
    private int tabSelectedColor;

    /**
     * Exists only in ad mode. It holds the main web view with statusBarCover drawn over its top,
     * and it becomes the pager's first page.
     */
    private FrameLayout webContainer;

    /**
     * Applies white or transparent to the given web view. Only the transparent case also reaches
     * the child web view, so a later white call leaves an already transparent child as it is.
     */
    private void setWebBackground(ProgressWebView webView, boolean requestTransparent) {

        int color = requestTransparent ? Color.TRANSPARENT : Color.WHITE;
        webView.setBackgroundColor(color);

        if (!requestTransparent || webView.getChildWebView() == null) {
            return;
        }

        webView.getChildWebView().setBackgroundColor(color);
    }

    /**
     * Loads the ad only while the pager shows index 1. That index exists only when
     * shouldShowMallAd added the ad page, and that same check ensured adView was created.
     */
    private void loadAdOnMallPage() {
        if (mallTabInitialized && viewPager != null && viewPager.getCurrentItem() == 1) {
            adView.loadAd();
        }
    }

    /**
     * Static bridge from the pager listener to the click report.
     */
    private static void onMallTabSelected() {
        reportMallTabClick();
    }

    /**
     * Lays the pager over this frame. It needs webContainer and, for the ad page, the adView set
     * by shouldShowMallAd, so it runs last on the ad path of initWebViews. The tab strip is added
     * after mallPageLayout so it draws on top, pushed down by the status bar height.
     */
    private void initMallTab() {
        mainWebView.setPageName("mall");
        mallTabInitialized = true;
        tabStrip = new TabStripView(context);
        tabStrip.setTabPaddingLR(Util.dipToPixel2(12));
        tabStrip.setPadding(Util.dipToPixel2(12),0,0,0);
        tabStrip.setDrawCenter(true);
        final int tabStripHeight = toolbarHeight;

        mallPageLayout = new FrameLayout(context);
        FrameLayout.LayoutParams mallPageLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mallPageLayout.setLayoutParams(mallPageLayoutParams);

        viewPager = new ZYViewPager(context);
        viewPager.setCanScroll(false);

        // Also called for its side effect: it assigns the adView field that getAdView reads below.
        final boolean hasAd = shouldShowMallAd();
        List<String> titles = new ArrayList<>();
        titles.add("福利中心");
        List<View> pages = new ArrayList<>();
        pages.add(webContainer);
        // This local View shadows the adView field, hence this.adView on the next line.
        View adView = null;
        if (hasAd) {

            adView = this.adView.getAdView(null);
            FrameLayout adLayout = new FrameLayout(context);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            adLayout.addView(adView);
            titles.add("福利商城");
            pages.add(adLayout);
        }
        // With an ad there are two titles and two pages, otherwise one of each. onPageResumed uses
        // that count of two to decide whether to report exposure.
        final MallPagerAdapter adapter = new MallPagerAdapter(pages, titles);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(false);

        // With no indicator and the same black for selected and unselected text, only the bold
        // style and the 20 sp versus 16 sp size mark the current tab.
        tabStrip.setIndicatorHeight(0);

        tabSelectedColor = 0xff000000;
        tabStrip.setTextTabSelectedColor(tabSelectedColor);
        tabStrip.setTextTabColor(tabSelectedColor);

        tabStrip.setTabPaddingLR(Util.dipToPixel2(10));
        tabStrip.setTextTabStyle(Typeface.NORMAL);
        tabStrip.setTextTabSelectedStyle(Typeface.BOLD);
        tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
        tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));

        webContainer.setBackgroundColor(Color.TRANSPARENT);
        // The strip reads its labels from the adapter, so titles and pages must stay in the same
        // order.
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            public String getTitle(int pos) {
                return adapter.getPageTitle(pos).toString();
            }
        });
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStripView, int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Index 1 is the ad page: selecting it loads the ad and reports a click. Index 0
            // restores tabSelectedColor and full opacity, undoing any fade left by web scrolling.
            public void onPageSelected(int position) {

                if (position == 1) {
                    loadAdOnMallPage();
                    tabStrip.setTextTabSelectedColor(0xff000000);
                    tabStrip.setTextTabColor(0xff000000);
                    OnlineCoverView.onMallTabSelected();
                } else {
                    tabStrip.setTextTabSelectedColor(tabSelectedColor);
                    tabStrip.setTextTabColor(tabSelectedColor);
                    tabStrip.setAlpha(1f);
                }
            }
        });
        // Added before the pager so it draws behind it. Its height covers the status bar plus the
        // tab strip, the area the strip overlays.
        topBackgroundImage = new ImageView(getContext());
        topBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, tabStripHeight + Util.getStatusBarHeight());
        topBackgroundImage.setLayoutParams(lp);
        topBackgroundImage.setBackgroundResource(R.drawable.bg_web_converview_tab1_top);

        mallPageLayout.addView(topBackgroundImage);
        mallPageLayout.addView(viewPager);

        // A white parent behind a transparent pager lets the background image and the transparent
        // web pages show through.
        mallPageLayout.setBackgroundColor(Color.WHITE);
        viewPager.setBackgroundColor(Color.TRANSPARENT);

        addView(mallPageLayout);
        LayoutParams tabLayoutParams = new LayoutParams(MATCH_PARENT, tabStripHeight);
        tabLayoutParams.setMargins(0, Util.getStatusBarHeight(), 0, 0);
        addView(tabStrip, tabLayoutParams);
    }

    /**
     * Any exception while building or sending the event is caught and logged, so a tab switch does
     * not throw from here.
     */
    private static void reportMallTabClick() {
        try {
            JSONObject data = new JSONObject();
            data.put("position", "福利商城");
            data.put("page", "福利商城");
            data.put("page_type", "welfaremall");
            data.put("top_tab", "福利商城");
            AdStatistics.track("click_welfaremall_content", data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Public and static, so callers can report exposure without an instance. It sends through
     * MineRely instead of AdStatistics and only prints failures.
     */
    public static void reportMallTabExposure() {
        try {
            JSONObject data = new JSONObject();
            data.put("page", "福利商城");
            data.put("page_type", "welfaremall");
            data.put("position", "福利商城");
            data.put("top_tab", "福利商城");
            MineRely.sensorsTrack("get_welfaremall_content", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the proxy once. If the factory returns null it falls back to a plain AdProxy, so
     * adProxy is non-null afterwards.
     */
    private void ensureAdProxy() {

        if (adProxy != null) return;

        adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            adProxy = new AdProxy();
        }
    }

    /**
     * Does nothing unless showToolbar is true, in which case toolbar stays null.
     * setBackIconVisible and updateHomeMenuItem dereference toolbar and so need this path to have
     * run. closeIcon picks the close drawable over the back arrow.
     */
    private void initToolbar(boolean showToolbar, boolean closeIcon) {
        if (showToolbar) {
            toolbar = new ZYToolbar(getContext());
            toolbar.setNavigationIcon(closeIcon ? R.drawable.off : R.drawable.titlebar_navi_back_icon);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme_bottom_bar_light));
            toolbar.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.general_titlebar_height)));
            toolbar.inflateMenu(R.menu.menu_online_coverview);
            // Every menu item reports FLAG_VALUE_2, whichever was tapped. Returning false marks
            // the click as not consumed.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (eventListener != null) {
                        eventListener.onCoverAction(OnlineCoverView.this, FLAG_VALUE_2, null);
                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });
            // Toolbar keeps a single menu listener, so this registration replaces the one above;
            // both report FLAG_VALUE_2.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (eventListener != null) {
                        eventListener.onCoverAction(OnlineCoverView.this, FLAG_VALUE_2, null);
                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });
            // The play-trends indicator is placed among the toolbar's menu views; removePlayTrends
            // undoes this.
            playTrendsView = new PlayTrendsView(getContext());
            playTrendsView.setDefaultPadding();
            toolbar.addMenuView(playTrendsView);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onCoverAction(OnlineCoverView.this, FLAG_VALUE_1, null);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // Index 0 puts the toolbar above the main web view in the vertical layout.
            contentLayout.addView(toolbar, 0);
            // Loaded only here, so a shadow exists only when a toolbar was built. onLayout
            // positions it and dispatchDraw paints it.
            shadowDrawable = ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer);
            shadowHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        }
    }

    private IAdView adView;

    private AdProxy adProxy;

    /**
     * Returns false at once unless adEnabled. Otherwise it gets an ad view for the
     * WELFARE_MALL_TAB slot through the proxy and keeps it in the adView field even if the final
     * check fails. AdUtil then decides, given the current read time in a Bundle under read_time.
     */
    private boolean shouldShowMallAd() {


        if (!adEnabled) return false;

        ensureAdProxy();
        adView = adProxy.getAdView(getContext(), getHandler(), "WELFARE_MALL_TAB");
        if (adView == null) return false;

        ReadDurationConfig readDurationConfig = ReadDurationConfig.getInstance();
        Bundle extras = new Bundle();
        extras.putLong("read_time", readDurationConfig.getReadTime());
        return AdUtil.isShowAd(adView, extras);
    }

    /**
     * Clears only the stored field; getContext() is unaffected. The init methods read this field,
     * so they would build views with a null context after this call.
     */
    public void releaseContext() {
        this.context = null;
    }

    /**
     * Ad loading runs first and checks its own guards. Exposure is reported on every resume while
     * the pager has the ad page, whichever tab is showing.
     */
    public void onPageResumed() {
        loadAdOnMallPage();
        if (!mallTabInitialized) return;
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() == 2) {
                reportMallTabExposure();
            }
        }
    }

    /**
     * index carries one of the FLAG_VALUE codes; the toolbar events sent here always pass a null
     * message.
     */
    public interface OnCoverEventListener {

        void onCoverAction(OnlineCoverView coverView, int index, Object message);
    }

    /**
     * Stops and detaches the indicator before removing it, then nulls the field so repeat calls do
     * nothing and getPlayTrendsView returns null.
     */
    public void removePlayTrends() {
        if (playTrendsView != null) {
            playTrendsView.endAnim();
            playTrendsView.setVisibility(GONE);
            playtrends.PlayTrendsHelper.detach(playTrendsView);
            toolbar.removeView(playTrendsView);
            playTrendsView = null;
        }
    }

    /**
     * Takes a View visibility value: 0, the value of View.VISIBLE, shows the navigation icon and
     * any other value hides it. Requires a toolbar.
     */
    public void setBackIconVisible(int visible) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(visible == 0 ? true : false, true);
        }
    }

    public void setEventListener(OnCoverEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Stores the state for updateHomeMenuItem and, once that method has found the menu item,
     * applies it immediately.
     */
    public void setPageState(int pageState) {
        this.pageState = pageState;
        if (homeMenuItem != null) homeMenuItem.setVisible(pageState == 0);
    }

    public void setWebScrollListener(ProgressWebView.WebScrollListener webScrollListener) {
        mainWebView.setScrollListener(webScrollListener);
    }

    public void setWebScrollEnabled(boolean scrollEnabled) {
        mainWebView.setScrollEnabled(scrollEnabled);
    }

    /**
     * invalidate triggers a redraw so dispatchDraw sees the new flag.
     */
    public void setShadowVisible(boolean visible) {
        this.showShadow = visible;
        invalidate();
    }

    public void setWebOffset(int offset) {
        mainWebView.setOffset(offset);
    }

    /**
     * Drawing after super puts the shadow over the children, at the bounds onLayout set just below
     * the toolbar.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE && showShadow && shadowDrawable != null)
            shadowDrawable.draw(canvas);
    }

    /**
     * In ad mode the refresh indicator clears the tab strip and status bar. If toolbarHeight is
     * 150 px, the status bar is 60 px and the 5 and 25 dp terms come to 15 and 75 px, it travels
     * from 225 to 285. Otherwise it starts at the status bar.
     */
    public void updateRefreshOffset() {
        if (isAdEnabled()) {
            mainWebView.setProgressViewOffset(true, toolbarHeight + PluginRely.getStatusBarHeight() + Util.dipToPixel2(5),
                    toolbarHeight + PluginRely.getStatusBarHeight() + Util.dipToPixel2(25));
        } else {
            getWebView().setProgressViewOffset(true, PluginRely.getStatusBarHeight(), PluginRely.getStatusBarHeight() + Util.dipToPixel(getContext(), 20));
        }
    }

    public void loadUrl(String url) {
        mainWebView.loadUrl(url);
    }

    public PlayTrendsView getPlayTrendsView() {
        return playTrendsView;
    }

    public ProgressWebView getWebView() {
        return mainWebView;
    }

    /**
     * Places the shadow as a full-width band under the toolbar. A toolbar measuring 150 px with
     * shadowHeight 12 gives a band from y 150 to 162.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (toolbar != null && shadowDrawable != null) {
            shadowDrawable.setBounds(0, toolbar.getMeasuredHeight(), getMeasuredWidth(), toolbar.getMeasuredHeight() + shadowHeight);
        }
    }

    /**
     * Shows a back arrow, passes true as webViewFlag and keeps the web views white. context is
     * stored before init because initWebViews reads the field.
     */
    public OnlineCoverView(Context context, boolean showToolbar) {
        super(context);
        this.context = context;
        initLayout(showToolbar, true);
    }

    /**
     * Like the above but with the icon and webViewFlag chosen by the caller; backgrounds stay
     * white.
     */
    public OnlineCoverView(Context context, boolean showToolbar, boolean closeIcon, boolean webViewFlag) {
        super(context);
        this.context = context;
        initLayoutWithAd(showToolbar, closeIcon, webViewFlag);
    }

    /**
     * Lets the caller request transparent web views; ads stay off.
     */
    public OnlineCoverView(Context context, boolean showToolbar, boolean closeIcon, boolean webViewFlag, boolean transparentBackground) {
        super(context);
        this.context = context;
        initWebViews(showToolbar, closeIcon, webViewFlag, transparentBackground);
    }

    /**
     * The only constructor that can enable the ad pager. adEnabled must be set before
     * initWebViews, which branches on it.
     */
    public OnlineCoverView(Context context, boolean showToolbar, boolean closeIcon, boolean webViewFlag, boolean transparentBackground, boolean adEnabled) {
        super(context);
        this.context = context;
        this.adEnabled = adEnabled;
        initWebViews(showToolbar, closeIcon, webViewFlag, transparentBackground);
    }

    /**
     * Inflation path: toolbar shown with a back arrow and webViewFlag true.
     */
    public OnlineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(true, true);
    }

    public OnlineCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout(true, true);
    }

    /**
     * Only event 4 is handled. Its message is cast to String and becomes the toolbar title unless
     * it is null, empty or contains the fixed host text checked below. A non-String message for
     * event 4 would throw ClassCastException.
     */
    @Override
    public void onWebViewEvent(CustomWebView v, int what, Object msg) {
        switch (what) {
            case 4:
                String title = (String) msg;
                if (toolbar != null && !TextUtils.isEmpty(title) && !title.contains("reader-app.example")) {
                    toolbar.setTitle(title);
                }
                break;
            default:
                break;
        }
    }

    public NestedScrollWebView getUnderlayWebView() {
        return underlayWebView;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Always passes false for closeIcon, so the back arrow is used.
     */
    public void initLayout(boolean showToolbar, boolean webViewFlag) {
        initLayoutWithAd(showToolbar, false, webViewFlag);
    }

    /**
     * Always passes false for transparentBackground, so backgrounds start white.
     */
    public void initLayoutWithAd(boolean showToolbar, boolean closeIcon, boolean webViewFlag) {
        initWebViews(showToolbar, closeIcon, webViewFlag, false);
    }

    /**
     * Shared end point of every constructor. It chooses the ad pager or the toolbar layout from
     * adEnabled.
     */
    public void initWebViews(boolean showToolbar, boolean closeIcon, boolean webViewFlag, boolean transparentBackground) {
        underlayWebView = new NestedScrollWebView(context, webViewFlag);
        setWebBackground(underlayWebView, transparentBackground);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        underlayWebView.setLayoutParams(layoutParams);
        addView(underlayWebView);

        // Built like the underlay, but only this view gets the event listener, so titles come from
        // it alone.
        mainWebView = new NestedScrollWebView(context, webViewFlag);
        setWebBackground(mainWebView, transparentBackground);
        mainWebView.setWebViewEventListener(this);
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mainWebView.setLayoutParams(layoutParams);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        if (isAdEnabled()) {
            mainWebView.setH5NativeAdInterface(new CustomWebView.IH5NativeAdInterface() {
                @Override
                public void onScrollAfterFling(final int scrollX, final int scrollY, int offsetY, final int oldScrollY) {
                    PluginRely.runOnUiThread(new Runnable() {

                        private void resetTabStyle() {
                            tabStrip.setAlpha(1f);
                            tabStrip.setTextTabSelectedColor(0xff000000);
                            tabStrip.setTextTabColor(0xff000000);
                        }

                        @Override
                        public void run() {
                            // fade the top cover and tabs with the scroll distance
                            float processScrollY = 1f * scrollY / scrollThreshold;
                            processScrollY = processScrollY > 1f ? 1f : processScrollY;

                            // Progress is scrollY divided by scrollThreshold, capped at 1 but not
                            // floored at 0. With a 75 px threshold, scrollY 30 gives 0.4, so the
                            // cover alpha is 102 and the tab strip opacity is 0.4; scrollY 100 is
                            // capped and gives 255.
                            final float alphaValue = processScrollY * 255;
                            // Reached at a scrollY of 0 or below, and at a scrollY of 1 only with
                            // a threshold above 463 px. Tabs return to full opacity and the cover
                            // to fully opaque.
                            if (alphaValue < 0.55f) {
                                resetTabStyle();
                                statusBarCover.getBackground().setAlpha(255);
                            } else {
                                statusBarCover.getBackground().setAlpha((int) (alphaValue));
                                tabStrip.setAlpha(alphaValue / 255f);
                                tabStrip.setTextTabSelectedColor(0xff000000);
                                tabStrip.setTextTabColor(0xd9000000);
                                tabSelectedColor = 0xff000000;
                            }
                        }
                    });
                }
            });

            // The main web view goes into webContainer instead of contentLayout. Neither
            // contentLayout nor a toolbar is added in ad mode, so showToolbar and closeIcon have
            // no effect.
            webContainer = new FrameLayout(context);
            webContainer.addView(mainWebView);
            usesNativeLayout = true;
            // Ad mode forces both web views transparent, whatever transparentBackground was, so
            // the cover and background image show through.
            setWebBackground(mainWebView, true);
            setWebBackground(underlayWebView, true);
            // Added after the web view so it draws over the top of the page; the scroll fade
            // changes its background alpha.
            statusBarCover = new View(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, toolbarHeight + Util.getStatusBarHeight());
            statusBarCover.setLayoutParams(lp);
            statusBarCover.setBackgroundResource(R.drawable.bg_web_converview_tab1_top);

            webContainer.addView(statusBarCover);

            // Must follow the creation of webContainer, which becomes the pager's first page.
            initMallTab();
        } else {
            // Non-ad path: the web view fills the vertical layout, and initToolbar may insert a
            // toolbar above it.
            contentLayout.addView(mainWebView);
            initToolbar(showToolbar, closeIcon);
            addView(contentLayout);
        }
    }

    /**
     * Needs a toolbar with the inflated menu. It shows the navigation icon, keeps the home item so
     * later setPageState calls can toggle it, and applies the current pageState.
     */
    public void updateHomeMenuItem() {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
        homeMenuItem = toolbar.getMenu().findItem(R.id.menu_online_coverview_home_id);
        homeMenuItem.setVisible(pageState == 0);
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * True only when initWebViews took the ad path.
     */
    public boolean usesNativeLayout() {
        return usesNativeLayout;
    }
}
