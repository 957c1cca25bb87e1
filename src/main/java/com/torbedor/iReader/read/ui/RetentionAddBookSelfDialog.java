/*
 * Shows a bottom-anchored reading-page dialog offering "add to shelf", "exit reading" and "close".
 * Views are inflated in the constructor, so setTitleAndContent and setBookInfo work before show().
 * show() positions the window at full width, sets GlobalFieldRely.isShowingGlobalDialog and
 * reports an exposure event. A button tap or cancel clears that flag, and a tap reports the button
 * label and forwards to the ActionListener. The book id and name are attached to both analytics
 * events.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 阅读页加书架弹窗
 */
public class RetentionAddBookSelfDialog extends AlertDialog implements View.OnClickListener {

    private Activity         activity;
    private View             rootView;
    private ImageView        closeView;
    private TextView         titleView;
    private TextView         contentView;
    private TextView         addBookView;
    private TextView         exitView;
    /**
     * Defaults to 0 when setBookInfo is never called, so the reports then carry "0" as the book
     * id.
     */
    private int bookId;
    private String bookName;

    public RetentionAddBookSelfDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        initViews();
    }

    private void reportClick(String buttonName) {
        String readBookId = String.valueOf(bookId);
        String readBookName = bookName;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "加书架弹窗点击");
            jsonObject.put("window_name", "加书架弹窗");
            if (!TextUtils.isEmpty(readBookName)) {
                jsonObject.put("main_book_name", readBookName);
            }
            // readBookId comes from String.valueOf(int) and is never empty, so main_book_id is
            // always included.
            if (!TextUtils.isEmpty(readBookId)) {
                jsonObject.put("main_book_id", readBookId);
            }
            if (!TextUtils.isEmpty(buttonName)) {
                jsonObject.put("content", buttonName);
            }
            AdStatistics.track("click_window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        // Inflated with no parent; the view becomes the dialog's content only in onCreate.
        rootView = View.inflate(activity, R.layout.dialog_retention_of_add_bookself, null);
        closeView = (ImageView) rootView.findViewById(R.id.iv_back);
        titleView = (TextView) rootView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        addBookView = (TextView) rootView.findViewById(R.id.tv_add_book_self);
        exitView = (TextView) rootView.findViewById(R.id.tv_exit);
        // All three buttons share this dialog as their listener, and onClick tells them apart by
        // identity.
        closeView.setOnClickListener(this);
        addBookView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    private void reportExposure() {
        String readBookId = String.valueOf(bookId);
        String readBookName = bookName;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "加书架弹窗曝光");
            jsonObject.put("window_name", "加书架弹窗");
            if (!TextUtils.isEmpty(readBookName)) {
                jsonObject.put("main_book_name", readBookName);
            }
            if (!TextUtils.isEmpty(readBookId)) {
                jsonObject.put("main_book_id", readBookId);
            }
            AdStatistics.track("pop_window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     *  设置标题和内容
     */
    public void setTitleAndContent(String title, String content) {
        // Safe to call before show(), because the views exist from construction.
        titleView.setText(title);
        contentView.setText(content);
    }

    /**
     * 设置书籍信息
     */
    public void setBookInfo(int bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /**
     * When no listener is set, taps are still reported and the flag is still cleared, but nothing
     * else happens.
     */
    private ActionListener listener = null;

    /**
     * 设置-弹窗按钮点击时的操作行为
     */
    public void setActionListener(ActionListener _listener) {
        this.listener = _listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the flag or the listener is touched.
        // trackViewOnClick runs on every return path.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Cleared for any tap that gets this far. onClick never dismisses the dialog itself;
        // closing it is left to the listener.
        GlobalFieldRely.isShowingGlobalDialog = false;
        if (v == closeView) {
            reportClick("关闭");
            if (listener != null) {
                listener.onClose();
            }
        } else if (v == addBookView) {
            reportClick("加入书架");
            if (listener != null) {
                listener.onAddToShelf();
            }
        } else if (v == exitView) {
            reportClick("退出阅读");
            if (listener != null) {
                listener.onExit();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show(), so the inflated view is attached at that point.
        setContentView(rootView);
        // An outside touch cancels the dialog, which goes through the cancel() override below and
        // clears the global flag.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void cancel() {
        GlobalFieldRely.isShowingGlobalDialog = false;
        super.cancel();
    }

    @Override
    public void show() {
        // The flag is set and the exposure reported only when showing completes without throwing;
        // an exception is logged and neither happens.
        try {
            Window win = getWindow();
            if (win == null) {
                super.show();
            } else {
                // The two SystemBarUtil focus calls bracket super.show(), with the navigation bar
                // hidden in between.
                SystemBarUtil.dialogWindowFocusNotAle(win);
                super.show();
                SystemBarUtil.dialogWindowHideNavigationBar(win);
                SystemBarUtil.dialogWindowClearFocusNotAle(win);
                // Window attributes are changed after super.show(): bottom gravity, full width and
                // content height, with a bottom-sheet animation.
                WindowManager.LayoutParams params = win.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(params);
                win.setWindowAnimations(R.style.animation_default_dialog_buttom);
            }
            GlobalFieldRely.isShowingGlobalDialog = true;
            reportExposure();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 按钮点击事件
     */
    public interface ActionListener {
        /**
         * 退出阅读按钮
         */
        void onExit();

        /**
         * 加入书架按钮
         */
        void onAddToShelf();

        /**
         * 关闭按钮
         */
        void onClose();

    }
}
