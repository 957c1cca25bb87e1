package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block

class LazyUIBlock : Block() {

    var playSpeedUpAdded = false

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // The speed-up block is only added to the parent group on the first long press.
        """long_press_event"""
            .observeEvent(Boolean::class.java)
            .subscribe { display ->
                if (display && !playSpeedUpAdded) {
                    // The flag is per instance and set before adding, so later long presses never
                    // add a second PlaySpeedUpBlock.
                    playSpeedUpAdded = true
                    getParentGroup()?.addBlock(PlaySpeedUpBlock())
                }
            }
    }
}
