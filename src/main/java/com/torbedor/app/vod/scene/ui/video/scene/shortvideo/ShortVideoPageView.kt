/*
 * Shows a vertical ViewPager2 feed of episodes and drives one series player through the
 * ISeriesLightManager created from DouYinSDK. List updates arrive through LiveData in onChanged
 * and are diffed into the adapter. Selecting a page runs togglePlayback, which finds the player
 * layout and BlockManager tagged on that page's view, binds the episode and moves event
 * subscriptions to the new block. Player callbacks update the shared `playing` flag, go to
 * pageListener and are posted to the current block. The host lifecycle given to bind() is
 * forwarded to the player manager, and ON_DESTROY ends in release().
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.InitializeListener
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager
import com.bytedance.android.dy.sdk.api.series.listener.SeriesLightPlayerListener
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ViewPagerBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.ShortPlayDetailDelegate
import com.torbedor.utils.LOG
import data.LiveDataHolder
import data.ShortVideoItem
import app.series.SeriesDetailResponsePage.EpisodeItem
import app.audio.InitializeDispatcher

/**
 * Observes both the host lifecycle and the list LiveData, and both observations are added and
 * removed as a pair in bind() and release().
 */
class ShortVideoPageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver, Observer<List<ShortVideoItem>> {
    /**
     * Set only through bind(), and used there and in release() to detach this observer again.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    var dataSource: LiveDataHolder<*>? = null
        private set
    var pageListener: PageListener? = null
    var detailDelegate: ShortPlayDetailDelegate? = null
    val pager: ViewPager2 = ViewPager2(context)
    var adapter: ShortVideoAdapter = ShortVideoAdapter()
    /**
     * Order of the episode last passed to seekTo, reset to -1 on every page change so the first
     * drag seek on a new page always goes through.
     */
    var lastOrder: Int = -1
    var pageBlocks: BlockManager? = null
    var currentBlock: BlockManager? = null
    /**
     * Stays null until the SDK is ready, and every use is null-safe, so calls made before then do
     * nothing.
     */
    private var seriesLightManager: ISeriesLightManager? = null
    private var currentLayout: ISeriesLightLayout? = null
    /**
     * True between start or resume callbacks and pause or stop callbacks, and also changed by the
     * pause overlay events in bindLayout.
     */
    private var playing = false
    /**
     * Captured on ON_PAUSE so ON_RESUME restarts playback only if it was running before the pause.
     */
    var wasPlaying = false
    val logTag = "ssss"
    /**
     * Episode of the last start or resume callback, or 0 when the SDK passes null, so
     * togglePlayback can skip reselecting an episode already playing.
     */
    private var episodeId = 0L
    private var pageChangeCallback: OnPageChangeCallbackCompat? = null
    var lastSeekPosition = -1
    /**
     * Album id followed directly by order, e.g. album 12 and order 3 give "123", and it marks the
     * last episode unlocked so the same unlock is not sent twice.
     */
    private var unlockedKey = ""
    private var boundKey = ""
    private val eventSubscriptions = mutableListOf<Block.Disposable>()
    /**
     * Weak keys let a layout's entry disappear once the layout is no longer referenced, and the
     * value is the episode id last bound to that layout.
     */
    private val boundLayouts = java.util.WeakHashMap<ISeriesLightLayout, Long>()
    /**
     * Starts true so ON_RESUME cannot start playback before a playable page has been selected.
     */
    var suppressed = true

    /**
     * Order matters: the adapter and this view are stored in the block manager before
     * ViewPagerBlock is added, and the player manager is set up last.
     */
    init {
        pageBlocks = BlockManager(context)
        pageBlocks?.putData(adapter)
        pageBlocks?.putData(this)
        pager.apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            // Keeps one page on each side attached next to the visible one.
            offscreenPageLimit = 1
            adapter = this@ShortVideoPageView.adapter
            pageChangeCallback = object : OnPageChangeCallbackCompat(this) {
                override fun onPageSelected(position: Int, viewPager2: ViewPager2) {
                    // Page selection is the only automatic path into togglePlayback, besides a
                    // successful unlock.
                    togglePlayback(position)
                }
            }.also { registerOnPageChangeCallback(it) }
        }
        pageBlocks?.addBlock(ViewPagerBlock(pager))

        addView(pageBlocks?.bindView(FrameLayout(context)), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setupSeriesLight()
    }

    /**
     * Builds a config whose listener forwards every player event, then creates the manager now or,
     * if the SDK is not ready, after initialization succeeds.
     */
    private fun setupSeriesLight() {
        val builder = SeriesLightManagerConfig.Builder().apply {
            playerListener(object : SeriesLightPlayerListener {
                override fun onPlayerComplete(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerComplete(seriesId,episode,extra)
                    currentBlock?.postEvent("play_back_event", "player_complete")
                    // Toggles the player off if it still counts as playing, then moves on, and
                    // scrollToNext does nothing on the last page.
                    if (playing) {
                        currentLayout?.pauseOrPlay()
                    }
                    scrollToNext()
                }

                override fun onPlayerPause(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerPause(seriesId,episode,extra)
                    playing = false
                    currentBlock?.postEvent("play_back_event", "player_pause")
                }

                override fun onPlayerProgress(seriesId: Long?, episode: Long?, progress: Int, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerProgress(seriesId,episode,progress,extra)
                    currentBlock?.postEvent("player_progress", progress)
                }

                override fun onPlayerRestart(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerRestart(seriesId,episode,extra)
                    currentBlock?.postEvent("play_back_event", "player_restart")
                }

                override fun onPlayerResume(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerResume(seriesId,episode,extra)
                    playing = true
                    episodeId = episode ?: 0L
                    currentBlock?.postEvent("play_back_event", "player_resume")
                }

                override fun onPlayerStart(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerStart(seriesId,episode,extra)
                    playing = true
                    episodeId = episode ?: 0L
                    currentBlock?.postEvent("video_start_playing", playing)
                    currentBlock?.postEvent("play_back_event", "player_start")
                }

                override fun onPlayerStop(seriesId: Long?, episode: Long?, extra: MutableMap<String, Any?>?) {
                    pageListener?.onPlayerStop(seriesId,episode,extra)
                    playing = false
                    currentBlock?.postEvent("play_back_event", "player_stop")
                }
            })
        }

        // When the SDK is not ready, the manager is created inside the success callback, so it
        // stays null if initialization fails.
        if (!DouYinSDK.getInstance().isSVideoReady) {
            InitializeDispatcher.addListener(object : InitializeListener {
                override fun onInitializeSuccess() {
                    LOG.i(logTag, "douyin onInitializeSuccess")
                    // 初始化成功后初始化短剧播放器
                    this@ShortVideoPageView.seriesLightManager = DouYinSDK.getInstance().initSeriesLight(builder.build())
                }

                override fun onInitializeFail(code: Int) {
                    LOG.i(logTag, "douyin onInitializeFail code:${code}")
                }
            })
            // Registers the shared dispatcher with the SDK only when this view's listener is the
            // first one in it, so later instances only add their listener.
            if (InitializeDispatcher.registeredListeners().size <= 1) {
                DouYinSDK.getInstance().registerInitializeListener(InitializeDispatcher)
            }
        } else {
            this.seriesLightManager = DouYinSDK.getInstance().initSeriesLight(builder.build())
        }
    }

    /**
     * The diff is computed against the adapter's old items before setItems replaces them, and a
     * null list is treated as empty, which clears the pager.
     */
    override fun onChanged(t: List<ShortVideoItem>?) {
        val differ = DiffUtil.calculateDiff(ListDiffCallbackFactory.factory.createCallback(adapter.getItems(), t ?: emptyList()))
        adapter.setItems(t ?: emptyList())
        differ.dispatchUpdatesTo(adapter)
    }

    /**
     * Pauses first, then drops page callbacks and block subscriptions so no event reaches a
     * destroyed player, then tears down the player, blocks and observers.
     */
    fun release() {
        // 暂停播放
        if (playing) {
            currentLayout?.pauseOrPlay()
        }

        // 移除页面监听
        pageChangeCallback?.let {
            pager.unregisterOnPageChangeCallback(it)
        }
        eventSubscriptions.forEach { it.dispose() }
        eventSubscriptions.clear()

        // 释放详情页代理
        detailDelegate?.release()

        // 移除播放器生命周期、生命周期监听
        seriesLightManager?.onDestroy()
        pageBlocks?.onDetach()
        lifecycleOwner?.lifecycle?.removeObserver(this)
        dataSource?.dataSource?.removeObserver(this)
    }

    /**
     * Binds and selects the player layout for the page at this position, or reports it as
     * unplayable.
     */
    private fun togglePlayback(position: Int) {
        pageListener?.onSelectionChanged()
        // Positions outside the current list are ignored, so currentLayout stays unchanged.
        if (position in 0 until adapter.getItems().size) {
            // Assumes each selected item is an EpisodeItem, and any other type throws
            // ClassCastException here.
            val item = adapter.getItems()[position] as EpisodeItem
            // Returns early when this episode is already playing, e.g. when an unlock re-runs
            // selection for the page that is playing.
            if (playing && episodeId == item.episodeId) {
                return
            }

            lastOrder = -1
            currentLayout?.unSelected()

            // Also swaps currentBlock and resubscribes its events, so this must run before any
            // postEvent aimed at the new page.
            val newLayout = pager.bindLayout(position)

            LOG.d(logTag, "togglePlayback  order:${item.order},isCanPlay:${item.isCanPlay}")
            if (item.isCanPlay) {
                suppressed = false
                // hasBind is stored on the item, and each layout remembers the episode bound to it,
                // so a layout is bound again only when it does not already hold this episode.
                if (newLayout != null && (!item.hasBind || boundLayouts[newLayout] != item.episodeId)) {
                    item.hasBind = true
                    boundLayouts[newLayout] = item.episodeId
                    newLayout?.bind(item.albumId, item.episodeId, 0)
                    boundKey = ""
                }
                // Requests a new layout pass on the player view before it is selected.
                newLayout?.view?.requestLayout()
                newLayout?.selected()

                currentBlock?.postEvent("video_view_bind", true)

            } else {
                // Setting suppressed keeps ON_RESUME from restarting playback on a locked page.
                pageListener?.onUnplayable()
                suppressed = true
            }
            // Updated even when the page is unplayable or no layout was found, so later
            // pauseOrPlay calls target this page.
            currentLayout = newLayout
        }
    }

    fun togglePlayPause() {
        // 切换播放/暂停
        currentLayout?.pauseOrPlay()
    }


    fun registerListener(listener: PageListener) {
        this.pageListener = listener
    }

    @SuppressLint("CheckResult")
    private fun ViewPager2.bindLayout(position: Int): ISeriesLightLayout? {
        val recyclerView = getChildAt(0) as RecyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val videoView = layoutManager?.findViewByPosition(position)?.getTag(R.id.video_view)
        val fragmentManager = layoutManager?.findViewByPosition(position)?.getTag(R.id.light_fragmentManager)
        // Disposes the previous page's subscriptions first, so events from an old block no longer
        // seek or unlock.
        eventSubscriptions.forEach { it.dispose() }
        eventSubscriptions.clear()
        currentBlock = fragmentManager as BlockManager?

        currentBlock?.observeEvent( "drag_seek_end", Int::class.java)?.subscribe { seekTo ->
            val item = currentBlock?.getData(EpisodeItem::class.java)
            if (item != null) {
                LOG.d(logTag, "order:${item.order} ,seekTo :${seekTo}")
                // 同一集同一进度的重复拖动不再 seek
                if (lastSeekPosition != seekTo || lastOrder != item.order) {
                    lastSeekPosition = seekTo
                    lastOrder = item.order
                    seriesLightManager?.seekTo(seekTo)
                }
            }
        }?.let(eventSubscriptions::add)
        // On unlock success, tries the SDK unlock once per album and order, then re-runs selection
        // for the same position so the episode can bind.
        currentBlock?.observeEvent("unlock_success",Boolean::class.java)?.subscribe { unlockSuccess ->
            if (unlockSuccess){
                val item = currentBlock?.getData(EpisodeItem::class.java)
                if (item != null) {
                    if (unlockedKey == "${item.albumId}${item.order}"){
                        return@subscribe
                    }
                    val lockResult = seriesLightManager?.unlockSeries(item.albumId, item.cpm, item.adScene, item.adSource)
                    LOG.d(logTag, "lockResult :${lockResult}")
                    if (lockResult == true) {
                        pageListener?.onUnlockSucceeded()
                        boundKey = "${item.albumId}${item.order}"
                        unlockedKey = "${item.albumId}${item.order}"
                        togglePlayback(position)
                    } else {
                        pageListener?.onUnlockFailed()
                    }
                }
            }
        }?.let(eventSubscriptions::add)
        // The overlay events only change the flag and never call the player.
        currentBlock?.observeEvent( "video_pause_show", Boolean::class.java)?.subscribe { show ->
            if (show) {
                playing = false;
            }
        }?.let(eventSubscriptions::add)
        currentBlock?.observeEvent( "video_pause_dismiss", Boolean::class.java)?.subscribe { show ->
            if (show) {
                playing = true;
            }
        }?.let(eventSubscriptions::add)

        // The safe cast yields null when the tag is missing or is not a player layout.
        return (videoView as? ISeriesLightLayout?)
    }

    /**
     * Returns null both when pager.currentItem is out of range and when the item is not a T,
     * because the exception is caught.
     */
    inline fun <reified T> getCurrentItem2(): T? {
        return try {
            requireAdapter().getItems()[pager.currentItem] as? T
        } catch (e: Exception) {
            null
        }
    }

    private val currentLifecycle: Lifecycle?
        get() = lifecycleOwner?.lifecycle

    fun onHiddenChanged(hidden: Boolean) {
        // The manager gets visibility, the inverse of hidden.
        seriesLightManager?.deliverHiddenChanged(hidden.not())
    }

    fun indexOfMatching(block: (ShortVideoItem) -> Boolean): Int {
        // The index is into the ShortVideoItem-filtered list, or -1 when nothing matches.
        return adapter.getItems().filterIsInstance<ShortVideoItem>().indexOfFirst(block)
    }

    fun scrollToMatching(block: (ShortVideoItem) -> Boolean) {
        // A -1 from indexOfMatching is dropped by the range check in scrollTo.
        scrollTo(indexOfMatching(block), false)
    }

    fun scrollToNext() {
        scrollTo(pager.currentItem + 1, true)
    }

    fun scrollToPrevious() {
        scrollTo(pager.currentItem - 1, true)
    }

    /**
     * Out-of-range targets are ignored, so previous on the first page and next on the last page do
     * nothing.
     */
    fun scrollTo(position: Int, smoothScroll: Boolean = false) {
        if (position in 0 until requireAdapter().itemCount) {
            pager.setCurrentItem(position, smoothScroll)
        }
    }

    inline fun withAdapter(block: (ShortVideoAdapter) -> Unit) = block(adapter)

    /**
     * With a new owner, both observers move over, and the same data source is observed again under
     * the new owner. A new data source is then switched under whichever owner is current.
     */
    fun bind(lifecycleOwner: LifecycleOwner, dataSource: LiveDataHolder<*>) {
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner?.lifecycle?.removeObserver(this)
            this.dataSource?.dataSource?.removeObserver(this)

            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
            if (this.dataSource == dataSource) {
                dataSource.dataSource.observe(lifecycleOwner, this)
            }
        }

        if (this.dataSource != dataSource) {
            this.dataSource?.dataSource?.removeObserver(this)
            this.dataSource = dataSource
            this.dataSource?.dataSource?.observe(lifecycleOwner, this)
        }
    }

    /**
     * Forwards each host lifecycle step to the player manager, and ON_PAUSE and ON_RESUME also
     * pause and restart the current layout.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> seriesLightManager?.onCreate()
            Lifecycle.Event.ON_START -> seriesLightManager?.onStart()
            Lifecycle.Event.ON_RESUME -> {
                seriesLightManager?.onResume()
                // Restarts only if playback was running at the last pause, is not running now, and
                // the current page is playable.
                if (!playing && !suppressed && wasPlaying) {
                    currentLayout?.pauseOrPlay()
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                // Recorded before pausing, since the pause below changes `playing` through the
                // pause callback.
                wasPlaying = playing
                seriesLightManager?.onPause()
                if (playing) {
                    currentLayout?.pauseOrPlay()
                }
            }

            Lifecycle.Event.ON_STOP -> seriesLightManager?.onStop()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Unit
        }
    }

    fun requireAdapter(): ShortVideoAdapter = adapter

    fun requirePager(): ViewPager2 = pager

    /**
     * Receives the player callbacks plus page-level outcomes, and the extra methods default to
     * doing nothing.
     */
    interface PageListener: SeriesLightPlayerListener {
        fun onUnlockSucceeded() = Unit

        fun onUnlockFailed() = Unit

        fun onUnplayable() = Unit

        fun onSelectionChanged() = Unit
    }
}
