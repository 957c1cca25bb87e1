/*
 * Shows a popup that offers a thirty-day task reward, with one layout for new users and another
 * for returning users. bindData stores the task data, writes the amount and switches which views
 * are visible. onCreate must run first: it creates the amount format, wires both buttons and
 * registers the dialog for account changes. The dismiss listener undoes that registration and
 * notifies ThirtyTaskManager. The open button either goes straight to the welfare tab or starts a
 * login, and what happens after login depends on whether an account change was seen while the
 * dialog was registered.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

import uc.ThirtyTaskManager;

/**
 * 首日关书 弹窗
 */
public class ThirtyTaskDialog extends BaseTaskDialog implements View.OnClickListener, IAccountChangeCallback {

    /**
     * Set to true by onAfterAccountChange and read by the login callback in claimReward; it is
     * never reset back to false.
     */
    private boolean accountChanged;

    /**
     * Pattern "0.#" keeps at most one decimal and drops a trailing zero, so 3.0 is shown as "3"
     * and 2.56 as "2.6".
     */
    private DecimalFormat amountFormat;
    public ThirtyTaskDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Both tracking methods return early while this is null.
     */
    private ThirtyTaskData taskData;
    /**
     * 关闭弹窗，跳转到福利tab页
     */
    private void jumpToWelfare() {
        // Dismiss failures are only logged, so the navigation below still happens.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore");
        // Opens the main page on the tab index that MineRely resolves for "welfare", passing the
        // popup parameter in the bundle.
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"));

        // The same parameter is also sent as a local broadcast, for receivers registered for this
        // action.
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);

    }

    /**
     * 点击领取奖励
     */
    private void claimReward() {
        // A logged-in user goes straight to the welfare tab. Otherwise a login starts with a
        // bundle that always carries the month amount and carries the amount only for new users.
        if (PluginRely.isLoginSuccess()) {
            jumpToWelfare();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "30日任务关书弹窗");
            if (taskData.isNewUser()) bundle.putFloat("newUser_red_envelope_coin", taskData.amount);
            bundle.putFloat("newUser_red_envelope_month_coin", taskData.monthAmount);
            MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                @Override
                public void run() {
                    // If an account change was reported during login, the reward is refused with a
                    // toast and the dialog closes. If not, it continues to the welfare tab.
                    if (!accountChanged) {
                        if (PluginRely.isDebuggable()) LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");
                        jumpToWelfare();
                    } else {
                        if (PluginRely.isDebuggable()) LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");
                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }
                }
            }, null);
        }
    }

    private void updateViewVisibility(boolean isNewUser) {
        // The views are hidden with invisibleView rather than removed, presumably so the layout
        // keeps its space; the new-user views and the app-name and returning-user views are always
        // in opposite states.
        if (isNewUser) {//新人
            Util.showViews(getNewUserTitleView(), getAmountView(), getNewUserTipView(), getAmountUnitView());
            Util.invisibleView(getAppNameView(), getOldUserTipView());
        } else {
            Util.invisibleView(getNewUserTitleView(), getAmountView(), getNewUserTipView(), getAmountUnitView());
            Util.showViews(getAppNameView(), getOldUserTipView());
        }
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccountId, String newAccountId) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccountId, String newAccountId) {
        // An empty old id counts as a change, as does an id that differs ignoring case; for
        // example "abc" to "ABC" is not a change.
        if (TextUtils.isEmpty(oldAccountId) ||
                !oldAccountId.equalsIgnoreCase(newAccountId)) {
            accountChanged = true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // During a quick repeat click the click is still reported to the analytics helper, but no
        // action runs.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == getCloseView()) {
            dismiss();
            trackClick("关闭");
        } else if (v == getOpenView()) {
            claimReward();
            trackClick("打开红包");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getDialogContentView());
        getAppNameView().setText(PluginRely.getAppName());
        getCloseView().setOnClickListener(this);
        getOpenView().setOnClickListener(this);
        amountFormat = new DecimalFormat("0.#");
        // On every dismiss the global-dialog flag is cleared, this callback is unregistered and
        // the manager is told the dialog is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskDialog.this);
                ThirtyTaskManager.instance.notifyDialogDismissed();
            }
        });
        // Registered here and removed only in the dismiss listener above.
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void trackClick(@NonNull String button){
        if(taskData==null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "30日任务首日关书弹窗");
            jsonObject.put("button", button);
            // position_id is 1 for new users and 2 for everyone else.
            jsonObject.put("position_id", taskData.isNewUser()?1:2);
            AdStatistics.track("click_window", jsonObject);
            if(PluginRely.isDebuggable()){
                LOG.D("UserThirtyTask_dialog", "点击事件："+jsonObject.toString());
            }
        }catch (Exception e){

        }
    }

    @Override
    public void trackExposure(){
        if(taskData==null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "30日任务首日关书弹窗");
            jsonObject.put("position_id", taskData.isNewUser()?1:2);
            AdStatistics.track("popup_Window", jsonObject);
            if(PluginRely.isDebuggable()){
                LOG.D("UserThirtyTask_dialog", "曝光事件："+jsonObject.toString());
            }
        }catch (Exception e){

        }
    }

    @Override
    public void show() {
        super.show();
        // The shared flag is set after super.show(), and a persistent preference records that the
        // dialog has been shown.
        GlobalFieldRely.isShowingGlobalDialog = true;
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
    }

    public void bindData(ThirtyTaskData taskData) {
        this.taskData = taskData;
        if (taskData != null) {
            if (taskData.isNewUser()) {
                try {
                    // If formatting throws, including when amountFormat was not yet created
                    // because onCreate had not run, the raw float text is used instead.
                    getAmountView().setText(amountFormat.format(taskData.amount));
                } catch (Exception e) {
                    getAmountView().setText(String.valueOf(taskData.amount));
                }
            }
            updateViewVisibility(taskData.isNewUser());
            // The show animation starts only after data has been bound, and only when bindData
            // gets non-null data.
            if (getShowAnimator() != null) {
                getShowAnimator().start();
            }
        }
    }
}
