/*
 * Shows a small episode label in the bottom-right corner, giving the current episode's order and
 * the total count, and turns taps on it into a "menu_click" event. A true "view_holder_bind"
 * refreshes the label from the block's EpisodeItem data. "immerse_state_change" and a true
 * "video_view_bind" recompute its visibility from ImmerseBlock.isImmersive(), hiding it in
 * immersive mode. Visibility is also set once in onCreate, so the label starts in the right state
 * before any event arrives.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.series.SeriesDetailResponsePage
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ViewIds
import display.DensityUtil

class EpisodeBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // parent must be non-null or the !! throws, and attachToRoot is false, so the inflated
        // view is not added to parent here.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_menu, parent, false)
        view?.apply {
            val w = DensityUtil.dpToPx(72).toInt()
            val h = DensityUtil.dpToPx(32).toInt()
            // The 72x32 dp box is pinned to the bottom and end of the view with id
            // constraint_root, inset 12 dp from the right and 16 dp from the bottom.
            layoutParams = ConstraintLayout.LayoutParams(w, h).also {
                it.bottomToBottom = ViewIds.constraint_root
                it.endToEnd = ViewIds.constraint_root
                it.rightMargin = DensityUtil.dpToPx(12).toInt()
                it.bottomMargin = DensityUtil.dpToPx(16).toInt()
            }
        }
        return view
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        register(this)

        observe("view_holder_bind", Boolean::class.java).subscribe {
            handleViewHolderBind(it)
        }

        getBlockView()?.setOnClickListener {
            onMenuClick(it)
        }

        getBlockView()?.visibility = if (!ImmerseBlock.isImmersive()) {
            View.VISIBLE
        } else {
            View.GONE
        }

      observe("immerse_state_change", Boolean::class.java).subscribe {
          onImmerseStateChanged(it)
       }

        observe("video_view_bind", Boolean::class.java).subscribe {
            onVideoViewBind(it)
        }

    }

    /**
     * 处理ViewHolder绑定事件
     */
    private fun handleViewHolderBind(isBound: Boolean) {
        if (isBound) {
            refreshEpisodeText()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshEpisodeText() {
        // A null EpisodeItem still renders, because Kotlin string templates print a null value as
        // "null" for both numbers.
        val episode = getData(SeriesDetailResponsePage.EpisodeItem::class.java)
        getBlockView()?.findViewById<TextView>(ViewIds.play_episode_text)?.text =
            "第 ${episode?.order} 集/共 ${episode?.seqsCount} 集"
    }

    private var lastClickTime: Long = -1

    @SensorsDataInstrumented
    private fun onMenuClick(v: View) {
        // Taps from 1 to 399 ms after the last accepted tap are dropped but still tracked.
        // lastClickTime moves only on accepted taps: with a tap accepted at 10000, a tap at 10250
        // is dropped and one at 10500 (interval 500) is accepted. The initial -1 gives the first
        // tap an interval far above 400, so it passes.
        val interval = System.currentTimeMillis() - lastClickTime
        if (1L <= interval && interval < 400L) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        lastClickTime = System.currentTimeMillis()

        this.sendEvent("on_click", "menu_click")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

            /**
     * 处理沉浸式状态改变事件 - Handle immersive state change event
     */
    private fun onImmerseStateChanged(b: Boolean?) {
        // The visibility comes from ImmerseBlock.isImmersive() at the moment the event is handled,
        // not from the event's value.
        getBlockView()?.visibility = if (!ImmerseBlock.isImmersive()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    /**
     * 处理视频View绑定事件 - Handle video view bind event
     * @param isBound 是否已绑定
     */
    private fun onVideoViewBind(isBound: Boolean?) {
        if (isBound == true) {
            getBlockView()?.visibility = if (!ImmerseBlock.isImmersive()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }



}
