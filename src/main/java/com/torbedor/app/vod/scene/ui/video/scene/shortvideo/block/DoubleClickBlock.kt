/*
 * Answers a double tap on the short-video page by liking the current episode and playing a heart
 * animation where the finger touched. onCreate subscribes to DOUBLE_TAP_EVENT; handleDoubleTap
 * reads the episode and the LikeBlock through obtain, then calls showLikeAnimation with the touch
 * point. That method filters out taps in edge zones, adds a one-shot Lottie view to the parent
 * block's root view and removes it when the animation ends.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.ScreenUtil
import display.DensityUtil
import app.series.SeriesDetailResponsePage.EpisodeItem as Episode

open class DoubleClickBlock : Block() {


    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        observe(DataLFragment.DOUBLE_TAP_EVENT, DoubleTapEvent::class.java).subscribe {
            handleDoubleTap(it)
        }
    }


    private fun handleDoubleTap(e: DoubleTapEvent?) {
        val pageItem = this.obtain<Episode>(Episode::class.java)
        pageItem?.run {
            // A locked episode gets neither a like nor an animation.
            if (!isUnlocked()) return
            // A double tap only ever likes: when favor is set with status true, switchLike is
            // skipped so the episode is not unliked, but the animation still plays.
            if (favor == null || !favor!!.status) {
                this@DoubleClickBlock.obtain(LikeBlock::class.java)?.switchLike()
            }
            e?.run {
                showLikeAnimation(touchEventX.toInt(), touchEventY.toInt())
            }
        }
    }

    fun showLikeAnimation(touchX: Int?, touchY: Int?) {
        if (touchX == null || touchY == null) return
        // 点击位置过于靠上时不展示
        if (touchY < DensityUtil.dp2px(50).toInt()) return
        // 点击位置靠近底部或右下区域时不展示
        if (context?.applicationContext != null && touchY > ScreenUtil.getScreenHeight(context?.applicationContext) - DensityUtil.dp2px(160).toInt()) return
        // With a 1080x2400 screen at density 3, the three checks skip a tap when y < 150, when y >
        // 2400 - 480 = 1920, or when y > 800 and x > 1080 - 240 = 840.
        if (context?.applicationContext != null && touchY > ScreenUtil.getScreenHeight(context?.applicationContext) / 3 && touchX > ScreenUtil.getScreenWidth(context?.applicationContext) - DensityUtil.dp2px(80).toInt()) return

        val parent = parentBlock()?.rootView() as? ViewGroup ?: return

        val view = LottieAnimationView(parent.context)
        view.apply {
            imageAssetsFolder = "images"
            // Plays once so that onAnimationEnd fires and the view is removed.
            repeatCount = 0
            repeatMode = ValueAnimator.RESTART
            setAnimation(R.raw.lottie_like)
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Removing the view here keeps each double tap from leaving a finished
                    // animation attached to the parent.
                    parent.removeView(view)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
        }
        val params = RelativeLayout.LayoutParams(DensityUtil.dp2px(140).toInt(), DensityUtil.dp2px(186).toInt())
        // The 140x186dp box is centred horizontally on the tap with its bottom edge at the tap: at
        // density 3 a tap at (540, 1000) gives a 420x558 box with leftMargin 330 and topMargin
        // 442.
        params.leftMargin = touchX - params.width / 2
        params.topMargin = touchY - params.height * 1
        parent.addView(view, params)
        view.playAnimation()
    }
}
