/*
 * Builds a chapter-end withdrawal reminder that shows minutes read and a withdrawal amount from a
 * ReplacePopInfo, and opens a page when tapped. Views are inflated and wired in the constructor.
 * bind supplies the data, markShown records the display time and reports exposure, and a tap
 * reports a click before navigating. The bound task decides the target: its jump URL for a
 * logged-in user, otherwise the default welfare page.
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
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter
import com.torbedor.iReader.read.task.ReplacePopInfo
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * 章末提现提醒入口
 */
class WithdrawReminderView(private var activity: Activity) : View.OnClickListener {
    /**
     * The layout is created in its property initializer, which runs before the init block, so the
     * init block can inflate the layout into it.
     */
    val rootLayout: FrameLayout = FrameLayout(activity)

    private val container: ConstraintLayout
    private val icon: View
    private val titleView: TextView
    private val descView: TextView
    private val buttonView: TextView

    private var task: ReplacePopInfo? = null

    init {
        View.inflate(activity, R.layout.layout_withdraw_reminder, rootLayout)
        container = rootLayout.findViewById<ConstraintLayout>(R.id.id_withdraw_reminder_layout)
        icon = rootLayout.findViewById(R.id.id_withdraw_icon)
        titleView = rootLayout.findViewById(R.id.id_withdraw_title)
        descView = rootLayout.findViewById(R.id.id_withdraw_desc)
        buttonView = rootLayout.findViewById(R.id.id_withdraw_btn)

        buttonView.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel4(15f), Color.WHITE)

        // Night mode is applied once at construction. Later theme changes need an explicit
        // setNightMode call.
        setNightMode(PluginRely.getEnableNight())

        container.setOnClickListener(this)
    }

    fun getRootView(): View {
        return rootLayout
    }

    fun setNightMode(isNight: Boolean) {
        container.alpha = if (isNight) 0.55f else 1f
    }

    fun bind(task: ReplacePopInfo?) {
        this.task = task
        // A null task is stored but leaves the previous title and description texts in place.
        task?.let {
            titleView.text = "已读${it.readMinutes()}分钟"
            descView.text = "立即提现${it.withdrawAmount()}元"
        }
    }

    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            return
        }
        // Matches by view id rather than by reference, and only the container has a listener.
        when (v?.id) {
            R.id.id_withdraw_reminder_layout -> {
                reportEvent("click_read_content")
                val bundle = Bundle()
                bundle.putBoolean("newActivity", true)
                val url: String
                // Copies the mutable property into a local so that the null check lets Kotlin
                // smart-cast it.
                val task = task
                // The task's jump URL is used only for a logged-in user whose task has a non-empty
                // URL. Otherwise the default welfare URL with tab parameters and
                // page_origin=reader is opened, and the welfare page parameter is added to the
                // bundle.
                if (PluginRely.isLoginSuccess() && task != null && task.jumpUrl().isNotEmpty()) {
                    url = task.jumpUrl()
                } else {
                    bundle.putString("event_parameter_page", "福利")
                    url = "${URL.URL_WELFARE_DEFAULT}&${MainTabConfig.getUrlParams()}&page_origin=reader"
                }
                DynamicPluginRouter.openPage(true, activity, url, bundle, 12296, true)

            }
        }

    }

    fun markShown() {
        val mmkv = SPHelper.getInstance()
        // Stores the value from getServerTimeOrPhoneTime under a persisted key before reporting
        // exposure.
        mmkv.setLong("sp_key_chapterend_withdraw_reminder_time", PluginRely.getServerTimeOrPhoneTime())
        reportEvent("get_read_content")
    }

    private fun reportEvent(state: String) {
        // Unlike the banner in ActiveUserTaskView, this view makes no visibility check. Any
        // exception from building or sending the event is swallowed.
        try {
            val param = JSONObject().apply {
                put("position", "章末提现提醒")
            }
            AdStatistics.track(state, param)
            LOG.APM_D("chapter_footer", "提现提醒布点：${state},具体信息：$param")
        } catch (e: Throwable) {

        }
    }
}
