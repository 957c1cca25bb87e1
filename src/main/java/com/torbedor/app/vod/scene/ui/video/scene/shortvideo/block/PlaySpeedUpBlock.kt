/*
 * A block whose view is a white label pinned to the top centre of a frame layout. It needs a
 * non-null container, because the label's context is taken from it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block

/** The "2x speed" tip shown while the page is long-pressed. */
class PlaySpeedUpBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View =
        TextView(container!!.context).apply {
            text = "2倍速播放中"
            setTextColor(Color.WHITE)
            layoutParams = FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        }
}
