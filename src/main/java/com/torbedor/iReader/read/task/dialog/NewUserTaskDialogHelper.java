/*
 * Process-wide singleton that decides whether the new-user gift dialog may be shown on the
 * bookstore. A caller first arms it with setDialogToShow(SHOW_STATE_ALLOWED);
 * showNewUserTaskDialog then checks, in order, the global dialog flag, its own dialog, the armed
 * flag, the data flags, a stored first-show time and the activity. Each refusal is logged and
 * reported through reportEvent with its reason. Once the arm check passes, the flag is reset, so
 * one arming allows at most one attempt, and a successful show stores a time that blocks every
 * later call.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import eventreport.EventReport;

public class NewUserTaskDialogHelper {

    public static final String TAG = "NewUserTaskDialogHelper";

    public static final String TASK_NAME = "new_user_task";

    public static NewUserTaskDialogHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NewUserTaskDialogHelper() {

    }
    /**
     * Last dialog created; read only by isDialogShowing to avoid stacking a second one.
     */
    private NewUserGiftDialog mGlobalDialog;

    /**
     * 弹窗控制标记，为 SHOW_STATE_ALLOWED 时允许弹出
     */
    private int mDialogToShow = -1;
    public static final int SHOW_STATE_ALLOWED = 1;

    /**
     * The report's last argument is 0 when remark is empty and -1 otherwise.
     */
    public static void reportEvent(String result, String remark) {
        // 统计--弹窗展示
        EventReport r = new EventReport(NewUserTaskDialogHelper.TASK_NAME, result,remark, TextUtils.isEmpty(remark) ? 0 : -1);
        r.report(false);
    }

    public boolean isDialogShowing() {
        return mGlobalDialog != null && mGlobalDialog.isShowing();
    }
    public void setDialogToShow(int dialogToShow) {
        this.mDialogToShow = dialogToShow;
    }

    public void showNewUserTaskDialog(FragmentActivity activity, NewUsrGiftData data) {
        LOG.D(TAG, "showNewUserTaskDialog data：" + data +", mDialogToShow:"+mDialogToShow);

        if (GlobalFieldRely.isShowingGlobalDialog) {
            LOG.D(TAG, "存在其他弹窗 不弹出");
            reportEvent("忽略","存在全局弹窗");
            return;
        }
        if (isDialogShowing()) {
            LOG.D(TAG, "正在弹出");
            reportEvent("忽略","当前弹窗已经存在");
            return;
        }
        if (mDialogToShow != SHOW_STATE_ALLOWED) {
            LOG.D(TAG, "未满足弹窗逻辑， 无需弹出");
            reportEvent("忽略","未命中弹窗逻辑");
            return;
        }
        // Consumed before the data checks, so a refusal from here on still needs a new
        // setDialogToShow call to retry.
        mDialogToShow = -1;

        if (data == null || !data.isBookstoreShow() || !data.isShow()) {
            LOG.D(TAG, "接口数据 不弹出");
            reportEvent("忽略","不需要展示："+ (data == null ? " data为空":
                    " boostoreIsShow:" + data.isBookstoreShow() + ", isShow:" + data.isShow()));
            return;
        }

        // 0, the default, means the dialog has never been shown on this install's stored
        // preferences.
        long time = SPHelper.getInstance().getLong("sp_key_time_new_user_task", 0);
        if (time > 0) {
            LOG.D(TAG, "新用户福利弹窗已经弹过， 不弹了");
            reportEvent("忽略","已经弹过了 time："+time);
            return;
        }

        if (activity == null || activity.isFinishing()) {
            LOG.D(TAG, "activity == null || activity.isFinishing(),不弹窗");
            reportEvent("忽略","activity == null || activity.isFinishing(),不弹窗");
            mDialogToShow = -1;
            return;
        }

        mGlobalDialog = new NewUserGiftDialog(activity);
        mGlobalDialog.bindData(data);
        mGlobalDialog.setSource("bookstore");
        // NewUserGiftDialog.onCreate installs its own dismiss listener during the first show,
        // replacing this one; both clear the same flag.
        mGlobalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // Stored before show, so any later call stops at the time check above.
        SPHelper.getInstance().setLong("sp_key_time_new_user_task", Util.getServerTimeOrPhoneTime());
        mGlobalDialog.show();
        mDialogToShow = -1;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final NewUserTaskDialogHelper INSTANCE = new NewUserTaskDialogHelper() ;
    }

}
