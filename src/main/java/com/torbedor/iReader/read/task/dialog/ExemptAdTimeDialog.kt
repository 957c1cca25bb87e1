/*
 * Shows a bottom-anchored dialog with an ad-free reward time as three digits, a rewarded-video
 * button, an optional VIP button and a close icon. The caller builds it and fills texts, digits
 * and animation through bindParams, then calls show; onCreate wires the click, key, cancel and
 * dismiss listeners. Each button sets actionTaken before dismissing, so the dismiss listener
 * reports a close only when no button already reported one. The reward video's callbacks store
 * rewardEarned, and when the video closes they ask rewardListener to show a reward dialog.
 */
package com.torbedor.iReader.read.task.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dj.sevenRead.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.ad.video.AdVideoManager
import com.torbedor.iReader.adThird.AdTrackHelper
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.read.task.RewardCallback
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import control.TtsFreeDurationManager

/**
 * 免广告时长弹窗：激励视频与 VIP 入口
 */
class ExemptAdTimeDialog(mContext: Context, val bookId: String) :
    AlertDialog(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage),
    View.OnClickListener {

    /**
     * Inflated in init so bindParams can fill it before the dialog exists; onCreate then installs
     * it as the content view.
     */
    val rootView: NightShadowRelativeLayout
    private val closeImage: ImageView
    private val titleText: TextView
    private val minuteHighText: TextView
    private val minuteMiddleText: TextView
    private val minuteLowText: TextView
    private val vipText: TextView
    private val rewardText: TextView
    private val rewardAnimation: LottieAnimationView
    val hostContext: Context
    var rewardListener: RewardCallback? = null
    /**
     * Set by every button before it dismisses; reportDismiss reads it to skip a second close
     * report, then resets it for the next showing.
     */
    var actionTaken = false
    /**
     * Carries the result from the reward-result callback to the later video-dismiss callback,
     * which reads it to decide whether to show the reward dialog.
     */
    var rewardEarned = false
    var closeListener: CloseListener? = null

    init {
        hostContext = mContext
        rootView =
            View.inflate(mContext, R.layout.read_exempt_ad_time_layout_new, null) as NightShadowRelativeLayout
        closeImage = rootView.findViewById(R.id.Id_top_close_iv)
        titleText = rootView.findViewById(R.id.Id_title_tv)
        minuteHighText = rootView.findViewById(R.id.Id_minute_high)
        minuteMiddleText = rootView.findViewById(R.id.Id_minute_middle)
        minuteLowText = rootView.findViewById(R.id.Id_minute_low)
        vipText = rootView.findViewById(R.id.Id_vip_tv)
        rewardText = rootView.findViewById(R.id.Id_reward_tv)
        rewardAnimation = rootView.findViewById(R.id.Id_reward_animation)
        // The first two corner radii get 20dp converted to pixels and the last two get 0.
        val cornerRadiusPx: Float = Util.dipToPixel4(20.0f).toFloat()
        rootView.setBackground(
            Util.getShapeRoundBg(
                cornerRadiusPx,
                cornerRadiusPx,
                0f,
                0f,
                Color.WHITE
            )
        )
        titleText.setVisibility(View.VISIBLE)
    }

    /**
     * Missing keys fall back to 0, false and "". The views exist from init, so this works before
     * show().
     */
    fun bindParams(bundle: Bundle) {
        val rewardTimeSum: Int = bundle.getInt("params_reward_time_sum", 0)
        val isShowVipEntrance: Boolean =
            bundle.getBoolean("params_is_show_vip_entrance", false)
        val vipButtonText: String = bundle.getString("params_vip_button_text", "")
        val firstButtonText: String = bundle.getString("params_first_button_text", "")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程] 从广告插件获取数据")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  总免广告激励视频时长  $rewardTimeSum")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  vip 入口文案 $isShowVipEntrance")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  激励视频入口文案 $firstButtonText")
        // The VIP button needs both the flag and a non-empty label; either missing hides it with
        // GONE.
        if (isShowVipEntrance && !TextUtils.isEmpty(vipButtonText)) {
            vipText.setVisibility(View.VISIBLE)
            vipText.setText(vipButtonText)
        } else {
            vipText.setVisibility(View.GONE)
        }
        // A non-empty label leaves the visibility as the layout set it; an empty one removes the
        // button.
        if (!TextUtils.isEmpty(firstButtonText)) {
            rewardText.setText(firstButtonText)
        } else {
            rewardText.setVisibility(View.GONE)
        }
        // 展示总免广视频时长
        showRemainingTime(rewardTimeSum)
        playRewardAnimation()
        AdTrackHelper.trackDialogShow(isShowVipEntrance)
    }

    /**
     * 展示总免广视频时长
     */
    private fun showRemainingTime(rewardTimeSum: Int) {
        val text: String = rewardTimeSum.toString()
        val size: Int = text.length
        // Pads the total to three digits by its decimal length: 7 gives 0,0,7; 45 gives 0,4,5; 123
        // gives 1,2,3.
        when (size) {
            1 -> {
                minuteHighText.setText("0")
                minuteMiddleText.setText("0")
                minuteLowText.setText(text)
            }

            2 -> {
                val minuteLow: Int = rewardTimeSum % 10
                val minuteMiddle: Int = rewardTimeSum / 10 % 10
                minuteHighText.setText("0")
                minuteMiddleText.setText(minuteMiddle.toString())
                minuteLowText.setText(minuteLow.toString())
            }

            3 -> {
                val minuteLow: Int = rewardTimeSum % 10
                val minuteMiddle: Int = rewardTimeSum / 10 % 10
                val minuteHigh: Int = rewardTimeSum / 100 % 10
                minuteMiddleText.setText(minuteMiddle.toString())
                minuteLowText.setText(minuteLow.toString())
                minuteHighText.setText(minuteHigh.toString())
            }

            else -> {
                // Four or more digits are capped to 9,9,9, so 1500 shows as 999.
                minuteMiddleText.setText("9")
                minuteLowText.setText("9")
                minuteHighText.setText("9")
            }
        }
    }

    private fun pauseRewardAnimation() {
        val rewardAnimation: LottieAnimationView? = this.rewardAnimation
        // The elvis return leaves the method when the view is null; otherwise it pauses only a
        // running animation.
        if (rewardAnimation?.isAnimating ?: return) {
            rewardAnimation?.pauseAnimation()
        }
    }

    private fun playRewardAnimation() {
        rewardAnimation.playAnimation()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A tap that Util treats as a rapid repeat is dropped, but it is still passed to the
        // tracking helper.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (v != null) {
            when (v.id) {
                R.id.Id_top_close_iv -> {

                    pauseRewardAnimation()
                    AdTrackHelper.trackDialogClick("关闭")
                    closeListener?.onClose()
                    // Set before dismiss() so reportDismiss does not log a second close after the
                    // one logged just above.
                    actionTaken = true
                    dismiss()
                }

                R.id.Id_reward_tv -> {

                    pauseRewardAnimation()
                    AdTrackHelper.trackDialogClick(rewardText.getText().toString())
                    actionTaken = true
                    // The dialog dismisses right after this call, but the lambda keeps this
                    // instance, so later video callbacks still reach onRewardVideoCallback and
                    // update rewardEarned.
                    AdVideoManager.showRewardVideo(
                        "VIDEOFREE",
                        "VIDEO_NO_AD_READING",
                        bookId,
                        0,
                    ) { bundle, objects ->
                        onRewardVideoCallback(
                            this,
                            bundle,
                            objects
                        )
                    }
                    dismiss()
                }

                R.id.Id_vip_tv -> {

                    pauseRewardAnimation()
                    AdTrackHelper.trackDialogClick(vipText.getText().toString())
                    actionTaken = true
                    // The privilege page opens 100 ms later on the application handler, after the
                    // dismiss() below has run.
                    IreaderApplication.getInstance().getHandler().postDelayed(
                        { requestAdReward() },
                        100
                    )
                    dismiss()
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onRewardVideoCallback(
        exemptAdTimeDialog: ExemptAdTimeDialog,
        bundle: Bundle,
        objects: Array<Any?>,
    ) {
        // Handles two callbacks in turn: the reward result records whether a reward was earned,
        // and the video-dismiss callback acts on that stored value.
        if (AdVideoManager.isRewardResult(bundle)) {
            rewardEarned = bundle.getBoolean(
                "reward_video_result", false
            )
            LOG.APM_D(
                "[EXEMPT_AD_TIME]",
                " 看激励视频获得奖励？ $rewardEarned"
            )
        } else if (AdVideoManager.isCallback(
                bundle,
                "param_video_callback_dismiss"
            )
        ) {
            // A video closed without an earned reward produces no follow-up dialog.
            if (rewardEarned) {
                LOG.APM_D(
                    "[EXEMPT_AD_TIME]",
                    " 展示领取奖励【弹窗】 "
                )
                rewardListener?.showRewardDialog(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(rootView)
        // An outside tap cancels the dialog; the cancel listener dismisses it, and because no
        // button set actionTaken, reportDismiss logs it as a close.
        setCanceledOnTouchOutside(true)
        // onKeyBack swallows the back key, so the dialog closes only through its buttons or an
        // outside tap.
        setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
            onKeyBack(
                dialog,
                keyCode,
                event
            )
        }
        setOnCancelListener { dialog: DialogInterface ->
            dismissOnCancel(
                this,
                dialog
            )
        }
        setOnDismissListener { dialog ->
            reportDismiss(
                this,
                dialog
            )
        }
        vipText.setOnClickListener(this)
        rewardText.setOnClickListener(this)
        closeImage.setOnClickListener(this)
    }

    /**
     * Any exception while showing or adjusting the window is caught and ignored, so a failed show
     * leaves the global flag unset.
     */
    override fun show() {
        try {
            SystemBarUtil.dialogWindowFocusNotAle(this.getWindow())
            super.show()
            SystemBarUtil.dialogWindowHideNavigationBar(this.getWindow())
            SystemBarUtil.dialogWindowClearFocusNotAle(this.getWindow())
            val window = this.getWindow()
            // The attributes are applied after super.show(), when the window is attached: bottom
            // gravity, full width and content height.
            val attr: WindowManager.LayoutParams = window!!.getAttributes()
            attr.gravity = Gravity.BOTTOM
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setAttributes(attr)
            window.setWindowAnimations(R.style.animation_default_dialog_buttom)
            // Cleared again in reportDismiss when the dialog is dismissed.
            GlobalFieldRely.isShowingGlobalDialog = true
        } catch (e: Exception) {
        }
    }


    /**
     * Invoked only by the close icon; outside-tap dismissals do not call it.
     */
    fun interface CloseListener {
        fun onClose()
    }

    companion object {

        /**
         * Called from the VIP button's delayed post and sends an empty event_source_detail in the
         * bundle.
         */
        private fun requestAdReward() {
            val bundle: Bundle = Bundle()
            bundle.putString("event_source_detail", "")
            TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, -1, bundle)
        }

        /**
         * Turns a cancel into an explicit dismiss, so the dismiss listener runs its reporting.
         */
        private fun dismissOnCancel(exemptAdTimeDialog: ExemptAdTimeDialog, dialog: DialogInterface) {
            exemptAdTimeDialog.dismiss()
        }

        private fun reportDismiss(dialog: ExemptAdTimeDialog, d: DialogInterface) {
            // A dismissal that no button has already reported is reported as a
            // close.
            if (!dialog.actionTaken) {
                AdTrackHelper.trackDialogClick("关闭")
            }
            // Reset here so a later showing of the same instance starts with no action taken.
            dialog.actionTaken = false
            GlobalFieldRely.isShowingGlobalDialog = false
        }

        /**
         * Returns true for both the down and up events of the back key, consuming it; other keys
         * return false and keep their default handling.
         */
        private fun onKeyBack(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
            return false
        }
    }
}
