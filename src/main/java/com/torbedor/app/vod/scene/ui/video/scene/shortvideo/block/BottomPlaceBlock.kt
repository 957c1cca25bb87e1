/*
 * Builds a 54dp strip pinned to the bottom of its parent that shows a fixed background image and
 * turns drags on it into seek events. A drag is passed up through findBlock to ShortVideoPageView,
 * then through its pageBlocks to ViewPagerBlock, whose current manager receives the raw
 * MotionEvent under "drag_seek_event".
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.DragSeekLayout
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import util.DensityUtil

open class BottomPlaceBlock : Block() {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The parent is required (non-null asserted), since both views take their context from it.
        val layout = DragSeekLayout(parent!!.context)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtil.dipToPx(54f).toInt()
        )
        // Bottom gravity takes effect only inside a FrameLayout parent, which is why
        // FrameLayout.LayoutParams are used.
        layoutParams.gravity = Gravity.BOTTOM
        layout.layoutParams = layoutParams

        val image = ImageView(parent.context)
        image.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtil.dipToPx(54f).toInt()
        )
        image.setBackgroundResource(R.drawable.bottom_place)
        layout.addView(image)

        layout.setDragListener(object : DragSeekLayout.DragListener {
            override fun canDrag(): Boolean = true
            override fun onDrag(ev: MotionEvent) {
                // Every hop of this chain is null-safe, so if the page view, the pager block or
                // its current manager is missing, the drag is dropped.
                findBlock(ShortVideoPageView::class.java)
                    ?.pageBlocks
                    ?.findBlock(ViewPagerBlock::class.java)
                    ?.getCurrentManager()
                    ?.sendEvent("drag_seek_event",ev)
            }
        })

        layout.setOnClickListener {

        }

        layout.setDragEnabled(true)
        return layout
    }


}
