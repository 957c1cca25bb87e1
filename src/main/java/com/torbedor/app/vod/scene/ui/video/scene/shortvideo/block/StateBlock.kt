package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.app.view.block.Block

/** Puts the scene's loading and error panels into the block tree, hidden at first. */
class StateBlock(private val stateView: View) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View =
        stateView.apply { visibility = View.GONE }
}
