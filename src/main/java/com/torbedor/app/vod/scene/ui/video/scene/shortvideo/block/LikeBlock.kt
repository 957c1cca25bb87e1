/*
 * Shows a like button and like count for the episode item bound to the block: a vertical column
 * holding a fixed 42dp frame with a 32dp Lottie icon, and a count text below it. A click changes
 * the item's like state locally right away with toggleLike. It then either redraws the static icon
 * or plays the like animation. A "like_add" or "like_remove" event carrying false undoes that
 * toggle, shows a toast and redraws. A true "view_holder_bind" event resyncs the icon and count
 * whenever the block is bound to an item. setIconSize switches the icon between its resting 36dp
 * size and the 42dp size used while the animation plays.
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
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.getLikeCountText
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toggleLike
import com.torbedor.utils.ToastUtil
import app.series.SeriesDetailResponsePage
import util.DensityUtil

class LikeBlock : LoginBlock() {

    var lottieView: LottieAnimationView? = null
    var likeCountView: TextView? = null

    /**
     * Left empty, so a login change does not redraw the like state.
     */
    override fun onLoginStateChanged(isResidentAuthorized: Boolean) {
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        register(this)
        getView()?.setOnClickListener { onLikeClick(it) }
        """view_holder_bind"""
            .observeEvent(Boolean::class.java)
            .subscribe {
                if (it != true) return@subscribe
                updateLikeState()
            }
        """like_add"""
            .observeEvent(Boolean::class.java)
            .subscribe {
                // A false result means the add failed, so the like is turned back off and the icon
                // and count are redrawn from the reverted item.
                if (it != true) {
                    ToastUtil.show("网络异常，请检查网络")
                    getData(SeriesDetailResponsePage.EpisodeItem::class.java)?.toggleLike(false)
                    updateLikeState()
                }
            }
        """like_remove"""
            .observeEvent(Boolean::class.java)
            .subscribe {
                if (it != true) {
                    ToastUtil.show("网络异常，请检查网络")
                    // This mirrors the add rollback: a failed removal turns the like back on.
                    getData(SeriesDetailResponsePage.EpisodeItem::class.java)?.toggleLike(true)
                    updateLikeState()
                }
            }
    }

    private fun onLikeClick(view: View) {
        switchLike()
    }

    /**
     * The click event is posted even when no item is bound or the item is locked. The return
     * inside run exits switchLike, so a locked item changes nothing.
     */
    fun switchLike() {
        postEvent("on_click", "like_click")
        getData(SeriesDetailResponsePage.EpisodeItem::class.java)?.run {
            if (!isUnlocked()) return
            // Unliking redraws at once. Liking leaves the static liked drawable to the animation's
            // end listener.
            if (isLiked()) {
                toggleLike(false)
                updateLikeState()
            } else {
                toggleLike(true)
                playLikeAnimation()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?): View {
        return LinearLayout(group!!.context).apply linearLayout@{
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                bottomMargin = DensityUtil.dipToPx(20).toInt()
                gravity = Gravity.CENTER_HORIZONTAL
            }
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL

            FrameLayout(group.context).apply {
                // The frame is fixed at the largest icon size, so the Lottie view can grow from
                // 32dp to 42dp inside it without moving the count text.
                layoutParams = LinearLayout.LayoutParams(DensityUtil.dipToPx(42).toInt(), DensityUtil.dipToPx(42).toInt())
                this@linearLayout.addView(this)

                LottieAnimationView(group.context).apply {
                    lottieView = this
                    layoutParams = FrameLayout.LayoutParams(DensityUtil.dipToPx(32).toInt(), DensityUtil.dipToPx(32).toInt()).apply {
                        gravity = Gravity.CENTER
                    }
                    addView(this)
                }
            }

            TextView(group.context).apply {
                setShadowLayer(4.0f, 0f, 0f, Color.parseColor("#3f000000"))
                likeCountView = this
                layoutParams = LinearLayout.LayoutParams(-2, -2)
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 12f
                text = "1111111"
                addView(this)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateLikeState() {
        // This forces the resting 36dp size in case the icon was left at the animation's 42dp.
        setIconSize(36)
        val isLiked = getData(SeriesDetailResponsePage.EpisodeItem::class.java).isLiked()
        if (isLiked) {
            lottieView?.setImageDrawable(context?.getDrawable(R.drawable.liked))
        } else {
            lottieView?.setImageDrawable(context?.getDrawable(R.drawable.like))
        }
        likeCountView?.text = getData(SeriesDetailResponsePage.EpisodeItem::class.java)?.getLikeCountText()
    }

    private fun playLikeAnimation() {
        lottieView?.apply {
            // Image layers referenced by the animation are looked up in the "images" assets
            // folder.
            setImageAssetsFolder("images")
            repeatCount = 0
            setAnimation(R.raw.lottie_like_anim)
            // The listener enlarges the icon to 42dp while the animation runs. At the end it
            // returns to 36dp and swaps in the static liked drawable, so the icon settles on the
            // liked image.
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    setIconSize(42)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    setIconSize(36)
                    lottieView?.setImageDrawable(this@LikeBlock.context?.getDrawable(R.drawable.liked))
                }
            })
        }?.playAnimation()
        // The count is set straight away, not at animation end, from the item that switchLike has
        // already toggled.
        likeCountView?.text = getData(SeriesDetailResponsePage.EpisodeItem::class.java)?.getLikeCountText()
    }

    fun setIconSize(width: Int) {
        val size = DensityUtil.dipToPx(width).toInt()
        val params = lottieView?.layoutParams
        // Only the width is compared, because the size is always set square. The early return
        // skips reassigning layoutParams, which would request a new layout; for example, calling
        // setIconSize(36) twice lays out only once.
        if (params?.width == size) return

        params?.width = size
        params?.height = size
        lottieView?.layoutParams = params
    }
}
