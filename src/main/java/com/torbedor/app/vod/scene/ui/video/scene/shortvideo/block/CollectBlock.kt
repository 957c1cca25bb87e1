/*
 * Renders the follow button of a short-video page: a Lottie icon inside a fixed 42dp frame above a
 * white caption, with taps forwarded as "on_click"/"collect_click". On each true
 * "video_view_bind", refreshCollectState sets a static icon and caption from
 * EpisodeItem.isFollowed. playCollectAnimation plays the follow animation once, enlarging the icon
 * to 42dp while it runs and settling at 36dp with the followed drawable. showCollectDialog opens a
 * ConfirmDialog wired to the caller's button actions. Login state changes are ignored.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isFollowed
import app.dialog.ConfirmDialog
import app.dialog.DialogActions
import app.series.SeriesDetailResponsePage.EpisodeItem
import util.DensityUtil

class CollectBlock : LoginBlock() {

    var animView: LottieAnimationView? = null
    var collectText: TextView? = null

    override fun onLoginStateChanged(success: Boolean) {
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        this.registerBlock(this)
        // The view may not exist yet at this point, and then no click handler is attached.
        this.getView()?.setOnClickListener {
            reportCollectClick()
        }
        observe("video_view_bind", Boolean::class.javaPrimitiveType).subscribe{
            if (it != true) return@subscribe
            refreshCollectState()
        }

    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        val layout = LinearLayout(parent!!.context)
        layout.layoutParams = layoutParams
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        val frameLayout = FrameLayout(parent.context)
        // The frame keeps a fixed 42dp size, so resizing the icon between 32, 36 and 42dp never
        // moves the caption below it.
        frameLayout.layoutParams = LinearLayout.LayoutParams(DensityUtil.dipToPx(42).toInt(), DensityUtil.dipToPx(42).toInt())

        layout.addView(frameLayout)

        animView = LottieAnimationView(parent.context)
        // It starts at 32dp, but refreshCollectState sets it to 36dp on the first bind.
        animView?.layoutParams = FrameLayout.LayoutParams(DensityUtil.dipToPx(32).toInt(), DensityUtil.dipToPx(32).toInt()).apply { gravity = Gravity.CENTER }

        frameLayout.addView(animView)

        collectText = TextView(parent.context).apply {
            // A soft shadow with no offset keeps the white caption readable over bright video
            // frames.
            setShadowLayer(4f , 0f ,0f,Color.parseColor("#3f000000"))
        }
        collectText?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        collectText?.setTextColor(Color.parseColor("#ffffff"))
        collectText?.textSize = 12f
        layout.addView(collectText)
        return layout
    }
    fun reportCollectClick() {
        this.sendEvent("on_click", "collect_click")
    }
    fun showCollectDialog(onButtonClick: DialogActions.ButtonClickListener) {
        // With no context, no dialog is created or shown.
        val dialog = this.context?.let { ConfirmDialog(it) }
        dialog?.setActions(onButtonClick)
        dialog?.show()
    }
    fun playCollectAnimation() {
        animView?.visibility = View.VISIBLE
        // Lottie resolves image assets referenced by the animation from this assets folder.
        animView?.imageAssetsFolder = "images"
        // A repeat count of 0 plays the animation exactly once.
        animView?.repeatCount = 0
        animView?.setAnimation(R.raw.lottie_collect_anim)
        // A new listener is added on every call. Each listener removes itself on end or cancel, so
        // repeated plays do not stack callbacks.
        animView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animView?.removeAnimatorListener(this)
                // After the animation ends, the icon shrinks back to 36dp and the static followed
                // drawable replaces the last animation frame.
                setAnimViewSize(36)
                animView?.setImageResource(R.drawable.colleted)
            }
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                animView?.removeAnimatorListener(this)
            }
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                setAnimViewSize(42)
            }
        })
        animView?.playAnimation()
        // The caption updates right away from the episode's follow state, not when the animation
        // finishes.
        val episode = findBlock(EpisodeItem::class.java)
        if(episode!=null&&episode.isFollowed()){
            collectText?.text = "已追剧"
        }else{
            collectText?.text = "追剧"
        }
    }

    fun setAnimViewSize(size: Int) {
        val f = DensityUtil.dipToPx(size).toInt()
        val params = animView?.layoutParams
        // Only the width is compared, because this method always sets width and height together.
        // For example, a second call with 36 returns early without a relayout.
        if (params?.width == f) {
            return
        }
        params?.width = f
        params?.height = f
        animView?.layoutParams = params
    }

    fun refreshCollectState() {
        // This resets the 42dp size that a cancelled or interrupted animation leaves behind.
        setAnimViewSize(36)
        val episode = findBlock(EpisodeItem::class.java)
        if(episode!=null&&episode.isFollowed()){
            animView?.setImageResource(R.drawable.colleted)
            collectText?.text = "已追剧"
        }else{
            animView?.setImageResource(R.drawable.collect)
            collectText?.text = "追剧"
        }
    }
}
