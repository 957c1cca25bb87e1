package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/** The seek strip: it keeps clear of an ad at the bottom. */
class SeekBlock : Block() {
    fun updateAdBottomMargin(bottom: Int) {
        getView()?.setPadding(0, 0, 0, bottom)
    }
}
