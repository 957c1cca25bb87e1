/*
 * Builds a chapter-end banner that shows a coin amount and, when tapped, opens a welfare web page,
 * starting login first when the user is not logged in. The caller gets the view with getView,
 * stores data with setData and shows it with updateView, calls showForBook when the banner appears
 * for a book, and calls release when done. The inflated views, amount, URL and book id live in
 * fields shared by the rendering, click and tracking paths. reportEvent sends events only while
 * the banner layout exists and is visible.
 */
package app.chapter

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dj.sevenRead.R
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetworkUtil
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

class ActiveUserTaskView : View.OnClickListener {
    var rootLayout: FrameLayout? = null
    private var approveLayout: ConstraintLayout? = null // 回流入口
    private var coinCountView: TextView? = null

    var customUrl: String? = ""
    var amount: String? = ""
    var activity: Activity? = null
    private var bookId: String? = null

    /**
     * Inflates lazily. initView runs only while rootLayout is null, so repeated calls return the
     * same layout, and a call after release builds a fresh one.
     */
    fun getView(activity: Activity): View {
        rootLayout ?: initView(activity)
        return rootLayout as FrameLayout
    }

    fun initView(activity: Activity) {
        this.activity = activity
        rootLayout = FrameLayout(activity)
        // The layout is inflated with rootLayout as its parent, so rootLayout is the outer
        // container that getView returns.
        View.inflate(activity, R.layout.improve_active_usr_cpend_layout, rootLayout);

        approveLayout = rootLayout?.findViewById(R.id.Id_approve_active_task_layout)
        approveLayout?.background =
            Util.getShapeRoundBg(0, 0, Util.dipToPixel4(35f), Color.parseColor("#fa514b"))

        rootLayout!!.findViewById<TextView>(R.id.Id_active_cpend_btn).background =
            Util.getShapeRoundBg(0, 0, Util.dipToPixel4(15f), Color.parseColor("#FFFFFF"))

        coinCountView = rootLayout?.findViewById(R.id.Id_active_cpend_coin_count)

        // Only the banner layout listens for clicks, and onClick ignores every other view.
        approveLayout!!.setOnClickListener(this)
        // Applies night mode and the amount text at once, using whatever setData stored before
        // this call.
        updateView()
    }

    fun reportClickContent() {
        reportEvent("click_read_content")
    }

    /**
     * Drops the layout and activity references. The next getView call inflates a new layout and
     * stores the activity again.
     */
    fun release() {
        rootLayout = null
        activity = null
    }

    /**
     * bookId is stored before the exposure event so that the event carries it. Each call also
     * raises a persisted exposure counter by one, for example from 2 to 3.
     */
    fun showForBook(bookId: String) {
        this.bookId = bookId
        reportEvent("get_read_content")
        val exposeCounts = SPHelper.getInstance()
            .getInt("sp_key_improve_activeusr_task_cpend_exposecounts", 0)
        SPHelper.getInstance()
            .setInt("sp_key_improve_activeusr_task_cpend_exposecounts", exposeCounts + 1)
    }

    fun setNightMode(isNight: Boolean) {
        approveLayout?.alpha = if (isNight) 0.55f else 1f
    }

    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            return
        }
        when (v) {
            approveLayout -> {
                if (NetworkUtil.isNetworkInvalid()) {
                    APP.showToast(R.string.net_error_tips)
                    return
                }
                reportClickContent()
                // When the user is not logged in, login is started with a callback that opens the
                // same page.
                if (PluginRely.isLoginSuccess()) {
                    openWelfarePage()
                } else {
                    MineRely.login(
                        APP.getCurrActivity(),
                        Bundle().apply { putString("loginTriggerPosition", "拉活任务章尾") },
                        { openWelfarePage() },
                        null
                    )
                }
            }
        }
    }

    /**
     * Only stores the values. Call updateView to show the new amount.
     */
    fun setData(amount: String, customUrl: String?) {
        this.amount = amount
        this.customUrl = customUrl
    }

    fun updateView() {
        setNightMode(PluginRely.getEnableNight())
        coinCountView?.text = "共${amount}金币"
    }

    /**
     * 入口可见时上报埋点
     */
    private fun reportEvent(state: String) {
        // Events are dropped before initView has run and while the banner is hidden.
        if (approveLayout == null || approveLayout?.visibility != View.VISIBLE) {
            return
        }
        try {
            val param = JSONObject()
            param.put("position", "阅读页章尾回归礼banner入口")
            param.put("book_id", bookId)
            LOG.D("UserThirtyTask_event", "回流任务-章尾-->触发布点：${state}--》$param")
            MineRely.sensorsTrack(state, param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openWelfarePage() {
        val bundle = Bundle()
        bundle.putBoolean("newActivity", true)
        bundle.putString("event_parameter_page", "福利")
        val url = StringBuilder().apply {
            // A null or empty customUrl falls back to the default welfare URL. The tab parameters
            // and page_origin=reader are then appended after an ampersand, so a base of page?a=1
            // becomes page?a=1&<tab params>&page_origin=reader.
            if (customUrl.isNullOrEmpty()) {
                append(URL.URL_WELFARE_DEFAULT)
            } else {
                append(customUrl)
            }
            append("&")
            append(MainTabConfig.getUrlParams())
            append("&page_origin=reader")
        }.toString()
        DynamicPluginRouter.openPage(
            true,
            activity,
            url,
            bundle,
            12296,
            true
        )
    }
}
