package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/** The player's info overlay: it keeps clear of an ad at the bottom. */
class PlayerInfoBlock : Block() {
    fun setAdBottomMargin(bottom: Int) {
        getView()?.setPadding(0, 0, 0, bottom)
    }
}
