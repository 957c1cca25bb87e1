/*
 * Builds a full-size RatioFrameLayout as the parent of the video view and keeps its layout in step
 * with an ad bottom margin. When the block's view is created, it subscribes to three boolean
 * events and one integer value. The bind and attach events re-center the view vertically and
 * reapply the margin, while a change in the margin value only reapplies it. Applying the margin
 * reads the current value from the parent block manager, sets it as this view's bottom padding and
 * passes it to the blocks found by type.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.playback.widgets.RatioFrameLayout
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R

class VideoViewParentBlock : BlockGroup() {

    companion object {
        /**
         * A true bind centers the view and reapplies the margin, and false does nothing.
         */
        private fun onViewHolderBind(parent: VideoViewParentBlock, bind: Boolean) {
            if (bind) {
                parent.centerVertically()
                parent.applyAdBottomMargin()
            }
        }

        /**
         * On a true bind this only reapplies the margin and leaves the layout params as they are.
         */
        private fun onVideoViewBind(parent: VideoViewParentBlock, bind: Boolean) {
            if (bind) {
                parent.applyAdBottomMargin()
            }
        }

        /**
         * On attach this does the same work as a view-holder bind, and false is ignored.
         */
        private fun onAttachedFromWindow(parent: VideoViewParentBlock, attached: Boolean) {
            if (attached) {
                parent.centerVertically()
                parent.applyAdBottomMargin()
            }
        }

        /**
         * Reacts to any value, including null, by rereading the margin through the block manager
         * instead of using the value passed in.
         */
        private fun onAdBottomMarginChanged(parent: VideoViewParentBlock, value: Int?) {
            Log.e("vod_debug", "AD_BOTTOM_MARGIN:$value")
            parent.applyAdBottomMargin()
        }
    }

    var layout: RatioFrameLayout? = null

    private fun applyAdBottomMargin() {
        // Falls back to 0 when no parent block manager is obtained or it holds no value, so a
        // missing margin gives zero bottom padding.
        val bottomPixel = obtain("parent_block_manager", BlockManager::class.java)?.getValue("ad_bottom_margin", 0) ?: 0
        // Left, top and right padding are always reset to 0 here.
        getView()?.setPadding(0, 0, 0, bottomPixel)
        findBlock(PlayerInfoBlock::class.java)?.setAdBottomMargin(bottomPixel)
        findBlock(SeekBlock::class.java)?.updateAdBottomMargin(bottomPixel)
        findBlock(VideoViewParentBlock::class.java)?.applyAdBottomMargin()
    }

    private fun centerVertically() {
        // -1 is MATCH_PARENT for width and height, and the rule centers the view vertically inside
        // a RelativeLayout parent.
        val params = RelativeLayout.LayoutParams(-1, -1)
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        // Replaces the params set in onViewCreated, so the centering rule takes effect only after
        // a bind or attach event.
        getView()?.setLayoutParams(params)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()

        // Starts with match-parent RelativeLayout params and no centering rule.
        var params = RelativeLayout.LayoutParams(-1, -1)
        getView()?.setLayoutParams(params)

        // Each handler receives this block explicitly because the helpers live in the companion
        // object.
        observeEvent("view_holder_bind", Boolean::class.java).subscribe {
            onViewHolderBind(this, it)
        }

        observeEvent("video_view_bind", Boolean::class.java).subscribe {
            onVideoViewBind(this, it)
        }

        observeEvent("is_attach_from_window", Boolean::class.java).subscribe {
            onAttachedFromWindow(this, it)
        }
        observeValue("ad_bottom_margin", Int::class.java).subscribe {
            onAdBottomMarginChanged(this, it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // Throws if parent is null, since the context is taken only from the parent.
        val context = parent!!.context
        val layout = RatioFrameLayout(context)
        layout.id = R.id.video_view_parent
        // Keeps the created layout reachable through the public layout property.
        this.layout = layout
        return layout
    }
}
