/*
 * Builds a 48x55 dp avatar area: a circular avatar with a follow badge placed at the bottom
 * centre. When "view_holder_bind" arrives as true, the HeadInfo data loads the avatar, shows the
 * badge only for an unfollowed profile and attaches the follow handler. Avatar taps send
 * "head_click". Badge taps send "follow_click" only while the network is available; otherwise they
 * show a toast. startFollowAnimation chains animators on the badge to swap it to the followed icon
 * and then fade it out.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.RequiresApi

import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.widgets.CircleImageView
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.Util
import profile.HeadInfo
import display.DensityUtil

/**
 * Head Block - 头像区域
 **/
open class HeadBlock : LoginBlock() {
    /**
     * Assigned in onCreateView, and onCreate attaches its click listener through ?. calls, so no
     * listener is set if onCreate runs before the view exists.
     */
    var avatarView: ImageView? = null


    var followView: ImageView? = null
    /**
     * First both scales shrink to 0 over 150 ms. When the X shrink ends, the drawable becomes
     * icon_followed and both scales grow back to 1 over 150 ms. When the X grow ends, a 1000 ms
     * delay is posted, then alpha fades to 0 over 150 ms, about 1450 ms in total. Only the X
     * animators carry listeners; the paired Y animator shares their start and duration.
     */
    private fun startFollowAnimation() {
        // The badge stays disabled for the whole sequence, so taps cannot restart it; only the
        // fade's end listener re-enables it.
        followView?.isEnabled = false
        val hideScaleYAnimator = ObjectAnimator.ofFloat(followView, "scaleY", 0f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
        }
        val hideScaleXAnimator = ObjectAnimator.ofFloat(followView, "scaleX", 0f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
        }

        val showScaleYAnimator = ObjectAnimator.ofFloat(followView, "scaleY", 1f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
        }
        val showScaleXAnimator = ObjectAnimator.ofFloat(followView, "scaleX", 1f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
        }

        val hideAlphaAnimator = ObjectAnimator.ofFloat(followView, "alpha", 0f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // After the fade the badge is GONE, with alpha restored to 1 and scale already
                    // back at 1, so making it VISIBLE again shows it at full size and opacity.
                    followView?.visibility = View.GONE
                    followView?.alpha = 1f
                    followView?.isEnabled = true
                }
            })
        }


        showScaleXAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // 延迟1000毫秒后开始透明度渐变动画
                followView?.postDelayed({
                    hideAlphaAnimator.start()
                }, 1000)
            }
        })

        hideScaleXAnimator.addListener(object : AnimatorListenerAdapter() {

            @SuppressLint("UseCompatLoadingForDrawables")
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                followView?.setImageDrawable(context?.getDrawable(R.drawable.icon_followed))
                showScaleYAnimator.start()
                showScaleXAnimator.start()
            }
        })

        hideScaleYAnimator.start()
        hideScaleXAnimator.start()
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return FrameLayout(parent!!.context).apply {
            // The outer frame uses LinearLayout params, 48 dp wide and 55 dp tall, with a 20 dp
            // bottom margin.
            layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dipToPx(48).toInt(), DensityUtil.dipToPx(55).toInt()
            ).apply {
                bottomMargin = DensityUtil.dipToPx(20).toInt()
            }

            addView(CircleImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(DensityUtil.dipToPx(48).toInt(), DensityUtil.dipToPx(48).toInt())
                scaleType = ImageView.ScaleType.CENTER_CROP
                avatarView = this
            })

            addView(ImageView(parent.context).apply {
                setImageDrawable(parent.context.getDrawable(R.drawable.follow))
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The badge sits at the bottom centre of the frame, whose 55 dp height exceeds
                    // the 48 dp avatar by 7 dp.
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
               followView = this
            })
        }
    }

    @SuppressLint("CheckResult", "UseCompatLoadingForDrawables")
    override fun onCreate() {
        super.onCreate()
        register(this)

        // 点击事件
        avatarView?.setOnClickListener {
            onAvatarClick(it)
        }
        observe("view_holder_bind", Boolean::class.java)
            .subscribe {
                onFollowStateBind(it)
            }
    }



    @SensorsDataInstrumented
    private fun onAvatarClick(v: View) {
        this.sendEvent("on_click", "head_click")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onFollowStateBind(bList: Boolean?) {
        // A null or false event leaves the avatar and badge unchanged, and so does a null
        // HeadInfo.
        if (bList != true) return
        val boardListInfoItem = getData(HeadInfo::class.java)
        boardListInfoItem?.let {
            avatarView?.let { view ->
                loadImage(view, it.avatarUrl())
            }

            // The badge's listener is set again on every bind, replacing the previous one.
            followView?.visibility = if (!it.isFollowed()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            followView?.setOnClickListener { view ->
                onFollowClick(view)
            }
        }
    }

        /**
         * 处理关注按钮点击事件
         * 网络异常时显示错误提示，否则发送关注点击事件
         *
         * @param view 被点击的关注按钮视图
         */
        private fun onFollowClick(view: View) {
            // 1. 检查网络连接
            if (!Util.isNetworkAvailable(context)) {
                // 网络异常处理
                ToastUtil.show("网络异常，请检查网络")
                // Offline taps end here after the toast, so no follow_click event is sent.
                return
            }

            // 2. 发送关注点击事件
            this.sendEvent("on_click", "follow_click")

        }

    // 登录状态变化时无需处理
    override fun onLoginStateChanged(isLogin: Boolean) {}
  
}
