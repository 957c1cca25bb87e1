package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.app.view.block.Block

/** Puts the scene's refresh layout into the block tree. */
class RefreshBlock(private val refreshLayout: View) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View = refreshLayout
}
