/*
 * Supplies each player page with a click block that routes the page's clicks to the detail page.
 * The menu opens an episode picker, collect follows or unfollows the series, and unlock plays a
 * rewarded ad. The same block reports play start, stop and completion to PlayTimeTracker. The open
 * picker is kept in one field so only one shows at a time. Its listener clears the field on close
 * and sends picks to ShortPlayDetailFragment.showEpisode. Following also adds the drama to the
 * bookshelf database when it is not already there.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import androidx.fragment.app.Fragment
import app.series.SeriesDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BottomUnlockBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DemoClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ChooseEpisodeFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ChooseEpisodeListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isFollowed
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toDramaItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toggleFollow
import com.dj.sevenRead.R
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.ad.video.AdVideoManager
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.coldread.ShortPlayShelfManager
import com.torbedor.iReader.bookshelf.item.DramaShelfItem
import data.ShortVideoItem
import org.json.JSONObject

/** What the detail page does on the page blocks' clicks: episode picker, follow, unlock. */
class ShortPlayDetailDelegate(
    private val host: Fragment,
    private val pageView: ShortVideoPageView,
    private val episodes: EpisodeDataSource<ShortVideoItem>
) {
    /**
     * Non-null while a picker is open, which stops a second one from opening.
     */
    private var picker: ChooseEpisodeFragment? = null

    /** The click block each page gets; it also times the page's playback. */
    fun newClickBlock(): Block = object : DemoClickBlock() {
        override fun onCreate() {
            super.onCreate()
            // Playback events arrive as strings, and only these two are timed.
            observe("play_back_event", String::class.java).subscribe {
                if (it == "player_start") PlayTimeTracker.onPlayStart(this)
                if (it == "player_stop") PlayTimeTracker.onPlayEnd(this, false)
            }
        }

        // Completion ends timing with true, while a stop ends it with false.
        override fun onCompleted() = PlayTimeTracker.onPlayEnd(this, true)
        override fun onTrackPlayTime(json: JSONObject?) = AdStatistics.track("track_play_time", json)
        // Uses the page's episode. A page without one opens nothing.
        override fun onMenuClick() = showPicker(getData(EpisodeItem::class.java))
        override fun onCollectClick() = collect(this)
        override fun onLikeClick() {}
        // As the reader's unlock: a rewarded video from the ad module, then the SDK unlocks.
        override fun onUnlockClick() = AdVideoManager.showRewardVideo("VIDEOUNLOCK", "短剧解锁", "", 0) { reply, _ ->
            if (AdVideoManager.isValidReply(reply)) findBlock(BottomUnlockBlock::class.java)?.onUnlockSuccess()
            else APP.showToast(R.string.ad_no_video)
        }
    }

    private fun collect(block: Block) {
        // Returns quietly when the page has no episode or no collect block.
        val item = block.getData(EpisodeItem::class.java) ?: return
        val collectBlock = block.findBlock(CollectBlock::class.java) ?: return
        // Unfollowing needs no confirmation, while following goes through a dialog first.
        if (item.isFollowed()) {
            item.toggleFollow(false)
            collectBlock.refreshCollectState()
            return
        }
        collectBlock.showCollectDialog { confirmed ->
            if (confirmed) {
                item.toggleFollow(true)
                collectBlock.playCollectAnimation()
                // 追剧后可在书架找到本剧
                if (!ShortPlayShelfManager.isInBookshelf(item.playId.toString())) {
                    // The drama id comes from playId, the play id from the episode's id, and the
                    // cover is empty when null. The current count is the episode's latest count.
                    val drama = DramaShelfItem.Builder().withDramaId(item.playId.toLong()).withPlayId(item.id)
                        .withShortPlayName(item.seriesName).withCoverUrl(item.cover.orEmpty())
                        .withOrder(item.order).withCurrentCount(item.latestSeqsCount).build()
                    // Inserted with an order one below the first order the database reports.
                    DBAdapter.getInstance().insertDrama(drama, DBAdapter.getInstance().queryDramaFirstOrder() - 1, 7)
                }
            }
        }
    }

    private fun showPicker(item: EpisodeItem?) {
        if (item == null || picker != null) return
        // The index is zero-based, so episode order 5 gives index 4.
        val info = item.toDramaItem().apply { index = item.order - 1 }
        // Picks are turned back into an order with position + 1. Any host other than
        // ShortPlayDetailFragment ignores them.
        picker = ChooseEpisodeFragment.newInstance(episodes, info, object : ChooseEpisodeListener {
            // An episode not loaded yet is loaded up to first.
            override fun onEpisodeSelected(position: Int) {
                (host as? ShortPlayDetailFragment)?.showEpisode(position + 1)
            }

            override fun dismiss() {
                // Clearing the field here lets the next menu click open a new picker.
                picker = null
            }
        }).also { it.show(host.childFragmentManager, "choose_episode") }
    }

    fun release() {
        // Uses state-loss dismissal so it can run after the host's state is saved. The field is
        // not cleared here.
        picker?.dismissAllowingStateLoss()
    }
}
