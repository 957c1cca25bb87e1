/*
 * Shows the reading history as a list filtered by a row of tags and by a search box, and offers a
 * manager mode for selecting and deleting entries. onViewCreated runs initViews, which wires the
 * search box and both recycler views. The presenter handles item clicks, filter requests and
 * deletes, and pushes results back through updateData, which records sticky-title rows and
 * switches between the list and the empty view. Manager mode adds top and bottom bars at runtime;
 * isManagerShowing reports them until their exit animations end. Back press and navigation clicks
 * close manager mode first, then the search bar, before default handling.
 */
package com.torbedor.iReader.read.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anim.AnimUtil;

import app.emptystate.EmptyStateView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayLauncher;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayTracker;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.MgrBottomReadHistoryView;
import com.torbedor.iReader.widget.MgrTopReadHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import readhistory.ReadHistoryPresenter;

import org.json.JSONObject;

/**
 * The presenter is created in the constructor, so mPresenter exists before any view does. The view
 * fields stay null until onViewCreated runs initViews.
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> {
    /**
     * Used for the manager bar slides, the manager layout resize, and the delay before the
     * short-play launch, so that launch starts only after the exit animation has had time to run.
     */
    public static final long ANIM_DURATION = 200L;
    private View            searchTextView;
    private View            searchClearButton;      // 搜索框清空按钮
    private EditText        searchEdit;             // 搜索框
    /**
     * Non-null only while a manager top bar is attached. exitManagerMode clears it when the
     * slide-out ends, and only if no newer bar has replaced it.
     */
    private MgrTopReadHistoryView  topManagerView;
    private MgrBottomReadHistoryView bottomManagerView;
    /**
     * Read from the fragment arguments in onCreateView, with "阅读记录_我的" as the default. Its value
     * picks the layout to inflate.
     */
    private String          previousPage;
    private View            searchLayout;
    private EmptyUI         emptyUI;
    private ViewGroup       headerLayout;

    private RecyclerView    historyRecyclerView;    // 历史记录列表
    private RecyclerView    tagRecyclerView;        // 标签列表
    private ViewGroup       rootLayout;
    private ReadHistoryAdapter historyAdapter;      // 历史记录适配器
    private ReadHistoryTagAdapter tagAdapter;       // 标签列表适配器
    private LinearLayout    managerLayout;
    private TextView        managerTextView;
    private LinearLayout    contentLayout;
    /**
     * Gets the positions of the uiType 4 rows on every updateData call.
     */
    private StickyItemDecoration stickyDecoration;
    /**
     * Assigned only in showSearchKeyboard. Until then hideSoftInput does nothing.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Created on first use and reused each time the "短剧" top tab has no data.
     */
    private EmptyStateView customEmptyView;

    public ReadHistoryFragment() {
        super();
        setPresenter(new ReadHistoryPresenter(this));
    }

    /**
     * The all-selected flag comes from comparing the count with the adapter's selectable count.
     * For example, 3 selected out of 3 selectable sets it, and 2 out of 3 clears it.
     */
    private void updateSelectedCount(int selectedCount) {
        if (bottomManagerView != null) {
            bottomManagerView.setSelectedCount(selectedCount);
            bottomManagerView.setAllSelected(selectedCount == historyAdapter.getSelectableCount());
        }
        if (topManagerView != null) {
            // The title wording depends on whether the current tag is "短剧". A count of 0 shows the
            // "none selected" string, and any higher count is formatted into the "selected num"
            // string.
            if ("短剧".equals(getCurrentTag())) {
                topManagerView.setTitleText(selectedCount > 0 ? getResources().getString(R.string.shortplay_shelf_fold_selected_num, selectedCount) : getResources().getString(R.string.shelf_selected_none_shortplay));
            } else {
                topManagerView.setTitleText(selectedCount > 0 ? getResources().getString(R.string.shelf_fold_selected_num, selectedCount) : getResources().getString(R.string.shelf_selected_none_book));
            }
        }
    }

    /**
     * Resets emptyUI before choosing a state. The "短剧" top tab gets a custom view with a clickable
     * action, and every other tab gets the standard none state with a tip.
     */
    private void showEmptyView() {
        if (emptyUI != null) {
            if (!emptyUI.isHide()) {
                emptyUI.hide();
            }

            if ("短剧".equals(mPresenter.getTopTab())) {
                if (customEmptyView == null) {
                    customEmptyView = new EmptyStateView(getActivity());
                    customEmptyView.setActionClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // True when the bar tab is anything other than "书架"
                            // (case-insensitive). In that case the fragment finishes before short
                            // plays open.
                            final boolean bookShelf = !"书架".equalsIgnoreCase(mPresenter.getBarTab());
                            // Manager mode is closed first so its bars can animate out. The launch
                            // is posted ANIM_DURATION later to give that animation time.
                            if (isManagerShowing()) {
                                exitManagerMode();
                            }
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (bookShelf) {
                                        finish();
                                    }
                                    ShortPlayLauncher.INSTANCE.openShortPlay(getActivity());
                                }
                            }, ANIM_DURATION);
                            ShortPlayTracker.INSTANCE.trackClick(mPresenter.getBarTab(), "短剧", "click_browsinghistory_content");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                emptyUI.onCustom(customEmptyView);
                ShortPlayTracker.INSTANCE.trackShow(mPresenter.getBarTab(), "短剧", "get_browsinghistory_content");
                
            } else {
                emptyUI.onNone();

                // When the search box is visible and holds non-blank text, the tip embeds the
                // trimmed key through search_no_data. For example, " abc " is formatted as "abc".
                if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0) {
                    String searchKey = searchEdit.getText().toString().trim();
                    String msg = String.format(APP.getString(R.string.search_no_data), searchKey);
                    emptyUI.setNoneTipText(msg);
                } else {
                    emptyUI.setNoneTipText(getEmptyTipText());
                }
            }
        }

        // The list is hidden even when no emptyUI could be created.
        historyRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Focusable-in-touch-mode must be set before requestFocus, or the focus request is refused.
     * The method also caches the InputMethodManager that hideSoftInput needs later.
     */
    private void showSearchKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * collapse=true shrinks managerLayout to height 0 and collapse=false grows it back to the
     * dimension. For a 120 px dimension, entering manager mode animates 120→0 and exiting
     * animates 0→120.
     */
    private void animateManagerLayout(final boolean collapse) {
        // getDimension returns pixels as a float, and each frame truncates the value to an int
        // height.
        final float distance = APP.getResources().getDimension(R.dimen.read_history_manager_layout_height);

        ValueAnimator animator;
        if (collapse) {
            animator = ValueAnimator.ofFloat(distance, 0.0f);
        } else {
            animator = ValueAnimator.ofFloat(0.0f, distance);
        }

        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame writes the height back into the layout params, and reassigning them triggers
        // a relayout.
        animator.addUpdateListener((animation) -> {
            float value = (float) animation.getAnimatedValue();
            if (managerLayout != null) {
                ViewGroup.LayoutParams layoutParams = managerLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) value;
                    managerLayout.setLayoutParams(layoutParams);
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (managerLayout != null) {
                    ViewGroup.LayoutParams layoutParams = managerLayout.getLayoutParams();
                    if (layoutParams != null) {
                        // Snaps the height to the exact endpoint so that truncation on the last
                        // frame cannot leave the layout a pixel short.
                        layoutParams.height = (int) (!collapse ? distance : 0);
                        managerLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        animator.start();
    }

    /**
     * nextInt(5) yields 0..4, so num is 95..99 and the result is 0.95..0.99. For example, a draw
     * of 2 gives 0.97.
     */
    private float randomAlpha() {
        Random random = new Random();
        int num = random.nextInt(5) + 95;
        return num / 100f;
    }

    private void hideEmptyView() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
        historyRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard only after an InputMethodManager has been cached. Focus is cleared only
     * when the search box is visible and focused.
     */
    private void hideSoftInput() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    /**
     * The adapter gets the presenter as both its click and long-click listener. When this first
     * runs, tagAdapter is not yet created, so getCurrentTag returns "" here. updateData sets the
     * real tag later.
     */
    private void initRecyclerViews() {
        // 历史记录列表适配器初始化
        historyAdapter = new ReadHistoryAdapter(mPresenter.getBarTab());
        historyAdapter.setShowAddShelf(true);
        historyAdapter.setFromPage(mPresenter.fromPage);
        historyAdapter.setOnItemClickListener(mPresenter);
        historyAdapter.setOnItemLongClickListener(mPresenter);
        historyAdapter.setStatisticsPage(mPresenter.fromPage);
        historyAdapter.setCurrentTag(getCurrentTag());

        historyRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        stickyDecoration = new StickyItemDecoration();   // 粘性标题分割线
        historyRecyclerView.addItemDecoration(stickyDecoration);

        contentLayout = (LinearLayout) findViewById(R.id.fl_content);
        // emptyUI exists only if ApiMgr supplies a factory, which is why every later use checks it
        // for null.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            emptyUI = factory.create(contentLayout);
            emptyUI.setLoadingTipText("书籍加载中，请稍候...");
            // Stays in the loading state until the first updateData call.
            emptyUI.onLoading();
        }

        managerLayout = (LinearLayout) findViewById(R.id.Id_manager_layout);

        managerTextView = (TextView) findViewById(R.id.Id_manager_tv);
        managerTextView.setOnClickListener(mPresenter);


        // 标签列表
        tagRecyclerView = (RecyclerView) findViewById(R.id.Id_style_rv_list);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
        tagRecyclerView.addItemDecoration(new SpaceItemDecoration(0,0, Util.dipToPixel2(6),0));

        tagAdapter = new ReadHistoryTagAdapter();
        ArrayList<String> tagList = new ArrayList<>();
        tagList.add("全部");
        tagList.add("阅读");
        // The "短剧" tag is added only when ABTestUtil.isBt1ForKeyW returns true. The other tags
        // always appear in the fixed order shown.
        if (ABTestUtil.isBt1ForKeyW()) {
            tagList.add("短剧");
        }
        tagList.add("漫画");
        tagList.add("听书");
        // The initial selection is the presenter's current top tab.
        tagAdapter.setData(tagList, mPresenter.getTopTab());

        tagAdapter.setOnTagClickListener(new ReadHistoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String data) {
                // Repeated taps that come too fast are ignored entirely, with no filter, no
                // selection change and no tracking.
                if (Util.inQuickClick()) {
                    return;
                }

                if (mPresenter.isViewAttached()) {
                    // Filtering runs only when the tapped tag differs from the top tab
                    // (case-insensitive). The selection highlight, the scroll to the top and the
                    // tracking happen even for the same tag.
                    if (!mPresenter.getTopTab().equalsIgnoreCase(data)) {
                        mPresenter.filterData(data);
                    }
                }

                if (tagAdapter != null) {
                    tagAdapter.setSelectedTag(data);
                }

                if (historyRecyclerView != null) {
                    historyRecyclerView.scrollToPosition(0);
                }

                // 标签点击埋点
                ReadHistoryPresenter.trackClick("", "", data, "button", mPresenter.fromPage
                        ,data,"");
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);

        historyRecyclerView.setAdapter(historyAdapter);
    }

    private void initSearchView() {
        searchLayout = findViewById(R.id.search_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        searchClearButton = findViewById(R.id.search_clear_btn);
        searchTextView = findViewById(R.id.search_tv);
        searchLayout.setBackgroundColor(Color.TRANSPARENT);

        // 搜索框事件消费
        searchLayout.setOnClickListener((v) -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        // 搜索框样式
        try {
            // Any Throwable from setting the cursor colour is swallowed, so the rest of the setup
            // still runs.
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(com.torbedor.ui.R.color.theme_red_font_color));
        } catch (Throwable ignored) { }

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search IME action only closes the keyboard, because filtering already
                // happens on every text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters at once with the trimmed text, and blank input passes "". The
                // clear button is visible only for non-blank text. Otherwise it is INVISIBLE,
                // which keeps its layout space.
                String key = s == null ? null : s.toString().trim();
                if (key != null && key.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }

                mPresenter.filterData(key);
            }
        });

        // 搜索框清空
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which filters again with "".
                searchEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 搜索 TV
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideSoftInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The header is made INVISIBLE rather than GONE, so it keeps its space. The search views are
     * bound before the lists, and showEmptyView reads searchEdit.
     */
    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.rl_root);
        rootLayout.setBackgroundColor(getBackgroundColor());

        headerLayout = (ViewGroup) findViewById(R.id.fl_header);
        headerLayout.setVisibility(mPresenter.showHeader() ? View.VISIBLE : View.INVISIBLE);

        initSearchView();
        initRecyclerViews();
    }

    /**
     * Changes every toolbar menu item at once. The items are hidden while the search bar is open
     * and shown again when it closes.
     */
    private void setMenuItemsVisible(boolean visible) {
        Menu menu = mToolbar.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    /**
     * The message uses remove_duanju for the "短剧" top tab and remove_all otherwise. Nothing is
     * shown unless the activity is an ActivityBase.
     */
    public void showDeleteDialog() {
        String alertMsg = APP.getString(mPresenter != null && "短剧".equals(mPresenter.getTopTab()) ? R.string.remove_duanju : R.string.remove_all);

        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    // 11 为点击“确定”
                    if (what == 11) {
                        PluginRely.showProgressDialog(getActivity(), "正在删除中...");
                        mPresenter.deleteHistory(getSelectedItems());
                    }
                    try {
                        JSONObject super_properties = new JSONObject();
                        super_properties.put("window_name", "删除浏览历史弹窗");
                        super_properties.put("bar_tab", mPresenter.getBarTab());
                        super_properties.put("top_tab", mPresenter.getTopTab());
                        super_properties.put("content", what == 11 ? "确定" : "取消");
                        AdStatistics.track("click_window", super_properties);

                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }, null);
            ((ActivityBase) getActivity()).getAlertDialogController().showBaseTitleAndBtnDialog(getActivity(), alertMsg, "取消", "确定", true, true, false);

            // The pop_window event is sent right after the dialog is requested. A failure while
            // building the JSON is only logged.
            try {
                JSONObject super_properties = new JSONObject();
                super_properties.put("window_name", "删除浏览历史弹窗");
                super_properties.put("bar_tab", mPresenter.getBarTab());
                super_properties.put("top_tab", mPresenter.getTopTab());
                AdStatistics.track("pop_window", super_properties);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * setSelectedPositions(null) clears the selection. A full rebind then redraws every checkbox.
     */
    public void toggleSelectAll() {
        // 底部管理 VIEW，全选 / 取消全选
        if (bottomManagerView.isAllSelected()) {
            historyAdapter.setSelectedPositions(null);
            bottomManagerView.setAllSelected(false);
            updateSelectedCount(0);
        } else {
            historyAdapter.selectAll();
            bottomManagerView.setAllSelected(true);
            updateSelectedCount(historyAdapter.getSelectableCount());
        }
        historyAdapter.notifyDataSetChanged();
    }

    public void refreshSelectedCount() {
        Set<ReadHistoryModel> selectedItems = getSelectedItems();
        updateSelectedCount(selectedItems.size());
    }

    /**
     * The menu click listener is set to null. Menu items are handled in onToolMenuItemClick.
     */
    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        mToolbar.inflateMenu(R.menu.menu_read_histoary);
        mToolbar.setTitle(R.string.read_history);
        mToolbar.setMenuVisible(true);
        mToolbar.setOnMenuClickListener(null);
    }

    /**
     * Changes the caller's list by adding a trailing row. Title positions are collected before
     * that row is added, so it is never counted. For example, [title, book, book, title, book]
     * gives positions [0, 3] and a uiType 5 row at index 5. A null or empty list gets no trailing
     * row and leads to the empty view.
     */
    public void updateData(List<ReadHistoryModel> dataList, String tag) {
        ArrayList<Integer> titlePosList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            // 获取粘性标题位置
            for (int i = 0; i < dataList.size(); ++i) {
                ReadHistoryModel obj = dataList.get(i);
                if (obj.uiType == 4) {
                    titlePosList.add(i);
                }
            }

            // 最后一个 item 为空 item
            ReadHistoryModel model = new ReadHistoryModel();
            model.uiType = 5;
            dataList.add(model);
        }

        if (historyAdapter != null) {
            // Refreshed before setData so that rows bind with the tag currently selected.
            historyAdapter.setCurrentTag(getCurrentTag());
        }

        // 给适配器添加数据
        historyAdapter.setData(dataList);
        stickyDecoration.setStickyPositions(titlePosList);
        historyAdapter.notifyDataSetChanged();

        if (dataList == null || dataList.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Posts the refresh to the UI thread so it can be called from other threads. The adapter is
     * read from the RecyclerView when the Runnable runs.
     */
    public void notifyAdapterOnUiThread() {
        if (historyAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = historyRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * indexArr preselects rows. A call from the menu passes none, so the array is empty and the
     * count starts at 0. The method returns early if the views have not been built yet.
     */
    public void enterManagerMode(String data, int... indexArr) {
        if (rootLayout == null) {
            return;
        }

        try {
            JSONObject a_position_properties = new JSONObject();
            a_position_properties.put("position", "管理");
            a_position_properties.put("item_type", "button");
            if (!TextUtils.isEmpty(data)){
                a_position_properties.put("action", data);
            }
            MineRely.sensorsTrack("click_Item", a_position_properties);
            ReadHistoryPresenter.trackClick("", "", "管理", "button", mPresenter.fromPage
                    ,getCurrentTag(),"");
        } catch (Exception ignored) {
        }

        // 隐藏搜索软键盘
        hideSoftInput();

        // Any pending 920046 message is dropped before one is sent with arg 0. exitManagerMode
        // does the same with arg 1.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);

        // 进入管理模式并设置选中项
        historyAdapter.setManageMode(true);
        historyAdapter.setSelectedPositions(indexArr);
        historyAdapter.notifyDataSetChanged();

        // 添加顶部布局
        MgrTopReadHistoryView mgrTopView = new MgrTopReadHistoryView(getContext());
        mgrTopView.setOnClickListener(null);
        if ("阅读记录_我的".equals(mPresenter.fromPage)){
            mgrTopView.setBackgroundColor(getBackgroundColor());
        }else {
            mgrTopView.setBackgroundColor(getResources().getColor(com.kwad.sdk.R.color.white));
        }
        mgrTopView.setOnCancelClickListener(mPresenter);
        // The top bar is as tall as the toolbar. In immersive mode, a top padding of the status
        // bar height is added.
        RelativeLayout.LayoutParams topLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mToolbar.getHeight());
        mgrTopView.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);

        // With the header shown, the bars go into rootLayout. Otherwise they are added to the
        // activity content, where the bottom bar uses FrameLayout bottom gravity.
        if (mPresenter.showHeader()) {
            rootLayout.addView(mgrTopView, topLayoutParam);
        } else {
            getActivity().addContentView(mgrTopView, topLayoutParam);
        }

        // managerLayout collapses while the top bar slides in from minus the toolbar height.
        animateManagerLayout(true);
        AnimUtil.alphaTranslateY(mgrTopView, 0f, 1f, -mToolbar.getHeight(), 0f, ANIM_DURATION, null);

        // 添加底部布局
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height);

        MgrBottomReadHistoryView mgrBottomView = new MgrBottomReadHistoryView(getContext());
        mgrBottomView.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
        mgrBottomView.setOnClickListener(null);
        mgrBottomView.setOnDeleteClickListener(mPresenter);
        mgrBottomView.setOnSelectAllClickListener(mPresenter);

        if (mPresenter.showHeader()) {
            RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
            bottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(mgrBottomView, bottomLayoutParam);
        } else {
            FrameLayout.LayoutParams bottomLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM);
            getActivity().addContentView(mgrBottomView, bottomLayoutParam);
        }

        AnimUtil.alphaTranslateY(mgrBottomView, 0f, 1f, bottomHeight, 0f, ANIM_DURATION, null);

        // RecyclerView 添加底部 padding，防止底部最后内容被遮挡
        int bottomPadding = mPresenter.showHeader() ? bottomHeight : 0;
        historyRecyclerView.setPadding(0, 0, 0, bottomPadding);

        // The fields are set only after both bars are attached, because updateSelectedCount writes
        // to them.
        topManagerView = mgrTopView;
        bottomManagerView = mgrBottomView;
        updateSelectedCount(indexArr.length);

        // Select-all is disabled when no row can be selected.
        mgrBottomView.setSelectAllEnabled(historyAdapter.getSelectableCount() != 0);
    }

    public void showSearchBar() {
        // 显示搜索框
        if (isSearchShowing()) {
            return;
        }

        searchLayout.setVisibility(View.VISIBLE);
        // The pivot is the right edge, so the box grows leftward. Before layout the width is 0, so
        // the width is estimated as the display width minus 106 dp.
        int translateX = searchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106) : searchEdit.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0f, 1f);
        searchEdit.setPivotX(translateX);
        searchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(searchLayout, "alpha", 0f, 1f);
        alpha.setDuration(300);
        alpha.start();

        // The menu items are hidden right away while the box animates in.
        setMenuItemsVisible(false);

        // 获取焦点并弹出软键盘
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearchKeyboard();
            }
        }, 300);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Only the history-change action is received, and handlerReceive turns it into a presenter
        // refresh.
        return ACTION.getIntentFilter("dj.action.read.history.change");
    }

    /**
     * Tracks the click, then opens the search plugin instead of the inline search bar. Any
     * tracking failure is ignored.
     */
    public void openSearch() {
        try {
            JSONObject a_position_properties = new JSONObject();
            a_position_properties.put("item_type", "button");
            a_position_properties.put("position", "搜索");
            MineRely.sensorsTrack("click_Item", a_position_properties);
            ReadHistoryPresenter.trackClick("", "", "搜索", "button", mPresenter.fromPage
                    ,getCurrentTag(),"");
        } catch (Exception ignored) {
        }

        PluginFactory.launchSearchPlugin(getActivity(),0);
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if ("dj.action.read.history.change".equals(intent.getAction())) {
            // 阅读历史数据更新
            if (mPresenter != null && mPresenter.isViewAttached()) {
                mPresenter.refresh(true);
            }
        }
    }

    /**
     * The bars are removed only when their animations end, so isManagerShowing stays true until
     * then. The fields are cleared only if they still point to the old bars, so bars from an
     * enterManagerMode call made during the animation are kept.
     */
    public void exitManagerMode() {
        // 关闭管理模式
        historyAdapter.setManageMode(false);
        historyAdapter.notifyDataSetChanged();

        // 底部 RecyclerView padding 清空
        historyRecyclerView.setPadding(0, 0, 0, 0);

        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);

        // The top bar's measured height sets both bars' slide distances. The top bar slides up by
        // it and the bottom bar slides down by it.
        int translateHeight = topManagerView != null ? topManagerView.getHeight() : 0;

        if (topManagerView != null) {
            final float distance = translateHeight;
            final MgrTopReadHistoryView oldTopView = topManagerView;
            AnimUtil.alphaTranslateY(oldTopView, 1f, 0f, 0f, -distance, ANIM_DURATION, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    BookSHUtil.removeFromParent(oldTopView);
                    if (topManagerView == oldTopView) {
                        topManagerView = null;
                    }
                }
            });
        }

        // managerLayout grows back to its full dimension.
        animateManagerLayout(false);
        final MgrBottomReadHistoryView oldBottomView = bottomManagerView;
        AnimUtil.alphaTranslateY(oldBottomView, 1f, 0f, 0f, translateHeight, ANIM_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BookSHUtil.removeFromParent(oldBottomView);
                if (bottomManagerView == oldBottomView) {
                    bottomManagerView = null;
                }
            }
        });
    }

    /**
     * The box shrinks toward its right edge. The menu items come back after 200 ms. After 300 ms
     * the text is cleared, which filters again with "", the layout is set to GONE and the keyboard
     * is hidden.
     */
    public void hideSearchBar() {
        if (!isSearchShowing()) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1f, 0f);
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(searchLayout, "alpha", 1f, 0f);
        alphaAnim.setDuration(300);
        alphaAnim.start();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() { setMenuItemsVisible(true);}
        }, 200);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(searchEdit.getText())){
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
                hideSoftInput();
            }
        }, 300);
    }

    /**
     * The grey header background is used when the presenter shows a header, and a transparent one
     * otherwise.
     */
    public int getBackgroundColor() {
        if (mPresenter.showHeader()) {
            return APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef);
        } else {
            return APP.getResources().getColor(R.color.transparent);
        }
    }

    /**
     * Returns "" until initRecyclerViews has created the tag adapter.
     */
    public String getCurrentTag() {
        return tagAdapter != null ? tagAdapter.getSelectedTag() : "";
    }

    public Set<ReadHistoryModel> getSelectedItems() {
        return historyAdapter.getSelectedItems();
    }

    /**
     * Each back press closes one layer, manager mode before search. The press is consumed whenever
     * something was closed.
     */
    @Override
    public boolean onBackPress() {
        if (isManagerShowing()) {
            exitManagerMode();
            return true;
        }

        if (isSearchShowing()) {
            hideSearchBar();
            return true;
        }

        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Short-play preloading starts when the fragment is created, before any view exists.
        ShortPlayLauncher.INSTANCE.preload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The show event is sent each time the view is created. Arguments must be set, because
        // getString is called on them directly. "阅读记录_书架" selects the bookshelf layout.
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page_type", "reading_log");
        paramsMap.put("page_name", "阅读记录页");
        paramsMap.put("cli_res_type", "show");
        BEvent.showEvent(paramsMap, true, null);
        Bundle bundle = getArguments();
        previousPage = bundle.getString("previous_page", "阅读记录_我的");

        int layoutResId = R.layout.fragment_read_history;
        if ("阅读记录_书架".equals(previousPage)) {
            layoutResId = R.layout.fragment_read_history_from_bookshelf;
        }

        return inflater.inflate(layoutResId, null);
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before the base class tears down.
        hideSoftInput();
        super.onDestroy();
    }

    @Override
    public void onNavigationClick(View view) {
        if (isManagerShowing()) {
            exitManagerMode();
            return;
        }

        if (isSearchShowing()) {
            hideSearchBar();
            return;
        }

        super.onNavigationClick(view);
    }

    @Override
    public void onResume() {
        // 页面信息，给神策使用
        mPageType = "browsinghistory";
        mPage = "浏览历史页";

        super.onResume();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem menuItem) {

        // Rapid repeat taps are consumed without action. Other taps are handled and then passed on
        // to the base class.
        if (Util.inQuickClick()) {
            return true;
        }
        switch (menuItem.getItemId()) {
            case R.id.menu_search_id:
                openSearch();
                break;
            case R.id.menu_history_manager:
                enterManagerMode("");
                break;
            default:
                break;
        }

        return super.onToolMenuItemClick(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * True while either bar is present, including during its exit animation.
     */
    public boolean isManagerShowing() {
        return topManagerView != null || bottomManagerView != null;
    }

    /**
     * isShown also requires every ancestor to be visible and the view to be attached, so a hidden
     * parent counts as not showing.
     */
    public boolean isSearchShowing() {
        return searchLayout.isShown();
    }

    public void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = historyRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every row whose bookId matches has its downloading flag cleared, so duplicate rows all
     * update. The rebind uses the "refresh_add_shelf_button" payload so that only the add-to-shelf
     * button is redrawn.
     */
    public void refreshAddShelfState(String bookId) {
        List<ReadHistoryModel> mData = historyAdapter.getData();

        int visibleItemCount = historyAdapter.getItemCount();
        for (int i = 0; i < visibleItemCount; ++i) {
            ReadHistoryModel model = mData.get(i);
            if (model != null && !TextUtils.isEmpty(model.bookId) && model.bookId.equals(bookId)) {
                // 刷新该书的“加架按钮”
                model.isDowning = false;
                historyAdapter.notifyItemChanged(i, "refresh_add_shelf_button");
            }
        }
    }

    private String getEmptyTipText() {
        return "暂时没有阅读记录~";
    }
}
