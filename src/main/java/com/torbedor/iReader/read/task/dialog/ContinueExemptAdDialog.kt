/*
 * Offers the reader a rewarded video that extends ad-free reading time, wrapped around a countdown
 * view. A caller fills it with bindData before show(). Tapping watch while the remaining reward
 * count is above zero plays a video, and when the video is dismissed the dialog refreshes from the
 * bundle AdVideoManager holds, which also resets the count. show() raises the global dialog flag
 * and reports an exposure. Every dismiss, whether from the close button, an outside touch or code,
 * reports a close click and lowers the flag.
 */
package com.torbedor.iReader.read.task.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dj.sevenRead.R
import com.torbedor.iReader.ad.video.AdVideoManager
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.read.task.view.ContinueExemptAdTimeView
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * @des 续时看广告的弹窗
 */
class ContinueExemptAdDialog(
    private val mContext: Context
) : AlertDialog(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage), View.OnClickListener {

    // 倒计时的View
    private val timeView = ContinueExemptAdTimeView(mContext)

    // 关联看视频的books
    private var bookId: String? = null

    // 激励视频的次数
    private var rewardCount = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(timeView)
        setCanceledOnTouchOutside(true)
        // Returning true for the back key consumes it, so back never cancels the dialog; other
        // keys fall through to default handling.
        setOnKeyListener { dialog, keyCode, _ ->
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }
        // An outside touch cancels, and cancel is routed into dismiss so the dismiss listener
        // below does the cleanup in one place.
        setOnCancelListener { dialog -> onCancelled(dialog) }
        setOnDismissListener { dialog -> onDismissed(dialog) }
        timeView.btnWatch.setOnClickListener(this)
        timeView.btnClose.setOnClickListener(this)
    }

    private fun onCancelled(dialog: DialogInterface) {
        dismiss()
    }

    private fun onDismissed(dialog: DialogInterface) {
        // Reported for any dismiss, including the close button, which therefore sends no report of
        // its own.
        reportClick("关闭")
        GlobalFieldRely.isShowingGlobalDialog = false
    }


    override fun onClick(v: View?) {
        // Returns early when Util.inQuickClick() reports a quick repeat click.
        if (Util.inQuickClick()) {
            return
        }

        if (v == null) {
            return
        }

        if (v === timeView.btnClose) {
            dismiss()
        } else if (v === timeView.btnWatch) {
            // 是否有激励次数
            if (rewardCount > 0) {
                // The button's current label is sent as the click content.
                reportClick(timeView.btnWatch.text.toString())
                AdVideoManager.showRewardVideo(
                    "VIDEOFREE",
                    "VIDEO_NO_AD_READING",
                    bookId,
                    0
                ) { bundle: Bundle?, objects: Array<Any?>? ->
                    if (AdVideoManager.isCallback(
                            bundle,
                            "param_video_callback_dismiss"
                        )
                    ) {
                        // Only the dismiss callback refreshes, and it reads AdVideoManager's
                        // stored bundle rather than the callback's bundle; a null result leaves
                        // the count and view unchanged.
                        val adUtil = AdVideoManager.getBundle()
                        if (adUtil != null) {
                            applyRewardBundle(adUtil)
                        }
                    }
                    null
                }
            } else {
                // With no rewards left, the watch button acts as close.
                dismiss()
            }
        }
    }





    /**
     * 上报事件点击
     */
    private fun reportClick(content: String) {
        // Tracking failures are swallowed so they never affect the dialog.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "免广告到账")
            jsonObject.put("content", content)
            val text = "[EXEMPT_AD_TIME]"
            LOG.APM_D(text, "点击布点：pop_window,具体信息：$jsonObject")
            AdStatistics.track("click_window", jsonObject)
        } catch (e: Exception) {
        }
    }

    /**
     * 刷新弹框的UI数据
     */
    private fun applyRewardBundle(bundle: Bundle) {
        // A missing key gives 0, after which a watch tap just closes the dialog.
        rewardCount = bundle.getInt("params_exempt_ad_time_remain_reward_count", 0)
        timeView.bindBundle(bundle)
    }


    fun setBookId(bookId: String?) {
        this.bookId = bookId
    }

    fun getBookId() = bookId

    /**
     * 主动续时的数据绑定
     */
    fun bindData(bundle: Bundle, bookId: String) {

        applyRewardBundle(bundle)
        setBookId(bookId)
    }

    fun getTimeView(): ContinueExemptAdTimeView {
        return timeView
    }

    fun setTimeText(time: String) {
        timeView.setTimeText(time)
    }

    /**
     * 展示
     */
    override fun show() {
        // Any exception, including one from super.show(), is swallowed; if it comes before the
        // flag is set, neither the flag nor the exposure report happens.
        try {
            SystemBarUtil.dialogWindowFocusNotAle(window)
            super.show()
            SystemBarUtil.dialogWindowHideNavigationBar(window)
            SystemBarUtil.dialogWindowClearFocusNotAle(window)
            GlobalFieldRely.isShowingGlobalDialog = true
            reportExpose()
        } catch (e: Exception) {
        }
    }


    /**
     * 上报曝光事件
     */
    private fun reportExpose() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "免广告到账")
            val text = "[EXEMPT_AD_TIME]"
            LOG.APM_D(text, "曝光布点：pop_window,具体信息：$jsonObject")
            AdStatistics.track("pop_window", jsonObject)
        } catch (e: Exception) {
        }
    }

    /**
     * 获取当前dialog用到的context
     */
    fun getAdContext(): Context = mContext
}
