/*
 * Shows one short-drama series' episodes as vertical player pages. Episodes are fetched from the
 * server a page at a time through a view model, and the growing list is published in a LiveData
 * that the scene's pager is bound to. A refresh asks for page 1 and a load-more asks for page + 1.
 * Results are posted to the main thread, where they update the list, the page counter and the
 * scene's load state. The SDK's series info supplies an ad-unlock count that is stamped on every
 * episode. A picked episode that is not loaded yet is kept in wanted, and pages keep loading until
 * it appears or none remain.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.series.SeriesDetailResponsePage
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.base.VideoCommonCallback
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesDetail
import com.torbedor.app.AppConfig
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.ShortPlayDetailDelegate
import data.LiveDataHolder
import data.ShortVideoItem
import pagingview.LoadMoreView
import pagingview.RefreshableView

/**
 * The short-drama detail page, in its own activity (ShortPlayDetailActivity) over the main screen:
 * the series' episodes, page by page from the server, in a ShortVideoSceneView.
 */
class ShortPlayDetailFragment : Fragment(), EpisodeDataSource<ShortVideoItem> {

    /**
     * Read from the arguments on every access. requireArguments throws when the fragment has none,
     * and a missing key reads as 0.
     */
    val albumId: Long get() = requireArguments().getLong(ARG_ALBUM_ID)
    val shortPlayId: Int get() = requireArguments().getInt(ARG_SHORT_PLAY_ID)

    /**
     * Backing list for data, read by the pager through a LiveDataHolder and by the picker through
     * EpisodeDataSource. It is replaced whole and never changed in place.
     */
    private val episodes = MutableLiveData<List<ShortVideoItem>>()
    override val data: LiveData<List<ShortVideoItem>> get() = episodes
    /**
     * Last server page that returned episodes. A refresh resets the request to page 1, and this
     * counter only moves when a page came back non-empty.
     */
    private var page = 0
    /**
     * Set only between onCreateView and onDestroyView, so replies that arrive after the view is
     * gone find null and skip UI work.
     */
    private var scene: ShortVideoSceneView? = null
    /**
     * Network and SDK replies are posted here, so the fields and the LiveData are only touched on
     * the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /** The episode (order) picked before it was loaded; 0: none. */
    private var wanted = 0
    /** How many page loads are on their way. */
    private var loading = 0
    /** How many episodes an ad unlocks, from the SDK's series info; 0 until it answers. */
    private var adUnlockNum = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ShortVideoSceneView(inflater.context).apply {
            scene = this
            setBackgroundColor(Color.BLACK)
            isClickable = true
            // The fragment is passed twice: as host, for showEpisode and its child fragment
            // manager, and as the episode source the picker reads.
            pageView.detailDelegate = ShortPlayDetailDelegate(this@ShortPlayDetailFragment, pageView, this@ShortPlayDetailFragment)
            setRefreshListener(object : RefreshableView.RefreshListener {
                override fun onRefresh() = load(true)
            })
            setLoadMoreListener(object : LoadMoreView.OnLoadMoreListener {
                override fun onLoadMore() = load(false)
            })
            registerRetryListener(object : ShortVideoSceneView.RetryListener {
                // Retry closes the whole activity rather than reloading.
                override fun onRetry() = requireActivity().finish()
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        scene?.pageView?.bind(viewLifecycleOwner, LiveDataHolder<ShortVideoItem>(episodes))
        scene?.showLoading()
        // Called only to learn adUnlockNum. An error leaves the count at 0 and is otherwise
        // ignored.
        DouYinSDK.getInstance().getSeriesDetail(albumId, 0, 1, 0, "", object : VideoCommonCallback<OpenSeriesDetail, String> {
            override fun onSuccess(result: OpenSeriesDetail) {
                main.post {
                    adUnlockNum = result.openAlbumInfo?.adUnlockNum ?: 0L
                    // Episodes loaded before this reply were stamped with 0, so they are patched
                    // here. Later pages get the value in load().
                    episodes.value?.forEach { (it as? SeriesDetailResponsePage.EpisodeItem)?.adUnlockNum = adUnlockNum }
                }
            }

            override fun onError(error: String) {}
        })
        load(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scene = null
    }

    /** Shows the episode of that order, loading the pages up to it first. */
    fun showEpisode(order: Int) {
        // The target is stored first. If it is not loaded and no request is in flight, a load-more
        // starts. If a request is in flight, its reply handler keeps chasing wanted.
        wanted = order
        if (!showWanted() && loading == 0) load(false)
    }

    private fun showWanted(): Boolean {
        val pageView = scene?.pageView ?: return false
        // Presence is checked first, so wanted is cleared only after a scroll really happened.
        if (pageView.indexOfMatching { (it as? SeriesDetailResponsePage.EpisodeItem)?.order == wanted } < 0) return false
        pageView.scrollToMatching { (it as? SeriesDetailResponsePage.EpisodeItem)?.order == wanted }
        wanted = 0
        return true
    }

    /** A refresh with no episode means the series is off the shelf. */
    private fun load(refresh: Boolean) {
        // Example: after pages 1 and 2 have loaded, page is 2, so a load-more asks for page 3. A
        // refresh always asks for 1.
        val next = if (refresh) 1 else page + 1
        // Counted before the request so showEpisode sees a load in flight. The error reply also
        // decrements this, clears wanted and reports a failed load with more still possible, so
        // the user can try again.
        loading++
        val vm = ViewModelProvider(this).get(BaseViewModel::class.java)
        val url = "${AppConfig.BASE_DJ_URL}/bookstore/local/visual/short_play/detail"
        val params = mapOf("short_play_id" to shortPlayId.toString(), "album_id" to albumId.toString(), "page" to next.toString())
        // copy() runs the constructor again, which Gson skipped: that makes the episode items.
        vm.launch({ vm.getDate<SeriesDetailResponsePage>(url, params).copy() }, { detail ->
            main.post {
                // Decremented before the early return, so leaving the page cannot leave the
                // counter stuck above 0.
                loading--
                // The page was left while this page of episodes was on its way.
                if (scene == null) return@post
                // Every item gets the series total (currentCount) as both counts, plus the
                // ad-unlock count known so far.
                val items = detail.items.onEach { it.seqsCount = detail.currentCount; it.latestSeqsCount = detail.currentCount; it.adUnlockNum = adUnlockNum }
                val all = if (refresh) items else episodes.value.orEmpty() + items
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // number again.
                if (items.isNotEmpty()) page = next
                episodes.value = all
                // Off the shelf only when a refresh brings back nothing.
                val offShelf = refresh && items.isEmpty()
                // Example: with currentCount 45, loads of 30 and 15 items give 45, so more becomes
                // false and load-more stops.
                val more = items.isNotEmpty() && all.size < detail.currentCount
                // Arguments in order: whether this was a refresh, success (false only when off the
                // shelf), whether more remain, and off-shelf.
                scene?.setLoadResult(refresh, !offShelf, more, offShelf)
                // While a wanted episode is still missing, another page is fetched. When none
                // remain, the search gives up by clearing wanted.
                if (wanted > 0 && !showWanted()) if (more) load(false) else wanted = 0
            }
        }, { main.post { loading--; wanted = 0; scene?.setLoadResult(refresh, false, true, false) } })
    }

    companion object {
        const val TAG = "ShortPlayDetail"
        private const val ARG_ALBUM_ID = "album_id"
        private const val ARG_SHORT_PLAY_ID = "short_play_id"
        private const val ARG_TOPIC_GUIDE = "show_topic_guide"

        @JvmStatic
        fun open(fragmentActivity: FragmentActivity, albumId: Long, shortPlayId: Int, isShowTopicGuide: Boolean) {
            // Starts a separate activity instead of adding a fragment. The values travel as
            // extras, which ShortPlayDetailActivity hands on as this fragment's arguments.
            fragmentActivity.startActivity(Intent(fragmentActivity, ShortPlayDetailActivity::class.java)
                .putExtra(ARG_ALBUM_ID, albumId)
                .putExtra(ARG_SHORT_PLAY_ID, shortPlayId)
                .putExtra(ARG_TOPIC_GUIDE, isShowTopicGuide))
        }
    }
}
