/*
 * Shows a bottom-sheet episode picker for one short series, with episodes split into pages of 30
 * in a vertical ViewPager2 and a scrollable TabLayout labelling each range. newInstance sets the
 * data source, episode info and listener first. Then onCreateDialog sets up the sheet,
 * onCreateView starts observing data and inflates the layout, and onViewCreated builds the pager
 * and tabs. Every page fragment shares the episodeItems list. Data updates patch that list inside
 * coroutines owned by job. Page swipes and selection changes are reported to the listener.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.OnPageChangeCallbackCompat

import app.series.SeriesDetailResponsePage
import model.ShortVideoItem
import util.DensityUtil

import kotlin.coroutines.CoroutineContext
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope, and only Dispatchers.Main launches run here.
 */
class ChooseEpisodeFragment : BottomSheetDialogFragment(), CoroutineScope {

    /**
     * Stored in onCreateDialog before initBottomSheet reads it.
     */
    var mDialog: Dialog? = null
    private lateinit var viewPager: ViewPager2
    /**
     * Assigned only when the dialog is a BottomSheetDialog, which initBottomSheet needs before it
     * registers the callback.
     */
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    /**
     * Parent of every coroutine started here, and cancelled in onDestroy.
     */
    private val job = Job()

    private lateinit var contentView: View

    /**
     * Index i holds episode i + 1. The adapter and its page fragments get this same list, so
     * patches made here show up when a page rebinds.
     */
    val episodeItems = ArrayList<EpisodeItem>()

    private var pagerAdapter: ViewPagerAdapter? = null

    /**
     * This field and the next two are set by newInstance before the dialog is shown.
     */
    var dataSource: EpisodeDataSource<ShortVideoItem>? = null

    var episodeInfo: EpisodeInfo? = null

    var listener: ChooseEpisodeListener? = null

    /**
     * Stays true until the first onPageSelected, so that first selection is handled as the initial
     * positioning and not as a user swipe.
     */
    private var scrollPending = true

    /**
     * Any exception from dismiss() is swallowed, so close clicks and album changes can call it
     * whatever the fragment state.
     */
    private fun dismissSafely() {
        try {
            dismiss()
        } catch (e: Exception) {
            // ignore
        }
    }


    /**
     * Opens the sheet fully expanded when shown and sends every state change and slide to the
     * onStateChanged2/onSlide2 hooks.
     */
    private fun initBottomSheet() {
        if (mDialog is BottomSheetDialog) {
            behavior = (mDialog as BottomSheetDialog).behavior
        }
        mDialog?.setOnShowListener {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onStateChanged2(bottomSheet, newState)
                newState.toString()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSlide2(bottomSheet, slideOffset)
                val p = "slideOffset=$slideOffset" + "state=${behavior.state}"
            }
        })
    }

    /**
     * Called for each sheet state change, and does nothing here.
     */
    open fun onStateChanged2(bottomSheet: View, newState: Int) {

    }

    open fun onSlide2(bottomSheet: View, slideOffset: Float) {

    }

    /**
     * Holds only job and no dispatcher, so each launch names its own.
     */
    override val coroutineContext: CoroutineContext
        get() = job

    /**
     * Uses the fragment as lifecycle owner, so LiveData delivers only once it is STARTED, which is
     * after onViewCreated has assigned viewPager.
     */
    private fun observeData() {
        dataSource?.data?.observe(this){
            onEpisodesChanged(it)
        }
    }

    /**
     * Example: episodeCount 65 and lockIndex 10 give items 1..65, where 1..9 are unlocked and
     * 10..65 are locked. With lockIndex 0, all are unlocked.
     */
    private fun onEpisodesChanged(models: List<ShortVideoItem>) {
       launch(Dispatchers.Main) {
            // Items are built once, numbered 1..episodeCount, each locked from the charge point
            // on (none without one). Later updates only patch existing entries, so a later change
            // in episodeCount never resizes the list.
            if (episodeItems.size == 0){
                //init
                val lockIndex = episodeInfo?.lockIndex ?: 0
                for (i in 0 until (episodeInfo?.episodeCount ?: 0)) {
                    episodeItems.add(
                        EpisodeItem(
                            episodeInfo?.albumId ?: 0,
                            i + 1,
                            episodeInfo?.lockIndex ?: 0,
                            isPlaying = false,
                            unlocked = lockIndex <= 0 || i + 1 < lockIndex
                        )
                    )
                }
            }
           // Only items of the open album whose order falls in 1..size are patched. For example,
           // order 12 updates episodeItems[11], and order 0 or 66 (with 65 items) is skipped.
           models.filterIsInstance<SeriesDetailResponsePage.EpisodeItem>()
               .mapIndexed { index, model ->
                   //同一个短剧(专辑)
                   val episodeIndex = model.order - 1
                   if (model.albumId == episodeInfo?.albumId && episodeIndex >= 0 && episodeIndex < episodeItems.size) {
                       val episodeItem = episodeItems[episodeIndex]
                       //不应该选中
                       episodeItem.isPlaying = false
                       //锁状态
                       episodeItem.lockIndex = model.lockIndex
                       //解锁
                       episodeItem.unlocked = model.isUnlocked()
                   }
               }.toMutableList()
           // Rebinding touches views, so it runs on the main thread. Only the visible page is
           // refreshed.
           withContext(Dispatchers.Main){
               // Pages are looked up by their position as a Long key.
               pagerAdapter?.fragments?.get(viewPager.currentItem.toLong())?.bindCurrentItems(viewPager.currentItem, episodeItems)
           }
        }
    }

    private fun initViews() {
        val titleContainer = contentView.findViewById<ConstraintLayout>(R.id.title_container)
        val tabLayout = contentView.findViewById<TabLayout>(R.id.tab)
        val title = contentView.findViewById<TextView>(R.id.tv_video_name)
        val status = contentView.findViewById<TextView>(R.id.video_status)
        val close = contentView.findViewById<ImageView>(R.id.close)
        // Runs after layout so the container width is known. The title's maximum width is that
        // width minus 8, 48 and 50 dp, so a 360 dp container gives 254 dp.
        titleContainer?.post {
            val titleContainerWidth = titleContainer.width
            val closeImaageWidth = DensityUtil.dpToPx(8).toInt()
            val statusWidth = titleContainerWidth - closeImaageWidth
            var videoNameWidth = statusWidth - DensityUtil.dpToPx(48).toInt()
            title.maxWidth = videoNameWidth - DensityUtil.dpToPx(50).toInt()
        }
        title.text = episodeInfo?.title ?: ""
        status.text = if (episodeInfo?.completeStatus == 1) "" else "已完结"
        // Status is hidden only when completeStatus is 1.
        if (episodeInfo?.completeStatus == 1) {
            status?.visibility = View.GONE
        } else {
            status?.visibility = View.VISIBLE
        }

        close.setOnClickListener {
            dismissSafely()
        }

        // Receives the shared episodeItems and dataSource, so pages read the same state that
        // onEpisodesChanged patches.
        pagerAdapter = ViewPagerAdapter(this, episodeInfo, listener, episodeItems, dataSource)

        viewPager = contentView.findViewById(R.id.viewpager)
        viewPager.apply {
            this.registerOnPageChangeCallback(object : OnPageChangeCallbackCompat(this) {
                override fun onPageScrollStateChanged(state: Int) {
                }

                // Example: a later swipe to position 2 binds that page and reports 60 to the
                // listener.
                override fun onPageSelected(position: Int, pager: ViewPager2) {
                    // The first selection only rebinds the page after 100 ms and does not notify
                    // the listener. Later selections bind at once and report the page's first episode.
                    if (scrollPending) {
                        viewPager.postDelayed({
                            refreshItem(position)
                        }, 100)
                    } else {
                        pagerAdapter?.fragments?.get(position.toLong())?.bindItems(position, episodeItems)
                        listener?.onEpisodeSelected(position * 30)
                    }
                    scrollPending = false
                }

                private fun refreshItem(position: Int) {
                    pagerAdapter?.fragments?.get(position.toLong())?.bindItems(position, episodeItems)
                }
            })
            // The callback is registered before the adapter and first position are set, so it sees
            // that first selection.
            adapter = pagerAdapter
            orientation = ViewPager2.ORIENTATION_VERTICAL
            // Opens without animation on the page PageIndexUtil.pageOf gives for the current
            // index.
            setCurrentItem(PageIndexUtil.pageOf(episodeInfo?.index ?: 0), false)
        }

        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            val selectedIndex = pos
            // Page pos covers pos*30+1 to min(pos*30+30, episodeCount). For example, 65 episodes
            // give page 2 the label "61-65".
            val start = selectedIndex * 30 + 1
            val end = min(selectedIndex * 30 + 30, episodeInfo?.episodeCount ?: 0)
            tab.text = "${start}-$end" + "集"
        }.attach()

        // Tabs scroll, and the indicator and selected text are black.
        tabLayout.run {
            //标签布局是如何适应ViewPager的视图页面的宽度
            //FIXED：用于固定的tab标签
            //SCROLLABLE：用于可滑动的tab标签
            tabMode = TabLayout.MODE_SCROLLABLE
            setSelectedTabIndicatorColor(Color.parseColor("#000000"))
            setTabTextColors(Color.parseColor("#bf333333"), Color.parseColor("#000000"))
            tabGravity
            addOnTabSelectedListener(ChooseEpisodeTabListener())
        }
    }

    /**
     * Cancel also leads to onDismiss, so the listener is told.
     */
    fun cancelDialog() {
        mDialog?.cancel()
    }

    /**
     * Within the same album, it stores the new index and moves the highlight inside one page, or
     * smoothly scrolls to another page. That scroll fires onPageSelected, which notifies the
     * listener. Any other album closes the picker.
     */
    fun updateEpisodeInfo(newData: EpisodeInfo) {
        if (episodeInfo?.albumId == newData.albumId) {
            val index = newData.index
            val old = episodeInfo?.index ?: 0
            episodeInfo?.index = newData.index
            val pageIndex = PageIndexUtil.pageOf(index)
            val oldPageIndex = PageIndexUtil.pageOf(old)
            if (pageIndex == oldPageIndex) {
                //同一页内更新
                pagerAdapter?.fragments?.get(pageIndex.toLong())?.updateSelection(old, index)
            } else {
                //跨页更新
                viewPager.setCurrentItem(pageIndex, true)
            }
        } else {
            //其他短剧
            dismissSafely()
        }
    }

    /**
     * The dialog must be stored before initBottomSheet, which reads it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = super.onCreateDialog(savedInstanceState)
        initBottomSheet()
        return mDialog as Dialog
    }

    /**
     * Observation starts before the view exists, which is safe because delivery waits for STARTED.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        observeData()
        return inflater.inflate(R.layout.vevod_selection_panel_dialog, container, false).apply {
            contentView = this as ViewGroup
        }
    }

    /**
     * Reports every dismissal to the listener, whether from close, cancel or an album change.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Log.e("ChooseEpisodeFragment","onDismiss===")
        listener?.dismiss()
    }

    /**
     * Makes the Material sheet container fully transparent so that only the layout's own
     * background shows.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            .setBackgroundColor(Color.parseColor("#00ffffff"));
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Cancels any onEpisodesChanged coroutine still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    companion object {
        /**
         * Sets the three fields the dialog reads during creation. They are plain fields, not
         * arguments.
         */
        fun newInstance(
            episodeDataSource: EpisodeDataSource<ShortVideoItem>,
            episodeItem: EpisodeInfo,
            ichooseEpisode: ChooseEpisodeListener
        ): ChooseEpisodeFragment {
            return ChooseEpisodeFragment().apply {
                dataSource = episodeDataSource
                episodeInfo = episodeItem
                listener = ichooseEpisode
            }
        }
    }

}
