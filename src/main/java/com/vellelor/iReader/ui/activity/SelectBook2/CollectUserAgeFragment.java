/*
 * Shows a grid of six age ranges where the user picks one, then passes the choice to the hosting
 * CollectUserInfoActivity. onCreateView binds the views and then calls setupViews, which sets
 * runtime margins and wires the click handlers. AgeAdapter's selectedPosition holds the current
 * pick. A tap first updates that position, then the fragment enables the confirm button, tracks
 * the click and sends the 1-based age code to the host. Skip sends "0" and finishes collection,
 * back switches the host to page 0, and confirm finishes with the last age sent.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.SelectBook2.view.GridSpacingItemDecoration;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class CollectUserAgeFragment extends BaseFragment<CollectUserAgePresenter> implements View.OnClickListener {
    /**
     * Display labels for the age grid. A label's index plus one is the age code sent to the host,
     * so reordering or inserting entries changes the codes that get saved.
     */
    private static final List<String> AGE_RANGES = Arrays.asList(
            "18岁以下",
            "18-23岁",
            "24-30岁",
            "31-40岁",
            "41-50岁",
            "50岁以上");

    /**
     * Set only in onAttach when the host is a CollectUserInfoActivity. Back, skip, item and
     * confirm clicks all call into it, so they need that host.
     */
    private CollectUserInfoActivity userInfoActivity;

    private ImageView backButton;
    private TextView skipView;
    private TextView titleView;
    private RecyclerView agesList;
    private TextView confirmButton;
    private AgeAdapter adapter;

    public CollectUserAgeFragment() {
        setPresenter(new CollectUserAgePresenter(this));
    }

    /**
     * Must run after onCreateView has bound every view field, because it dereferences each of
     * them.
     */
    private void setupViews() {
        int spacing = Util.dipToPixel2(16);

        // 标题文字加粗
        titleView.getPaint().setFakeBoldText(true);

        // 返回按钮
        backButton.setOnClickListener(this);

        // “跳过”按钮
        ConstraintLayout.LayoutParams skipLP = (ConstraintLayout.LayoutParams) skipView.getLayoutParams();
        // Puts the skip button below the status bar: status bar height plus 16dp.
        skipLP.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        skipView.setLayoutParams(skipLP);
        skipView.setOnClickListener(this);

        // 标题顶部间距 (屏幕高度的 2/9)
        ConstraintLayout.LayoutParams titleLP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // Multiplying before the integer division keeps precision; for example, a 2400px display
        // gives 4800 / 9 = 533px.
        titleLP.topMargin = DeviceInfor.DisplayHeight() * 2 / 9;
        titleView.setLayoutParams(titleLP);

        // 初始化列表适配器 & 添加网格分割线
        adapter = new AgeAdapter(AGE_RANGES);
        agesList.setAdapter(adapter);
        agesList.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));

        // 每项点击事件
        adapter.setOnItemClickListener(v -> {
            updateConfirmState();
            trackAgeClick("年龄段选择", ((TextView) v).getText().toString());
            int ageType = AGE_RANGES.indexOf(((TextView) v).getText().toString()) + 1;
            userInfoActivity.setUserAge(String.valueOf(ageType));
        });

        // “选好了”按钮
        confirmButton.setOnClickListener(v -> {
            trackAgeClick("选好了", "选好了");
            userInfoActivity.finishCollect();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /* 根据选中状态更新“选好了”按钮 */
    private void updateConfirmState() {
        // selectView never resets selectedPosition to -1, so once any item is picked the button
        // stays enabled.
        if (adapter.getSelectedPosition() < 0) {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.35f);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    /**
     * Every event on this page uses the same event name; btnName tells apart an item pick, confirm
     * and skip.
     */
    private static void trackAgeClick(String btnName, String content) {
        AdStatistics.trackPreferenceSelect("click_ageselect_content", btnName, content);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Other hosts leave userInfoActivity null.
        if (activity instanceof CollectUserInfoActivity) {
            userInfoActivity = (CollectUserInfoActivity) getActivity();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are still reported to click tracking but otherwise ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            userInfoActivity.switchPage(0);
        } else if (id == cn.jy.ad.sdk.R.id.tv_skip) {
            // Skip stores age "0", which is distinct from the grid codes 1 to 6, before finishing.
            trackAgeClick("跳过", "跳过");
            userInfoActivity.setUserAge("0");
            userInfoActivity.finishCollect();
        }
        // Every click that passes the debounce is reported here, including ids matched by neither
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_collect_user_age, container, false);

        // Bind views
        backButton = rootView.findViewById(R.id.iv_back);
        skipView = rootView.findViewById(cn.jy.ad.sdk.R.id.tv_skip);
        titleView = rootView.findViewById(R.id.id_title_tv);
        agesList = rootView.findViewById(R.id.rv_ages);
        confirmButton = rootView.findViewById(R.id.id_confirm);

        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        // Page identifiers are assigned before super.onResume(), so the base resume sees this
        // page's values.
        mPageType = "ageselect";
        mPage = "年龄选择页";
        super.onResume();
        AdStatistics.trackEnterPreference("enter_ageselect_page");
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    // -------------------- 内部类 --------------------

    public interface OnItemClickListener {
        void onItemClick(TextView textView);
    }

    /**
     * The label TextView is both the item's root view and the only view the holder keeps.
     */
    private static class AgeViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;

        public AgeViewHolder(TextView labelView) {
            super(labelView);
            this.labelView = labelView;
        }
    }

    /**
     * Single-choice adapter: selectedPosition is the only record of the pick, and each bind copies
     * it onto the views.
     */
    private static class AgeAdapter extends RecyclerView.Adapter<AgeViewHolder> {
        private List<String> ages;
        private OnItemClickListener listener;
        private int selectedPosition = -1; // -1 表示尚未选中

        public AgeAdapter(List<String> ages) {
            this.ages = ages;
        }

        /* 创建单个标签 TextView */
        private TextView createLabel(Context context) {
            // Labels have 16dp corner radius and a fixed size of 90x32dp, with text limited to one
            // line and ellipsized at the end.
            int radius = Util.dipToPixel2(16);

            TextView labelView = new TextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    Util.dipToPixel2(90),
                    Util.dipToPixel2(32)
            );

            // 背景选择器
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    ShapeDrawableUtil.createRoundDrawable(0, 0, radius, ConstraintColor.Companion.getPrimary().getColor()));
            stateListDrawable.addState(StateSet.WILD_CARD,
                    ShapeDrawableUtil.createRoundDrawable(0, 0, radius, ConstraintColor.Companion.getBackground().getSoft()));

            labelView.setBackgroundDrawable(stateListDrawable);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.BLACK);
            labelView.setGravity(Gravity.CENTER);
            labelView.getPaint().setFakeBoldText(true);
            labelView.setBackgroundResource(R.drawable.selector_label_radius_16);
            labelView.setMaxLines(1);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setLayoutParams(layoutParams);

            // 点击事件
            labelView.setOnClickListener(v -> {
                selectView(v);
                if (listener != null) {
                    listener.onItemClick(labelView);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return labelView;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void onBindViewHolder(@NonNull AgeViewHolder holder, int position) {
            holder.labelView.setText(ages.get(position));
            // The click handler is attached once per view, but recycled views change position, so
            // the current position travels in the tag.
            holder.labelView.setTag(position);
            // The selected state is recomputed on every bind, so a recycled view does not keep a
            // stale highlight.
            holder.labelView.setSelected(position == selectedPosition);
        }

        @NonNull
        @Override
        public AgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AgeViewHolder(createLabel(parent.getContext()));
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /* 选中逻辑 */
        public void selectView(View target) {
            // Views without an Integer tag, which have not yet been bound, are ignored.
            if (target.getTag() == null || !(target.getTag() instanceof Integer)) {
                return;
            }
            int newPos = (int) target.getTag();
            int oldPos = selectedPosition;
            // A first pick repaints only the new item. Picking 1 and then 4 repaints both 1 and 4.
            // Tapping 4 again changes nothing, so there is no deselect.
            if (oldPos < 0) {
                selectedPosition = newPos;
                notifyItemChanged(newPos);
            } else if (oldPos != newPos) {
                selectedPosition = newPos;
                notifyItemChanged(oldPos);
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public int getItemCount() {
            return ages.size();
        }
    }
}
