/*
 * Shows a page offered before the app is uninstalled: three feedback rows, a cache-clearing bottom
 * sheet and buttons to stay or to go on uninstalling. onCreateView inflates the layout once and
 * keeps the view fields. onViewCreated registers the page with AdStatistics, sends an entry event
 * and then runs initContent, which styles the page, prepares the bottom sheet and binds the rows.
 * Every button reports its click through trackClick or trackWindow. Those helpers call
 * ensurePageInfo first, so each event is attached to this page type.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jy.ad.sdk.R;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.tools.AppUninstallHelper;
import com.torbedor.iReader.tools.OnClickCallback;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.UnInstallPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnInstallFragment extends BaseFragment<UnInstallPresenter> {

    /**
     * ensurePageInfo compares this value with AdStatistics.getPageType(), and onViewCreated
     * assigns it to mPageType, so one constant keeps the check and the registration in step.
     */
    private static final String PAGE_TYPE = "unloadfeedback";
    private static final String PAGE_TITLE = "卸载挽留页";
    protected TitleBar titleBar;
    private FrameLayout backgroundLayout;
    private TextView titleView;
    private View cashItemView;
    private View preferItemView;
    private View cacheItemView;
    private TextView cancelButton;
    private TextView continueButton;
    private View clearCacheDialogView;
    /**
     * Kept across onCreateView calls so the layout is inflated and the child views are looked up
     * only once; every view field below points into this first inflation.
     */
    private View rootView;

    /**
     * A null item hides the whole row. Otherwise the icon (21dp corners, converted to pixels), the
     * title in bold, the description, the button label and the button's callback are copied from
     * the item.
     */
    private void bindItem(FeedbackItem item, View itemView) {
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        RoundImageView iconView = itemView.findViewById(R.id.iv_icon);
        TextView titleText = itemView.findViewById(com.dj.sevenRead.R.id.item_title);
        TextView descText = itemView.findViewById(com.dj.sevenRead.R.id.item_desc);
        TextView buttonView = itemView.findViewById(com.dj.sevenRead.R.id.item_btn);
        iconView.setCornerRadius(Util.dipToPixel2(21));
        iconView.setImageResource(item.iconRes);

        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(item.title);
        descText.setText(item.desc);
        buttonView.setText(item.buttonText);
        buttonView.setOnClickListener(item.clickListener);
    }

    /**
     * Calls setPageInfo again only when AdStatistics reports a different page type, so the event
     * sent next is credited to this page; when the types already match it does nothing.
     */
    private void ensurePageInfo() {
        if (TextUtils.equals(AdStatistics.getPageType(), PAGE_TYPE)) {
            return;
        }
        setPageInfo();
    }

    /**
     * Returns exactly three items in a fixed order: cash, preference, cache. initContent reads
     * indexes 0, 1 and 2 into the matching row views, so reordering or removing an entry changes
     * or breaks which row shows what.
     */
    private List<FeedbackItem> buildFeedbackItems() {
        List<FeedbackItem> list = new ArrayList<>();
        list.add(new FeedbackItem(com.dj.sevenRead.R.drawable.ic_money, "你还有大额现金可提现", "卸载App，将无法到账", "去提现", new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackClick("click_unloadfeedback_content", "问题处理", "去提现");
                // Clears the cover fragment manager's top and finishes this page before jumping to
                // the main page with index 2.
                getCoverFragmentManager().clearTop();
                finish();
                PluginRely.jumpToMainPage(getActivity(), 2);
            }
        }));
        list.add(new FeedbackItem(com.dj.sevenRead.R.drawable.ic_prefer, "没有我感兴趣的内容", "设置偏好频道，让阅享更懂你", "去设置", new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackClick("click_unloadfeedback_content", "问题处理", "去设置");
                getCoverFragmentManager().clearTop();
                finish();
                // The boolean flag goes in a Bundle that is passed with index 4, unlike the cash
                // row, which passes only an index.
                Bundle bundle = new Bundle();
                bundle.putBoolean("param_need_show_prefer", true);
                PluginRely.jumpToMainPage(getActivity(), bundle, 4);
            }
        }));
        list.add(new FeedbackItem(com.dj.sevenRead.R.drawable.ic_clear_cache, "手机内存不足，运行慢", "清理手机内存，运行更快", "去清理", new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackClick("click_unloadfeedback_content", "问题处理", "去清理");
                // This row leaves the page open and shows the pre-inflated dialog view in a bottom
                // sheet. The show listener logs pop_window with empty content, which trackWindow
                // leaves out of the JSON.
                BottomSheetDialogUtils.instance().buildOnShowListener(() -> {
                    trackWindow("pop_window", "清理缓存", "");
                }).showBottomDialog(clearCacheDialogView, getContext(), null);

            }
        }));
        return list;
    }

    /**
     * Must run before the third row can be clicked, since that row's handler shows
     * clearCacheDialogView. The view is inflated without a parent so the bottom sheet can host it.
     */
    private void initClearCacheDialog() {
        clearCacheDialogView = View.inflate(getContext(), com.dj.sevenRead.R.layout.dialog_clear_cache, null);
        TextView titleText = clearCacheDialogView.findViewById(R.id.tv_title);
        TextView submitView = clearCacheDialogView.findViewById(com.dj.sevenRead.R.id.tv_submit);
        TextView cancelView = clearCacheDialogView.findViewById(com.dj.sevenRead.R.id.tv_cancel);

        titleText.getPaint().setFakeBoldText(true);
        submitView.getPaint().setFakeBoldText(true);
        cancelView.getPaint().setFakeBoldText(true);

        submitView.setOnClickListener(new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackWindow("click_window", "清理缓存", "确定");
                // Dismisses only when a bottom dialog is showing, so a second tap does not dismiss
                // twice.
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
                // 清理缓存
                mPresenter.clearCache();
            }
        });
        cancelView.setOnClickListener(new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackWindow("click_window", "清理缓存", "取消");
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
            }
        });
    }

    private void initContent() {
        // The background is built from an image loaded through VolleyLoader and uses the same
        // immersive flag as the title bar, so both lay out alike.
        MainTabDrawable bgMainTabDrawable = new MainTabDrawable(0,
                VolleyLoader.getInstance().get(getContext(), com.dj.sevenRead.R.drawable.bg_book_library_tool_bar_527));
        bgMainTabDrawable.setImmersive(getIsImmersive());
        backgroundLayout.setBackgroundDrawable(bgMainTabDrawable);
        initTitleBar();
        titleView.getPaint().setFakeBoldText(true);
        initClearCacheDialog();

        List<FeedbackItem> list = buildFeedbackItems();
        // Each row view gets its item by position; a null item would hide that row.
        bindItem(list.get(0), cashItemView);
        bindItem(list.get(1), preferItemView);
        bindItem(list.get(2), cacheItemView);

        cancelButton.getPaint().setFakeBoldText(true);
        continueButton.getPaint().setFakeBoldText(true);

        cancelButton.setOnClickListener(new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackClick("click_unloadfeedback_content", "暂不卸载", "暂不卸载");
                // Keeps the app: finishes this page and returns to the main page at
                // MainTabConfig.defaultIndex.
                finish();
                PluginRely.jumpToMainPage(getActivity(), MainTabConfig.defaultIndex);
            }
        });
        continueButton.setOnClickListener(new OnClickCallback() {
            @Override
            public void onViewClick(View v) {
                trackClick("click_unloadfeedback_content", "继续卸载", "继续卸载");
                finish();
                // Finishes the page first, then passes the application context's own package name,
                // so the uninstall request targets this app.
                AppUninstallHelper.uninstall(APP.getAppContext(), APP.getAppContext().getPackageName());
            }
        });
    }

    private void initTitleBar(){
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        // Behaves like the cancel button (finish, then the default main tab), then passes the view
        // to SensorsDataAutoTrackHelper.trackViewOnClick.
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PluginRely.jumpToMainPage(getActivity(), MainTabConfig.defaultIndex);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle("");
        // Skips the transparent background when the fragment has no context, because
        // ContextCompat.getColor needs one.
        if (getContext() != null){
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), com.dj.sevenRead.R.color.transparent));
        }
    }

    /**
     * Immutable holder for one feedback row: icon resource, three texts and the button callback
     * that bindItem attaches.
     */
    private static class FeedbackItem {
        private final int iconRes;
        private final String title;
        private final String desc;
        private final String buttonText;
        private final OnClickCallback clickListener;

        private FeedbackItem(int iconRes, String title, String desc, String buttonText,
                             OnClickCallback clickListener) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
            this.buttonText = buttonText;
            this.clickListener = clickListener;
        }
    }

    /**
     * Sends {"position": position, "content": content}. For example, the continue button sends
     * position and content both set to its label under click_unloadfeedback_content. A
     * JSONException is rethrown unchecked instead of being dropped.
     */
    public void trackClick(String eventName, String position, String content) {
        ensurePageInfo();
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("position", position);
            paramsJson.put("content", content);
            AdStatistics.track(eventName, paramsJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always sends window_name and adds content only when it is non-empty. The pop_window call
     * passes "", so it sends window_name alone, while the confirm and cancel clicks also send
     * their label.
     */
    public void trackWindow(String eventName, String windowName, String content) {
        ensurePageInfo();
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("window_name", windowName);
            if (!TextUtils.isEmpty(content)) {
                paramsJson.put("content", content);
            }
            AdStatistics.track(eventName, paramsJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so the cache dialog's confirm handler
        // can call it.
        mPresenter = new UnInstallPresenter(this);
        setPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a later onCreateView, the cached view is returned without new lookups.
        if (rootView == null) {
            rootView = inflater.inflate(com.dj.sevenRead.R.layout.fragment_uninstall, container, false);
            backgroundLayout = rootView.findViewById(com.dj.sevenRead.R.id.bg_top);
            titleBar = rootView.findViewById(com.dj.sevenRead.R.id.title_bar);
            titleView = rootView.findViewById(R.id.tv_title);
            cashItemView = rootView.findViewById(com.dj.sevenRead.R.id.item_cash);
            preferItemView = rootView.findViewById(com.dj.sevenRead.R.id.item_prefer);
            cacheItemView = rootView.findViewById(com.dj.sevenRead.R.id.item_cache);
            cancelButton = rootView.findViewById(com.dj.sevenRead.R.id.tv_cancel);
            continueButton = rootView.findViewById(com.dj.sevenRead.R.id.tv_continue);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mPageType and mPage must be set before setPageInfo, and setPageInfo must run before the
        // entry event. initContent comes last because it uses the view fields filled in
        // onCreateView.
        mPageType = PAGE_TYPE;
        mPage = PAGE_TITLE;
        setPageInfo();
        AdStatistics.track("enter_unloadfeedback_page", new JSONObject());
        initContent();
    }
}
