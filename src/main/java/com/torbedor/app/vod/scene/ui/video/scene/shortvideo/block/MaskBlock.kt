/*
 * Builds a full-width view, 160dp tall, to lie over the page as a shade. It uses the mask_layer
 * drawable as its background and is pinned to the start and bottom edges of the view with id
 * constraint_root.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import display.DensityUtil

class MaskBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?): View {
        val context = group?.context
        val maskView = View(context)
        val height = DensityUtil.dpToPx(160f).toInt()
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            height
        )
        layoutParams.startToStart = R.id.constraint_root
        // Reusing the start target pins the mask to the bottom of constraint_root, so it covers
        // the lowest 160dp.
        layoutParams.bottomToBottom = layoutParams.startToStart
        maskView.layoutParams = layoutParams
        // This uses the block's own context rather than the group's, and the view has no
        // background when that context is null.
        val drawable = getContext()?.getDrawable(R.drawable.mask_layer)
        maskView.background = drawable
        return maskView
    }

}
