package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.torbedor.app.view.block.Block
import util.DensityUtil

/**
 * The seek strip: it shows the play progress (0-100) and turns a drag along the bottom strip into
 * a seek to the place let go; it keeps clear of an ad at the bottom.
 */
class SeekBlock : Block() {
    private var bar: ProgressBar? = null

    override fun onCreate() {
        super.onCreate()
        registerBlock(this)
        observe(DataLFragment.PLAYER_PROGRESS, Int::class.java).subscribe { bar?.progress = it }
        observe(DataLFragment.DRAG_SEEK_EVENT, MotionEvent::class.java).subscribe { onDrag(it) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        val context = container!!.context
        val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progress.max = 100
        bar = progress
        return FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM)
            addView(progress, FrameLayout.LayoutParams(-1, DensityUtil.dipToPx(2f).toInt()))
        }
    }

    private fun onDrag(ev: MotionEvent) {
        val width = getView()?.width ?: 0
        if (width <= 0) return
        val position = (ev.x * 100 / width).toInt().coerceIn(0, 100)
        // While dragging the bar follows the finger; once let go the player reports the place.
        if (ev.action == MotionEvent.ACTION_UP) postEvent(DataLFragment.DRAG_SEEK_END, position)
        else bar?.progress = position
    }

    fun updateAdBottomMargin(bottom: Int) {
        getView()?.setPadding(0, 0, 0, bottom)
    }
}
