/*
 * Shows a full-screen, non-cancellable update prompt whose content is a JSON array of description
 * lines, rendered in a ListView through UpdateDescAdapter. It is entered through prepareUpdate
 * (immediate show) or prepareSilentUpdate (queued, sets skipDialog), and closeDialog picks
 * finish() or dismiss() from that flag. The update button reads SoftUpdateManager's download state
 * and forced-update flag. Forced updates keep the window open and run a simulated progress
 * animation on the button, which resetDownloadButton stops and replaces with a retry label;
 * optional updates simply close, and in forced mode the close button exits the app.
 */
package com.torbedor.iReader.core.softUpdate;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.fileDownload.UI.UIDownloadStatusTextView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogqueue.QueuedDialog;

/**
 * 升级弹窗
 */
public class UpdateDialog extends QueuedDialog<BaseFragment> implements SoftUpdateDialog {
    /**
     * Null until show() and after dismiss(). startProgressAnimation and resetDownloadButton read
     * its root view, so both need show() to have run.
     */
    private ZYDialog dialog;

    // 由prepareSilentUpdate置为true，关闭时走finish()
    private boolean skipDialog;

    /**
     * Held weakly so a queued instance does not pin the Activity; show() returns early once it is
     * gone.
     */
    private WeakReference<Activity> activityRef;

    private String title;
    private String content;
    /**
     * Built in bindViews only when content parses as a JSON array; otherwise it stays null, which
     * refreshListHeight checks for.
     */
    private UpdateDescAdapter descAdapter;
    private ListView listView;

    public UpdateDialog(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public boolean canShow() {
        // Showable only when not already on screen and the bookshelf manager grants the slot.
        if (isShowing()) {
            return false;
        }
        if (BookShelfDataManager.getInstance().canShowDialog(this)) {
            return true;
        }

        return false;
    }

    @Override
    public void requestShow() {
        super.requestShow();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void dismiss() {
        // Dismisses any open window, clears the reference and always notifies SoftUpdateManager.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        SoftUpdateManager.onDialogDismiss();
    }

    @Override
    public void closeDialog() {
        // Queued instances close through finish(), directly shown ones through dismiss().
        if (skipDialog) {
            finish();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when title, content and mode match; other types defer to the superclass.
        if (obj instanceof UpdateDialog) {
            UpdateDialog dialog = (UpdateDialog) obj;
            return Objects.equals(title, dialog.title)
                    && Objects.equals(content, dialog.content)
                    && skipDialog == dialog.skipDialog;
        }
        return super.equals(obj);
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows at once; skipDialog is left as it was, so closing uses dismiss() unless this instance
     * was queued before.
     */
    public void prepareUpdate(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);

        this.title = title;
        this.content = content;

        show();

    }

    /**
     * Stores the same data as prepareUpdate but marks the instance as queued and defers showing to
     * the queue.
     */
    public void prepareSilentUpdate(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);

        this.title = title;
        this.content = content;

        skipDialog = true;

        requestShow();
    }

    @Override
    public void show() {

        // activityRef is set only by the two prepare methods, so one of them must run first.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // 初始化View
        View updateDesView = View.inflate(activity, R.layout.soft_update_des, null);

        bindViews(updateDesView, content, title);

        // Covers the full screen height and ignores back presses and outside taps, so only the two
        // buttons close it.
        dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.DialogYesDimEnabled)
                .setRootView(updateDesView)
                .setWindowHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setContentHeight(DeviceInfor.DisplayHeight())
                .create();
        dialog.show();
        trackEvent("popup_Window", null);
    }

    /**
     * Payload with fixed labels where content is always the window name. A button field is added
     * only for clicks, and any exception is swallowed.
     */
    private void trackEvent(String eventName, String button) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "弹窗");
            jo.put("position", "升级弹窗");
            jo.put("content", "升级弹窗");

            if (!TextUtils.isEmpty(button)) {
                jo.put("button", button);
            }
            AdStatistics.track(eventName, jo);
        } catch (Exception e) {

        }
    }

    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            // Read before updateClicked is set; the numeric state codes come from
            // SoftUpdateManager.
            int state = SoftUpdateManager.getDownloadState(v.getContext());

            SoftUpdateManager.updateClicked = true;
            // A forced update whose state is not 4 keeps the window open: state -1 leaves it
            // untouched and any other state starts the progress animation. Non-forced updates, or
            // state 4, close the dialog.
            if (SoftUpdateManager.isForceUpdate() && state != 4) {
                if (state != -1) {
                    startProgressAnimation();
                }
            } else {
                closeDialog();
            }

            trackEvent("click_window", "升级");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Kept so resetDownloadButton can cancel a running animation.
     */
    private ValueAnimator progressAnimator;
    /**
     * Night-mode overlay, also resized by adjustListHeightOnLayout to follow the list.
     */
    private View shadowView;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // In forced mode closing exits the app, and closeDialog still runs afterwards.
            if (SoftUpdateManager.isForceUpdate()) {
                APP.onAppExit();
            }
            closeDialog();
            trackEvent("click_window", "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Applies night-mode icon, header image and overlay, sets up the bottom fade, fills the list
     * from content and wires both buttons.
     */
    private void bindViews(View updateDesView, String content, String title) {
        /** 根据设置来设置参数 */
        boolean isNightMode = PluginRely.getEnableNight();
        /** 关闭按钮 */
        ImageView ivClose = (ImageView) updateDesView.findViewById(R.id.dialog_public_top_bar_title_close);
        Util.setNightModeImageResource(ivClose, isNightMode);

        // 更换弹窗顶部背景图片
        ImageView ivTopIcon = updateDesView.findViewById(com.dj.sevenRead.R.id.Id_soft_top_view);
        ivTopIcon.setImageResource(isNightMode ? com.dj.sevenRead.R.drawable.soft_update_top_icon_night : com.dj.sevenRead.R.drawable.soft_update_top_icon_day);

        shadowView = (View) updateDesView.findViewById(com.dj.sevenRead.R.id.Id_cover_shadow);
        if (isNightMode) {
            shadowView.setVisibility(View.VISIBLE);
            // The mask 0xFF000000 & 0x99000000 yields 0x99000000, which is black at alpha 0x99,
            // about 60% opaque.
            Drawable shadowDrawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12), 0xFF000000 & 0x99000000);
            shadowView.setBackground(shadowDrawable);
        } else {
            shadowView.setVisibility(View.GONE);
        }

        View scrollShadow = updateDesView.findViewById(com.dj.sevenRead.R.id.Id_shadow_iv);

        // Top-to-bottom gradient from transparent white to opaque white, giving a fade over the
        // lower edge it covers.
        GradientDrawable shadowBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00ffffff, 0xffffffff});

        scrollShadow.setBackground(shadowBg);

        UIDownloadStatusTextView submit = updateDesView.findViewById(R.id.soft_update_submit);

        listView = (ListView) updateDesView.findViewById(R.id.soft_update_listViewId);
        // Content that is not a JSON array leaves the list without an adapter and descAdapter
        // null; the exception is only logged.
        try {
            JSONArray jsonArray = new JSONArray(content);
            descAdapter = new UpdateDescAdapter(jsonArray);
            listView.setAdapter(descAdapter);
            descAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        submit.setOnClickListener(updateListener);
        ivClose.setOnClickListener(closeListener);
    }

    // 按条目测量高度，限定listView的最小、最大高度
    private void refreshListHeight() {
        // Needs at least one row. The sum of measured row heights is clamped to the range 104dp to
        // 188dp.
        if (descAdapter == null || descAdapter.getCount() == 0) {
            return;
        }
        /** 设置listView最小高度 */
        int min = Util.dipToPixel2(APP.getAppContext(), 104);

        /** 设置listView最大高度 */
        int max = Util.dipToPixel2(APP.getAppContext(), 188);

        int listViewHeight = 0;
        // Rows are measured unconstrained, and summing stops once max is reached. Example at
        // density 2 (min 208px, max 376px): five 80px rows reach 400 and set 376. Three rows total
        // 240, which lies between the bounds, so params.height stays unchanged.
        for (int i = 0; i < descAdapter.getCount(); i++) {
            View view = descAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listViewHeight += view.getMeasuredHeight();
            if (listViewHeight >= max) {
                break;
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (listViewHeight <= min) {
            params.height = min;
        } else if (listViewHeight >= max) {
            params.height = max;
        }

        listView.setLayoutParams(params);
    }

    /***
     * 调整高度
     */
    private void adjustListHeightOnLayout() {
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so it runs after a single layout pass and
                // later layouts are not resized again.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = listView.getHeight();

                // The bounds here are 124dp and 208dp, larger than refreshListHeight's.
                int minHeight = Util.dipToPixel2(APP.getAppContext(), 124);
                int maxHeight = Util.dipToPixel2(APP.getAppContext(), 208);

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (params == null) {
                    LOG.D("soft_update_jd", "listView.getLayoutParams() is NULL");
                }
                if (height <= minHeight) {
                    LOG.D("soft_update_jd", "高度为：" + height + "  没有达到最小高度 " + minHeight);
                    params.height = minHeight;
                } else if (height >= maxHeight) {
                    LOG.D("soft_update_jd", "高度为：" + height + "  达到最大高度 " + maxHeight);
                    params.height = maxHeight;

                } else {
                    LOG.D("soft_update_jd", "高度为：" + height);
                }

                if (shadowView != null) {
                    ViewGroup.LayoutParams shadowParams = shadowView.getLayoutParams();
                    if (shadowParams != null) {
                        // The overlay height tracks the list height plus 78dp.
                        shadowParams.height = params.height + Util.dipToPixel2(78);

                        shadowView.setLayoutParams(shadowParams);
                    }
                }

                listView.setLayoutParams(params);
            }
        });
    }

    /***
     * 开始进度条动画
     */
    private void startProgressAnimation() {

        // Needs dialog to have been created by show().
        View rootView = dialog.getRootView();
        if (rootView == null) {
            return;
        }

        ImageView ivClose = rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        if (ivClose != null) {
            ivClose.setVisibility(View.GONE);
        }

        UIDownloadStatusTextView submitView = rootView.findViewById(R.id.soft_update_submit);
        // Runs only when the button reports download status 0; any other status leaves the button
        // alone, although the close icon is already hidden by then.
        if (submitView == null || submitView.getDownloadStatus() != 0) {
            return;
        }

        // Counts 0 to 99 over 50 seconds, fast at first and then slowing, so the label never
        // reaches 100% on its own.
        progressAnimator = ValueAnimator.ofInt(0, 99);
        progressAnimator.setDuration(50000);
        progressAnimator.setInterpolator(new LinearOutSlowInInterpolator());

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                submitView.updateProgress(currentValue);
                submitView.setText(String.format("正在下载(%d%%)", currentValue));
            }
        });

        progressAnimator.start();

        // Disabled so repeated taps cannot start a second animation while one runs.
        submitView.setClickable(false);
    }

    public void resetDownloadButton() {
        // Acts only in forced mode. It shows the close icon again, stops the animation, sets a
        // retry label, zeroes the bar and re-enables the button, so the next tap goes through
        // updateListener again.
        if (!SoftUpdateManager.isForceUpdate()) {
            return;
        }

        View rootView = dialog.getRootView();
        if (rootView == null) {
            return;
        }

        ImageView ivClose = rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        if (ivClose != null) {
            ivClose.setVisibility(View.VISIBLE);
        }
        UIDownloadStatusTextView submitView = rootView.findViewById(R.id.soft_update_submit);
        if (submitView == null) {
            return;
        }

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        submitView.setText("文件下载失败，点击重试");
        submitView.updateProgress(0);
        submitView.setClickable(true);

    }


    /**
     * 弹窗描述数据
     */
    private static class UpdateDescAdapter extends BaseAdapter {
        private ArrayList<String> items = null;

        /**
         * Keeps the array's string entries in order, dropping those MathUtil.isEmpty rejects and
         * logging any that fail to read; a null array gives an empty list.
         */
        private UpdateDescAdapter(JSONArray array) {
            int size = array == null ? 0 : array.length();
            items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                try {
                    String value = array.getString(i);
                    if (!MathUtil.isEmpty(value)) {
                        items.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String message = (String) getItem(position);
            TextView textView;
            // New rows find their TextView once and store it as the tag; recycled rows fetch it
            // back from getTag().
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.soft_update_des_item, null);
                textView = convertView.findViewById(R.id.soft_update_des);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(message);
            convertView.setTag(textView);
            return convertView;
        }
    }
}
