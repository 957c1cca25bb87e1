/*
 * Builds and drives the top bar of the reading menu: a head row with back, more, cache and
 * add-to-shelf items, plus a jump-remind strip pinned near the bottom of the screen. Every
 * tappable item is routed through one click listener, which forwards the view's integer tag and
 * the title bar's content top to the registered ListenerMenuBar. Setters only store flags such as
 * VIP/assets, chapters left to download and shelf status. refreshCacheItem and refreshAddBkItem
 * turn those flags into icons, colours and text, and they run again on each night/day switch. The
 * open and close animations report the bar's measured height to the MenuOpenCloseListener and
 * attach or detach the floating layout, so that listener must be set before either animation runs.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.Util;
import download.chapter.ChapDownloadProgress;

@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {
    /**
     * Built once, when the class is initialized, from the internal cache directory plus a fixed
     * suffix.
     */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";

    // the cache item view's container: easy to set listener
    private View cacheContainer;
    // this is the cache container's icon
    private ImageView cacheIconView;
    // this is the cache container's text
    private TextView cacheTextView;
    // this is the add shelf view
    private TextView addBkView;
    // the more item's container
    private ViewGroup moreContainer;

    /**
     * The inflated head row, kept so its background can be recoloured when night mode changes.
     */
    private ViewGroup headLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView moreHintView;
    /**
     * Strip added near the bottom in build; it starts GONE, is hidden again on each open and fades
     * out on close.
     */
    private LinearLayout jumpRemindLayout;
    /**
     * Its image follows resetStatus, switching between the clickable and not-clickable reset
     * icons.
     */
    private ImageView resetButton;
    private View jumpDividerView;

    // currJump status : have change or not
    private boolean resetStatus = true;
    // night change if or not
    private boolean nightChecked;
    // is vipCache
    private boolean hasVipOrAssets;
    // has chapters that still need downloading or not
    private boolean needDownChap;
    // add book shelf visible or not
    protected boolean mIsAddBookShelfVisible;
    // already add or not
    protected boolean mHasAddBk;
    // has cache task or not
    private boolean hasTask;
    // cache download finished or not
    private boolean cacheDownloaded;

    private View.OnClickListener ideaOnClickListener;
    /**
     * Receives every menu item click; while it is null, clicks are only sent to analytics.
     */
    private ListenerMenuBar listenerMenuBar;
    private MenuOpenCloseListener menuOpenCloseListener;

    /**
     * Both callbacks receive the measured height of mButtomLayout, taken after layout on open and
     * before the close animation starts.
     */
    public interface MenuOpenCloseListener {
        public void menuOpen(int height);

        public void menuClose(int height);
    }

    /**
     * Shared by every item; the item is told apart only by the Integer tag that build or
     * setTTSEntranceView puts on it.
     */
    private OnClickListener menuItemClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Unboxing fails on a view with no tag, so any view given this listener must also get
            // an Integer tag (1 back, 4 more, 24 cache, 18 add shelf, 9 TTS).
            int tag = (Integer) v.getTag();
            // Content top of the title bar: a top of 0 with the 60px padding from setBarPadding
            // gives 60.
            int topY = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            // Util.inQuickClick drops rapid repeat taps, but the analytics call below still runs
            // for them.
            if (listenerMenuBar != null && !Util.inQuickClick())
                listenerMenuBar.onMenuBar(getId(), tag, 0, topY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Scales progress against a base: with currentIndex 15, startIndex 10 and endIndex 31 (so last
     * index 30), MathUtil.percent receives 5 and 20, and its result is cast to int.
     */
    private int calcPercent(int valueHave, int valueMinus, int valueMax) { // 计算缓存百分比
        return (int) MathUtil.percent((valueHave - valueMinus), (valueMax - valueMinus));
    }

    /**
     * Stores the flag and redraws the add-shelf text at once; refreshAddBkItem uses addBkView
     * without a null check, so build must have run first.
     */
    public void updateAddShelfStatus(boolean isAdd) {
        setHasAddBkStatus(isAdd);
        refreshAddBkItem();
    }

    /**
     * Only stores the flag; no view visibility is changed here.
     */
    public void setAddBkVisible(boolean isAddBkVisible) {
        mIsAddBookShelfVisible = isAddBkVisible;
    }

    /**
     * Replays a real tap, so the same tag-18 path through menuItemClickListener runs, and only
     * while the add-shelf item is visible.
     */
    public void performAddShelf() {
        if (addBkView != null && addBkView.getVisibility() == View.VISIBLE)
            addBkView.performClick();
    }

    public void invalidateChapDownloadProgress(ChapDownloadProgress result, boolean isComplete) {
        // endIndex is exclusive, so subtracting 1 gives the last chapter index, which serves as
        // the 100% mark.
        refreshCacheViewRatio(isComplete, result.currentIndex, result.startIndex, result.endIndex - 1);
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        menuOpenCloseListener = listener;
    }

    /**
     * The icon follows hasVipOrAssets; the text shows the downloaded label once a download
     * finished or nothing needs downloading.
     */
    private void refreshCacheItem() {
        if (cacheIconView != null) {
            if (hasVipOrAssets)
                cacheIconView.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
            else
                cacheIconView.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
        }
        if (cacheTextView != null) {
            if (cacheDownloaded || !needDownChap) {
                cacheTextView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
                cacheTextView.setText("已下载");
            } else {
                // Only the colour is reset here, so any progress percentage already shown stays in
                // place.
                cacheTextView.setTextColor(ReadMenuAdapter.getMenuTextColor());
            }
        }
    }

    private void refreshAddBkItem() {
        if (mHasAddBk) {
            addBkView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
            addBkView.setText(R.string.read_menu_has_addbk);
        } else {
            addBkView.setTextColor(ReadMenuAdapter.getMenuTextColor());
            addBkView.setText(APP.getString(R.string.add_to_bookshelf));
        }
    }

    public ReadMenu_Bar(Activity activity) {
        super(activity);
    }


    public ReadMenu_Bar(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public ReadMenu_Bar(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
    }

    /**
     * A positive bookId marks the book as online, which later decides whether build shows the more
     * button.
     */
    public ReadMenu_Bar(Activity activity, int bookId, boolean isNotCover, boolean isGiftSwitchOn) {
        super(activity);
        this.mBookId = bookId;
        this.mIsOnlineBook = bookId > 0;
        this.mIsNotCover = isNotCover;
        this.mIsGiftSwitchOn = isGiftSwitchOn;
    }

    /**
     * super.build must come first because it supplies mInflater and the title bar this method
     * fills.
     */
    public void build(int type) {
        super.build(type);
        // Any failure while inflating is only logged, so some fields can stay null; later code
        // checks them before use.
        try {
            // Inflated with no parent, so the row gets its size from the params passed to
            // addTitleBar below.
            ViewGroup headView = (ViewGroup) mInflater.inflate(R.layout.read_menu_head_layout, null);
            headLayout = headView;
            headView.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
            backButton = (ImageView) headView.findViewById(R.id.read_back);
            moreContainer = (ViewGroup) headView.findViewById(R.id.read_more_container);
            moreHintView = (ImageView) headView.findViewById(R.id.iv_read_more_hint);
            moreButton = (ImageView) headView.findViewById(R.id.read_more);
            cacheTextView = (TextView) headView.findViewById(R.id.menu_head_item_cache_tv);
            cacheIconView = (ImageView) headView.findViewById(R.id.menu_head_item_cache_iv);
            cacheContainer = headView.findViewById(R.id.cache_container);
            addBkView = (TextView) headView.findViewById(R.id.menu_head_item_addbk);
            backButton.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
            moreButton.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());

            // add listener
            backButton.setOnClickListener(menuItemClickListener);
            moreContainer.setOnClickListener(menuItemClickListener);
            cacheContainer.setOnClickListener(menuItemClickListener);
            addBkView.setOnClickListener(menuItemClickListener);
            // set tag
            backButton.setTag(1);
            moreContainer.setTag(4);
            cacheContainer.setTag(24);
            addBkView.setTag(18);

            // Gives the TTS entrance the same listener with tag 9, so it also reaches
            // listenerMenuBar.onMenuBar.
            setTTSEntranceView(menuItemClickListener, 9);

            addTitleBar(headView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // The strip starts hidden; setReadJumpRemind is handed its reset button and both text
            // views to manage.
            jumpRemindLayout = (LinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind_layout, null);
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
            jumpRemindLayout.setVisibility(View.GONE);
            resetButton = (ImageView) jumpRemindLayout.findViewById(R.id.read_jump_reset);
            resetButton.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
            jumpDividerView = jumpRemindLayout.findViewById(R.id.read_jump_divider);
            jumpDividerView.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
            TextView chapNameView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_Name);
            TextView currJumpView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_currJump);
            setReadJumpRemind(jumpRemindLayout, resetButton, chapNameView, currJumpView);

            // 80dp tall, full width minus 10dp side margins, aligned to the bottom of this layout.
            RelativeLayout.LayoutParams jumpRemindBtnLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 80));
            jumpRemindBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            jumpRemindBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

            jumpRemindBtnLayout.leftMargin = jumpRemindBtnLayout.rightMargin = Util.dipToPixel2(10);
            int bottomMargin = Util.dipToPixel(getContext(), 126);

            // In immersive mode the navigation bar overlaps the bottom, so the strip is raised by
            // its height.
            if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                int navigationBarHeight = DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
                // If no positive height is reported, 60dp is added instead, giving 126dp + 60dp in
                // total.
                bottomMargin += navigationBarHeight <= 0 ? Util.dipToPixel2(60) : navigationBarHeight;
            }

            jumpRemindBtnLayout.bottomMargin = bottomMargin;
            addView(jumpRemindLayout, jumpRemindBtnLayout);

        } catch (Throwable e) {
            LOG.e(e);
        }

        // Sits outside the try, so this analytics event is sent on each build even if inflation
        // failed.
        AdStatistics.bookstoreUncompleteQuantity("get_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", null, "弹出阅读页菜单");

        if (isNotNull(moreContainer)) {
            // The more button is shown only for online books, meaning a positive bookId.
            moreContainer.setVisibility(mIsOnlineBook ? View.VISIBLE : View.GONE);
        }

        // Applies the flags set before build, then the current night or day colours.
        refreshCacheItem();
        refreshAddBkItem();
        updateTextColorByNightModel();
    }

    public boolean isShowMore() {
        return moreContainer != null && moreContainer.getVisibility() == View.VISIBLE;
    }

    public void showMoreHint(boolean show) {
        if (moreHintView != null) {
            moreHintView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isShowMoreHint() {
        return moreHintView != null && moreHintView.getVisibility() == View.VISIBLE;
    }

    public void VISIBLEPackOrder() {
    }

    /**
     * Below API 30 the padding is applied at once. From API 30 it is posted until after layout and
     * applied only while the bar sits at y 0 and its padding differs.
     */
    public void setBarPadding(final int top) {
        if (Build.VERSION.SDK_INT < 30) {
            mTitleBarLayout.setPadding(0, top, 0, 0);
        } else {
            mTitleBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mTitleBarLayout.getY() == 0 && mTitleBarLayout.getPaddingTop() != top) {
                        mTitleBarLayout.setPadding(0, top, 0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onCloseAnimation() {
        // Ignored while an animation is still running, so a second close cannot start mid-slide.
        if (animing)
            return;
        FloatingManager.getInstance().detach(mFloatLayout);
        if (mFloatLayout != null) {
            mFloatLayout.onRelease();
        }

        // Measured before super.onCloseAnimation so the listener gets the height the bar had while
        // open.
        final int topMenuBarHeight = mButtomLayout.getMeasuredHeight();
        menuOpenCloseListener.menuClose(topMenuBarHeight);
        Animation anim = AnimationUtils.loadAnimation(getContext(), com.torbedor.ui.R.anim.slide_out_top);
        super.onCloseAnimation();
        anim.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(anim);

        // The strip fades out over 200ms alongside the title bar sliding out.
        ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1.0f, 0f).setDuration(200).start();
    }

    @Override
    public void onEnterAnimation() {
        if (animing)
            return;

        // The animation is loaded before super.onEnterAnimation and then passed to the title bar.
        Animation anim = AnimationUtils.loadAnimation(getContext(), com.torbedor.ui.R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(anim);

        jumpRemindLayout.setVisibility(View.GONE);
        // Posted so the height is measured after the bar has been laid out, and the floating
        // layout is attached only then.
        mButtomLayout.post(new Runnable() {

            @Override
            public void run() {
                int topMenuBarHeight = mButtomLayout.getMeasuredHeight();
                menuOpenCloseListener.menuOpen(topMenuBarHeight);
                FloatingManager.getInstance().attach(mFloatLayout);
            }
        });
    }

    /**
     * Uses the same floating-layout teardown as onCloseAnimation but without animating or
     * notifying the open/close listener.
     */
    public void closeWithoutAnimation() {
        super.closeWithoutAnimation();
        FloatingManager.getInstance().detach(mFloatLayout);
        if (mFloatLayout != null) {
            mFloatLayout.onRelease();
        }
    }

    public void setListenerMenuBar(ListenerMenuBar listenerMenuBar) {
        this.listenerMenuBar = listenerMenuBar;
    }

    public void setCacheGone() {
        if (cacheContainer != null) {
            cacheContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; the icon changes on the next refreshCacheItem, from build or a
     * night/day switch.
     */
    public void setHasVipOrAssets(boolean isVip) {
        hasVipOrAssets = isVip;
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    /**
     * Despite the parameter names, start is the current index, end the base index and offset the
     * last index, matching the order calcPercent expects.
     */
    public void refreshCacheViewRatio(boolean isComplete, int start, int end, int offset) {
        int progress = calcPercent(start, end, offset);
        if (cacheTextView != null) {
            // Once complete, cacheDownloaded stays true, so every later refresh keeps the
            // downloaded label and further progress calls show only the toast.
            if (isComplete) {
                cacheDownloaded = true;
                refreshCacheItem();
                APP.showToast(R.string.chap_download_success);
            } else {
                cacheTextView.setText(progress + "%");
            }
        }
    }

    public void setNightCheck(boolean isCheck) {
        super.setNightCheck(isCheck);
        nightChecked = isCheck;
    }

    /**
     * Invalidates only the direct children of bars that are visible, then reapplies every
     * night/day resource.
     */
    public void refreshWhenNightChanged() {

        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            int length = mTitleBarLayout.getChildCount();
            for (int i = 0; i < length; i++) {
                View view = mTitleBarLayout.getChildAt(i);
                view.invalidate();
            }
        }
        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            int length = mButtomLayout.getChildCount();
            for (int i = 0; i < length; i++) {
                View view = mButtomLayout.getChildAt(i);
                view.invalidate();
            }
        }
        setResourceByNightOrDay();
    }

    public void setHasNeedDownChap(boolean hasNeedDownChap) {
        this.needDownChap = hasNeedDownChap;
    }

    public void setHasAddBkStatus(boolean hasAddBk) {
        mHasAddBk = hasAddBk;
    }

    /**
     * The super call runs first; each view is then checked for null because build may have failed
     * part way.
     */
    public void setResourceByNightOrDay() {
        super.setResourceByNightOrDay();

        if (isNotNull(headLayout)) {
            headLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
        if (isNeedShadow()) {
            resetTitleBarShadowView();
        }
        if (isNotNull(jumpRemindLayout)) {
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
        }
        refreshCacheItem();
        if (isNotNull(resetButton)) {
            // Reapplies the stored status so the reset icon picks up the new theme's image.
            setResetButtonStatus(resetStatus);
        }
        if (isNotNull(jumpDividerView)) {
            jumpDividerView.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
        }
        if (isNotNull(addBkView)) {
            refreshAddBkItem();
        }
        if (isNotNull(backButton)) {
            backButton.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
        }
        if (isNotNull(moreButton)) {
            moreButton.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());
        }
    }

    /**
     * Has no effect while the button is not shown, so the stored resetStatus is kept from the last
     * visible call.
     */
    public void setResetButtonStatus(boolean status) {
        if (resetButton != null && resetButton.isShown()) {
            resetStatus = status;
            if (status) {
                resetButton.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
            } else {
                resetButton.setImageResource(ReadMenuAdapter.getResetBtnNotClickImgRes());
            }
        }
    }

    public void setIdeaOnClickListener(View.OnClickListener listener) {
        ideaOnClickListener = listener;
    }
}
