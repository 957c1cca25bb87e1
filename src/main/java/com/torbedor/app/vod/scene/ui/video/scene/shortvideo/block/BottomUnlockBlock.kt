/*
 * Shows a bottom bar offering to unlock further episodes by watching an ad, visible only while the
 * bound episode is locked. onCreateView inflates the layout, caches its child views and starts
 * hidden. onCreate registers the block, wires the unlock tap to an "on_click" event and refreshes
 * the bar on bind events. refreshUnlockUi reads the EpisodeItem found via findBlock, fills the
 * three texts and toggles visibility. onUnlockSuccess emits "unlock_success" and then refreshes.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import app.series.SeriesDetailResponsePage.EpisodeItem

open class BottomUnlockBlock : Block() {

    var rootView: View?=null
    var unlockText: TextView?=null
    var indexText: TextView?=null
    var tipText: TextView?=null
    var unlockLayout: LinearLayout?=null
    /**
     * unlockLayout stays null until onCreateView runs, and the safe call then attaches nothing.
     */
    private fun bindUnlockClick() {
        unlockLayout?.setOnClickListener {
            sendEvent("on_click", "unlock_click")
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        this.registerBlock(this)
        bindUnlockClick()
        // Any value of "video_view_bind" triggers a refresh, while "view_holder_bind" below does
        // so only when true.
        observe("video_view_bind", Boolean::class.javaPrimitiveType).subscribe{ refreshUnlockUi() }
        observe("view_holder_bind", Boolean::class.javaPrimitiveType).subscribe{
            if (it != true) return@subscribe
            refreshUnlockUi()
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshUnlockUi() {
        // Without a bound episode, the texts and visibility stay as they were.
        val episode = findBlock(EpisodeItem::class.java) ?: return
        // remaining episodes, capped by the ad unlock count
        val num = episode.latestSeqsCount - episode.order + 1
        // Example: latestSeqsCount 20 and order 15 give num 6, so adUnlockNum 3 shows 3, while
        // adUnlockNum 10 shows 6.
        val showNum = if (episode.adUnlockNum < num) episode.adUnlockNum else num
        // The built-in texts here and below are used only when the episode supplies none.
        unlockText?.text = if (episode.adUnlockBtnText.isNullOrEmpty())  "免费解锁${showNum}集" else episode.adUnlockBtnText
        indexText?.text = "当前剧集为第${episode.order}集"
        tipText?.text = if(episode.adUnlockTip.isEmpty()) "看广告解锁后续精彩内容" else episode.adUnlockTip

        if (episode.isUnlocked().not()) {
            rootView?.visibility = View.VISIBLE
        }else{
            rootView?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        rootView = LayoutInflater.from(container!!.context).inflate(R.layout.view_unlock_bottom, container, false)
        unlockLayout = rootView?.findViewById(R.id.li_unlock)
        unlockText = rootView?.findViewById(R.id.tv_unlock)
        indexText = rootView?.findViewById(R.id.tv_index)
        tipText = rootView?.findViewById(R.id.tv_tip)
        // Hidden until refreshUnlockUi finds an episode that is not unlocked.
        rootView?.visibility = View.GONE
        return rootView
    }

    fun onUnlockSuccess() {
        // Other blocks are notified first, then the episode is re-read so the bar hides if it now
        // reports unlocked.
        sendEvent("unlock_success", true)
        refreshUnlockUi()
    }
}
