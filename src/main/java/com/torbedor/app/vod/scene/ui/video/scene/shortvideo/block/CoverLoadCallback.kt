/*
 * Receives the outcome of CoverBlock's cover load and updates its flags. A failure hides the cover
 * and clears isLoading so a later showCover can retry, while a success marks the cover loaded.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.View
import com.torbedor.app.image.api.ImageLoadListener
import com.torbedor.app.image.api.ImageSource

class CoverLoadCallback(private val block: CoverBlock) : ImageLoadListener {
    override fun onLoadFailed(model: Any?, isFirstResource: Boolean, throwable: Exception?) {
        block.getView()?.visibility = View.GONE
        block.isLoading = false
    }

    override fun onLoadSuccess(model: Any?, image: Any, imageSource: ImageSource, isFirstResource: Boolean) {
        block.isLoading = false
        block.isLoaded = true
    }
}
