/*
 * Shows the episode's cover image over the player until playback begins. The isLoading and
 * isLoaded flags are shared with CoverLoadCallback and prevent repeated loads. They are reset on
 * each true "view_holder_bind", set when a load starts, and updated by the callback.
 * "player_start" and "player_resume" hide the cover, while "player_stop" leaves it as it is.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torbedor.app.image.api.listener
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block
import app.series.SeriesDetailResponsePage.EpisodeItem

class CoverBlock : Block() {
    internal var isLoading = false
    internal var isLoaded = false
    private fun getCoverUrl(): String? {
        return this.findBlock(EpisodeItem::class.java)?.cover
    }
    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        observe("view_holder_bind", Boolean::class.javaPrimitiveType).subscribe {
            if (it != true) return@subscribe
            // Clearing both flags lets a newly bound episode load its own cover even though the
            // previous one finished loading.
            isLoading = false
            isLoaded = false
            showCover()
        }
        observe("play_back_event", String::class.java).subscribe { event ->
            when(event) {
                "player_start" -> {
                    hideCover()
                }
                "player_stop" -> {
                }
                "player_resume" -> {
                    hideCover()
                }
            }
        }
    }

    private fun showCover() {
        val view = getView() ?: return
        val coverUrl = getCoverUrl()
        val activityCompat = view.context as? Activity
        // With no Activity, or a destroyed one, nothing is shown or loaded.
        if (activityCompat == null || activityCompat.isDestroyed) {
            return
        }
        // Visibility is set before the flag check, so an already loaded cover reappears without
        // loading again.
        getView()?.visibility = View.VISIBLE
        if (isLoading || isLoaded) {
            return
        }
        // Setting the flag before the request stops a second showCover during loading from
        // starting another one.
        isLoading = true
        view.loadImage(coverUrl) {
            listener(CoverLoadCallback(this@CoverBlock))
        }
    }
    fun hideCover() {
        // Any throwable from changing visibility is swallowed.
        try {
            getView()?.visibility = View.GONE
        } catch (e: Throwable) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
    ): View {
        return ImageView(container?.context).apply {
            // FIT_CENTER scales the whole image to fit inside the view, keeping its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }
}
