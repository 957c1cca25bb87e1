/*
 * Shows a non-cancelable dialog built from one inflated layout and exposes its views so subclasses
 * can fill them. Creating the dialog styles the content panel and wires two 400 ms animators that
 * pulse animIv: each one, when it ends while the dialog is still showing, starts the other. show()
 * calls reportShow() after the window appears, and the reporting methods are empty hooks that
 * subclasses override. The pulse does not start until a caller starts animatorIn.
 */
package com.torbedor.iReader.read.task.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.dj.sevenRead.R
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.tools.Util

/**
 * 包含脉动动画效果的弹窗
 */
open class BaseTaskDialog(
        context: Context
) : Dialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage) {
    /**
     * Inflated at construction rather than in onCreate, so every view property below can be looked
     * up during initialization; onCreate only attaches it.
     */
    val contentView: View = View.inflate(context, R.layout.dialog_thirty_task_cash, null)

    val contentLayout: NightShadowRelativeLayout = contentView.findViewById(R.id.Id_withdraw_content_layout_thirty)

    val titleView: TextView = contentView.findViewById(R.id.Id_withdraw_title_thirty)

    val coinCountView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_count)

    val coinUnitView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_unit)

    val coinTagView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_tag)

    val title2View: TextView = contentView.findViewById(R.id.Id_withdraw_title_thirty_2)

    val content2View: TextView = contentView.findViewById(R.id.Id_withdraw_content_thirty_2)

    val animIv: ImageView = contentView.findViewById(R.id.Id_withdraw_anim_iv_thirty)

    val closeView: ImageView = contentView.findViewById(R.id.Id_withdraw_close)

    // The same views under the names ThirtyTaskDialog (the fuller dialog of this layout) uses.
    val amountView get() = coinCountView
    val amountUnitView get() = coinUnitView
    val newUserTitleView get() = titleView
    val newUserTipView get() = coinTagView
    val appNameView get() = title2View
    val oldUserTipView get() = content2View
    val openView get() = animIv
    val dialogContentView get() = contentView
    val showAnimator get() = animatorIn

    /**
     * Both lazies are assigned in init and read right away by the with blocks there, so both
     * animators exist once construction ends.
     */
    private val animatorInLazy: Lazy<ValueAnimator>
    private val animatorOutLazy: Lazy<ValueAnimator>

    val animatorIn: ValueAnimator
        get() = animatorInLazy.value

    val animatorOut: ValueAnimator
        get() = animatorOutLazy.value

    companion object {
        /**
         * Maps the animated fraction 0..1 to a scale of 1.0..0.9, so at 0.5 the image is at 0.95.
         */
        private fun scaleDown(dialog: BaseTaskDialog, animation: ValueAnimator) {
            val currentValue = animation.animatedValue as Float
            dialog.animIv.scaleX = 1f - 0.1f * currentValue
            dialog.animIv.scaleY = 1f - 0.1f * currentValue
        }

        /**
         * Mirror of scaleDown: 0..1 becomes 0.9..1.0, so a fraction of 0.5 gives 0.95 and each
         * cycle ends at full size.
         */
        private fun scaleUp(dialog: BaseTaskDialog, animation: ValueAnimator) {
            val currentValue = animation.animatedValue as Float
            dialog.animIv.scaleX = 0.9f + 0.1f * currentValue
            dialog.animIv.scaleY = 0.9f + 0.1f * currentValue
        }
    }

    init {
        contentLayout.setCorners(Util.dipToPixel4(12f), 15)
        contentLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty)

        // Scaling pivots on the point 54 dp from the image's left and top edges, converted to
        // pixels for this context.
        animIv.pivotX = Util.dipToPixel(context, 54).toFloat()
        animIv.pivotY = Util.dipToPixel(context, 54).toFloat()

        // Both use the same factory but are separate instances, since each carries its own update
        // and end listeners.
        animatorInLazy = lazy { createPulseAnimator() }
        animatorOutLazy = lazy { createPulseAnimator() }

        // The two animators restart each other while the dialog shows. In one cycle the image
        // shrinks from 1.0 to 0.9 over 400 ms, then grows back to 1.0 over 400 ms. After dismiss
        // the running half ends the loop.
        with(animatorIn) {
            addUpdateListener { animation -> scaleDown(this@BaseTaskDialog, animation) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    if (isShowing) animatorOut.start()
                }
            })
        }

        with(animatorOut) {
            addUpdateListener { animation -> scaleUp(this@BaseTaskDialog, animation) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    if (isShowing) animatorIn.start()
                }
            })
        }
    }

    /**
     * Produces a fraction from 0 to 1 over 400 ms, slow at both ends; the scale listeners turn
     * that fraction into sizes.
     */
    private fun createPulseAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400L
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)

        // Neither an outside touch nor the back key closes the dialog, so only code, such as a
        // close button handler, dismisses it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun show() {
        super.show()
        // Runs after super.show(), so a subclass report that checks isShowing sees the dialog
        // already visible.
        reportShow()
    }

    /**
     * The default only forwards to trackExposure; a subclass that overrides this without calling
     * super skips trackExposure.
     */
    open fun reportShow() {
        // 上报曝光
        trackExposure()
    }

    open fun reportClick(btn: String) {
        // 点击事件上报
    }

    open fun trackClick(button: String) {
    }

    open fun trackExposure() {
    }
}
