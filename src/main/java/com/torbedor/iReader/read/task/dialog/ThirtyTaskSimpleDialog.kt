/*
 * Shows the return-reward popup on top of BaseTaskDialog. Only the coin title views are visible,
 * with a fixed coin count, and bindTaskData stores the task and starts the inherited pulse.
 * Tapping the content panel dismisses the dialog and opens the main page on its welfare tab,
 * logging the user in first when needed; the close image just dismisses. Click and exposure
 * reports are sent only while taskData is set, and every dismiss clears the global dialog flag and
 * tells ThirtyTaskManager.
 */
package com.torbedor.iReader.read.task.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject
import uc.ThirtyTaskManager

/**
 * 玩赚金币的弹框，用于处理回流的数据
 */
class ThirtyTaskSimpleDialog(
        context: Context
) : BaseTaskDialog(context), View.OnClickListener {
    private var taskData: ThirtyTaskData? = null
    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            return
        }
        // Dismisses first, then reports; the dismiss listener here sends no report, so a close is
        // reported once.
        if (v === closeView) {
            dismiss()
            reportClick("关闭")
        } else if (v === contentLayout) {
            if (PluginRely.isLoginSuccess()) {
                jumpToWelfare()
            } else {
                // When not logged in, login is started from the current activity, and onLoggedIn
                // runs only through the callback passed to login.
                var bundle = Bundle()
                bundle.putString("loginTriggerPosition", "拉活任务关书弹窗")
                MineRely.login(APP.getCurrActivity(), bundle, {
                    onLoggedIn()
                }, null)
            }
            // Sent right after the tap, whether or not the login later succeeds.
            reportClick("开")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeView.setOnClickListener(this)
        contentLayout.setOnClickListener(this)

        Util.showViews(titleView, coinCountView, coinUnitView, coinTagView)
        Util.invisibleView(title2View, content2View)

        // Set here in onCreate, so it replaces any dismiss listener set on the dialog before it
        // was first shown.
        setOnDismissListener { dialog -> onDialogDismissed(dialog) }
    }

    override fun reportClick(btn: String) {
        val task = taskData ?: return

        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "书城页回归礼弹窗")
            if (task?.eventBookId != null) {
                jsonObject.put("from_book_id", task.eventBookId)
            }
            jsonObject.put("content", btn)
            AdStatistics.track("click_window", jsonObject)
            LOG.D("UserThirtyTask_dialog", "回流弹窗点击事件：$jsonObject")
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces the base version, so trackExposure is not called; it runs inside super.show(),
     * before the flag and preference below are set.
     */
    override fun reportShow() {
        val task = taskData ?: return

        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "书城页回归礼弹窗")
            if (task?.eventBookId != null) {
                jsonObject.put("from_book_id", task.eventBookId)
            }
            AdStatistics.track("pop_window", jsonObject)
            LOG.D("UserThirtyTask_dialog", "回流弹窗曝光事件：$jsonObject")
        } catch (e: Exception) {
        }
    }

    override fun show() {
        super.show()
        GlobalFieldRely.isShowingGlobalDialog = true
        // Records in preferences that the popup has been shown at least once.
        PluginRely.setSPBoolean("sp_key_usr_improve_active_task_has_show", true)
    }

    /**
     * 获取展示的任务
     */
    fun getTaskData(): ThirtyTaskData? {
        return taskData
    }

    fun setTaskData(taskData: ThirtyTaskData?) {
        this.taskData = taskData
    }

    fun bindTaskData(info: ThirtyTaskData) {
        if (info == null) return

        taskData = info
        try {
            // The count shown is always 10; nothing from info is put into the views.
            coinCountView.text = "10"
            // This starts the pulse loop from BaseTaskDialog, which runs while the dialog shows. Any
            // failure is swallowed.
            animatorIn.start()
        } catch (t: Throwable) { }
    }

    private fun jumpToWelfare() {
        try {
            // Dismissing triggers onDialogDismissed; an exception here is logged and the jump
            // still happens.
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            LOG.e(e)
        }

        val bundle = Bundle()
        bundle.putString("param_update_welfare_show_pop",
                "&page_origin=bookstore")
        PluginRely.jumpToMainPage(
                APP.getCurrActivity(),
                bundle,
                MineRely.parseTabIndex("welfare")
        )

        // 通知福利页展示弹窗
        val intent = Intent()
        intent.action = "dj.action.welfare.showpop"
        intent.putExtra(
                "param_update_welfare_show_pop",
                "&page_origin=bookstore"
        )
        // Sent after the jump with the same extra as the bundle, so a listener for this action
        // sees the same origin.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
    }

    private fun onLoggedIn() {
        jumpToWelfare()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        GlobalFieldRely.isShowingGlobalDialog = false
        ThirtyTaskManager.instance.notifyDialogDismissed()
    }
}
