/*
 * Shows a short-play channel tab: a default channel, an optional horizontal strip of more
 * channels, and a three-column paged grid of items, all fed by an activity-scoped view model.
 * observeViewModel asks for channels, and onTopTabsLoaded splits them into the default channel
 * (currentItem) and strip tabs (innerDataList) before calling loadPage. Each page result arrives
 * in onFeedLoaded and is appended to feedDataList. pageNum, selectedTabIndex and loadLimitReached
 * are shared by these steps: once a selected tab reports no more pages, paging restarts on the
 * default channel. Pull-to-refresh and the error button restart from the channel request, and
 * clicks and exposures are sent as tracking JSON.
 */
package com.torbedor.iReader.shortplay

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.android.dy.sdk.DouYinSDK
import com.dj.api.component.ui.EmptyUI
import com.dj.sevenRead.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.header.MaterialHeader
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.base.FragmentBase
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.api.ApiMgr
import com.torbedor.iReader.shortplay.adapter.FilterListAdapter
import com.torbedor.iReader.shortplay.adapter.ShortPlayListAdapter
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.LoadingFooterView
import app.douyin.DouyinInitializer
import app.sdk.DouYinSdkInitializer
import app.dj.model.DjLocalChannelItem
import app.dj.model.DjLocalSection
import app.dj.model.DjLocalShortPlay
import org.json.JSONObject

/**
 * Widgets are built once in onCreateView and kept in rootView, so a re-created view reuses the
 * same widgets and listeners.
 */
class ShortPlayTabFragment : FragmentBase() {

    var topLayout: View? = null
    var filterBtn: View? = null
    var arrowView: View? = null
    var tipView: View? = null
    var recyclerViewBottom: RecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null

    var adapterBottom: FilterListAdapter? = null
    var coverView: View? = null
    private var detector: ExposureManager? = null
    var feedList: RecyclerView? = null
    var feedAdapter: ShortPlayListAdapter? = null
    /**
     * First channel returned. It is used when no strip tab is selected, and as the fallback source
     * once the selected tab's pages run out.
     */
    var currentItem: DjLocalChannelItem? = null

    /**
     * Set by the feed scroll listener after it triggers a load, and cleared in onFeedLoaded; while
     * it is true, loadMore returns without requesting.
     */
    var isLoadingMore = false

    /**
     * -1 means the default channel; any other value indexes innerDataList, which excludes the
     * default channel, so strip index 0 is the second channel returned.
     */
    var selectedTabIndex: Int = -1
    val feedDataList: MutableList<DjLocalShortPlay> = mutableListOf()
    val innerDataList: MutableList<DjLocalChannelItem> = mutableListOf()

    /**
     * Page sent with each request, starting at 1. It is set to 0 when a tab runs out, so the next
     * loadMore asks for page 1 of the default channel.
     */
    var pageNum = 1

    var recyclerViewTopMargin = Util.dipToPixel2(42)

    /**
     * Ids already reported as exposed in the feed; cleared on tab change and reload so each item
     * is tracked once per tab.
     */
    var loadedIds = hashSetOf<Int>()
    
    /**
     * rootView is used only as the parent for layout params; it must already be set, which
     * onCreateView does before initViews creates the empty UI.
     */
    private val noDataView: View by lazy {
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_frag_short_play_item_empty, rootView as ViewGroup, false)
    }
    /**
     * Scoped to the activity, so its LiveData outlives this fragment's view; observers are
     * detached in onDestroyView.
     */
    private val viewModel: com.torbedor.iReader.shortplay.ShortPlayTabViewModel by lazy {
        ViewModelProvider(requireActivity()).get(com.torbedor.iReader.shortplay.ShortPlayTabViewModel::class.java)
    }

    companion object FACTORY {
        const val TAG = "ShortPlayTab_fragment"
        private const val TAB_FROM_ARG = "TAB_FROM"
        private const val NAV_KEY_ARG = "ARG_NAV_KEY"
        private const val TOP_TAB_ARG = "TOP_TAB"

        /**
         * The strings are stored in arguments, and navKey and topTab read them back on every
         * access.
         */
        @JvmStatic
        fun create(navKey: String?, topTab: String?, from: String): ShortPlayTabFragment {
            return ShortPlayTabFragment().apply {
                arguments = Bundle().apply {
                    putString(NAV_KEY_ARG, navKey)
                    putString(TOP_TAB_ARG, topTab)
                    putString(TAB_FROM_ARG, from)
                }
            }
        }

        @JvmStatic
        fun log(msg: String) {
            LOG.D(TAG, msg)
        }
    }

    private var pageView: EmptyUI? = null
    var rootView: ViewGroup? = null
    var loadLimitReached = false

    private val navKey: String
        get() = arguments?.getString(NAV_KEY_ARG).orEmpty()

    private val topTab: String
        get() = arguments?.getString(TOP_TAB_ARG).orEmpty()

    /**
     * Returns the default channel when no strip tab is chosen, otherwise the strip entry;
     * selectedTabIndex must be in range of innerDataList.
     */
    fun getCurrentTab(): DjLocalChannelItem? {
        return if (selectedTabIndex == -1) currentItem else innerDataList[selectedTabIndex]
    }

    /**
     * Advances the page before requesting it; called both from the footer pull and from the feed
     * scroll listener.
     */
    private fun loadMore() {
        log("loadmore $isLoadingMore")
        if (isLoadingMore) return
        pageNum++
        loadPage()
    }

    /**
     * Resets all paging and tab state, cancels the view model's current load and asks for channels
     * again; the feed is then reloaded from onTopTabsLoaded.
     */
    private fun reload() {
        currentItem = null
        selectedTabIndex = -1
        pageNum = 1
        loadLimitReached = false
        loadedIds.clear()
        viewModel.cancelLoad()
        viewModel.loadTabData()
    }

    /**
     * Only a real change of tab restarts paging; picking the selected tab again does nothing.
     * feedDataList is not cleared here, because onFeedLoaded clears it when page 1 of the new tab
     * arrives.
     */
    private fun updateSelectedIndex(index: Int) {
        if (selectedTabIndex != index) {
            selectedTabIndex = index
            pageNum = 1
            loadLimitReached = false
            loadedIds.clear()
            loadPage()
            updateArrowVisibility()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        adapterBottom = FilterListAdapter()
        recyclerViewBottom?.adapter = adapterBottom
        // The tab is selected and its load started before tracking; the item is read from
        // innerDataList at the position the adapter reports.
        adapterBottom?.setOnItemClick { position ->
            updateSelectedIndex(position)
            val item = innerDataList[position]
            val jsonObject = JSONObject()
            jsonObject.put("page", "短剧页")
            jsonObject.put("bar_tab", "书城")
            jsonObject.put("position", "短剧横滑区标签")
            jsonObject.put("top_tab", topTab)
            jsonObject.put("content", item.titleValue)
            jsonObject.put("top2_tab", item.titleValue)
            log("filter click : ${item.titleValue}")
            AdStatistics.track("click_duanju_content", jsonObject)
        }
        // The filter dialog callback casts this layout manager to LinearLayoutManager, so its type
        // must stay.
        recyclerViewBottom?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        refreshLayout?.setHeaderMaxDragRate(Util.dipToPixel2(270).toFloat())
        refreshLayout?.setEnableLoadMore(true)
        // The footer is installed only when a context is present, and onLoading is called once
        // when it is created.
        context?.let {
            val loadMore = LoadingFooterView(it).apply { onLoading() }
            refreshLayout?.setRefreshFooter(RefreshFooterWrapper(loadMore), -1, Util.dipToPixel2(50))
        }
        // coverView stays visible while the strip is moving and is hidden once it comes to rest.
        recyclerViewBottom?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    coverView?.visibility = View.GONE
                } else {
                    coverView?.visibility = View.VISIBLE
                }
            }
        })
        // Receives a strip position and sends an exposure event with the same fields as the strip
        // click event.
        detector = ExposureManager(recyclerViewBottom) { position ->
            val item = innerDataList[position]
            val jsonObject = JSONObject()
            jsonObject.put("page", "短剧页")
            jsonObject.put("bar_tab", "书城")
            jsonObject.put("position", "短剧横滑区标签")
            jsonObject.put("top_tab", topTab)
            jsonObject.put("content", item.titleValue)
            jsonObject.put("top2_tab", item.titleValue)
            log("temp : ${item.titleValue}")
            AdStatistics.track("get_duanju_content", jsonObject)
        }.apply {
            visibilityThreshold = 1
        }

        val classicsHeader = MaterialHeader(APP.getAppContext()).setOffset(Util.dipToPixel2(90))
        refreshLayout?.setRefreshHeader(classicsHeader)
        // Strip exposures are reset before reloading so strip tabs are reported again after the
        // refresh.
        refreshLayout?.setOnRefreshListener { refresh ->
            detector?.resetExposure()
            reload()
        }
        // With auto load off, the footer loads only when pulled; the feed scroll listener below
        // triggers its own loads.
        refreshLayout?.setEnableAutoLoadMore(false)
        refreshLayout?.setOnLoadMoreListener { loadMore() }
        // The dialog receives the strip list and current index; its callback updates both the
        // adapter's highlight and the paging state.
        filterBtn?.setOnClickListener { v ->
            ShortPlayFilterDlg.showFilterDialog(activity, innerDataList, { position: Int ->
                adapterBottom?.selectPosition(position)
                updateSelectedIndex(position)
                // Scroll the filter list so that the chosen tab becomes visible
                if (position >= 0 && recyclerViewBottom != null) {
                    // Scrolls only when the position lies beyond the second-to-last visible item
                    // or before the first; with items 3..8 visible, choosing 8 or 2 scrolls, while
                    // 3..7 does not.
                    if (position > (recyclerViewBottom?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() - 1) {
                        recyclerViewBottom?.scrollToPosition(position)
                    } else if (position < (recyclerViewBottom?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()) {
                        recyclerViewBottom?.scrollToPosition(position)
                    }
                }
            }, selectedTabIndex)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        // Created here because the span lookup and listeners below refer to it.
        feedAdapter = ShortPlayListAdapter()
        // Issued on each touch-down, before the strip's items take it, so the parent does not take
        // touches from the horizontal strip.
        recyclerViewBottom?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) rv.parent?.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
        feedList?.adapter = feedAdapter
        // Three columns; the span lookup gives the footer view type all three spans so it takes a
        // full row, and every other item takes one.
        val recyclerViewGridLayoutManager = GridLayoutManager(getActivity(), 3)
        feedList?.layoutManager = recyclerViewGridLayoutManager

        recyclerViewGridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = feedAdapter?.getItemViewType(position)
                return if (viewType == feedAdapter?.footerViewType()) {
                    3
                } else {
                    1
                }
            }
        }

        // Only downward scrolls count. A load starts when the last visible position reaches
        // itemCount - 4; with 20 items, reaching position 16 triggers it.
        feedList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    if (!isLoadingMore) {
                        val visibleItemCount = recyclerViewGridLayoutManager.findLastVisibleItemPosition()
                        if (feedAdapter != null && visibleItemCount >= (feedAdapter!!.itemCount - 1 - 3)) {
                            loadMore()
                            isLoadingMore = true
                        }
                    }
                }
            }
        })

        feedAdapter?.let { adapter ->
            adapter.setOnItemClick { data, position ->
                log("shortplay $data + $position")
                openDetail(data)
                trackEvent("click_duanju_content", data)
            }
        }

        // loadedIds makes sure each item is reported at most once per tab, even when it is
        // rebound.
        feedAdapter?.let { adapter ->
            adapter.setOnItemExpose { data, position ->
                if (data != null && !loadedIds.contains(data.id)) {
                    loadedIds.add(data.id)
                    trackEvent("get_duanju_content", data)
                }
            }
        }

        // Null when no EmptyUI factory is registered; every later use is null-safe.
        pageView = createEmptyUI()
    }

    /**
     * Ignores null. The first channel becomes the default and the rest fill the strip; with 5
     * channels, currentItem is the first, the strip holds 4 tabs and the filter button stays
     * hidden.
     */
    private fun onTopTabsLoaded(data: List<DjLocalChannelItem>?) {
        if (data == null) return
        innerDataList.clear()
        feedDataList.clear()
        pageNum = 1
        loadLimitReached = false

        updateArrowVisibility()

        // With no channels, channelsFailed chooses between the onNone view and the custom no-data
        // view, and both lists are redrawn empty.
        if (data.isEmpty()) {
            currentItem = null
            filterBtn?.visibility = View.GONE
            if (viewModel.channelsFailed) pageView?.onNone() else pageView?.onCustom(noDataView)
            refreshLayout?.finishRefresh()
            feedAdapter?.notifyDataSetChanged()
            adapterBottom?.notifyDataSetChanged()
            return
        }

        pageView?.hide()
        currentItem = data.firstOrNull()
        val size = data.size
        // With a single channel, the strip gets no new data and is hidden through
        // updateFilterLayout(false).
        if (size > 1) {
            innerDataList.addAll(data.subList(1, size))
            adapterBottom?.setData(innerDataList)
        }

        updateFilterLayout(size > 1)
        // The filter button appears only with more than 11 channels, which means more than 10
        // strip tabs.
        filterBtn?.visibility = if (size > 11) View.VISIBLE else View.GONE
        adapterBottom?.setSelectedPosition(selectedTabIndex)
        adapterBottom?.notifyDataSetChanged()
        feedAdapter?.notifyDataSetChanged()
        loadPage()
    }

    fun loadPage() {
        // Once the selected tab has no more pages, loading continues with the default channel
        val target = if (loadLimitReached) currentItem else getCurrentTab()
        // Nothing is requested while no channel is known.
        if (target != null) {
            log("loadpage $target")
            viewModel.loadPageData(target.keyValue, "${target.sourceValue}", target.arithmeticIdValue, pageNum)
        }
    }

    /**
     * Ignores null, stops both refresh indicators and clears isLoadingMore. Only the first section
     * of a response is used.
     */
    private fun onFeedLoaded(data: List<DjLocalSection>?) {
        if (data == null) return
        val sectionSize = data.size
        if (refreshLayout?.isRefreshing == true) {
            refreshLayout?.finishRefresh()
        }
        if (refreshLayout?.isLoading == true) {
            refreshLayout?.finishLoadMore()
        }
        isLoadingMore = false
        // Page 1 replaces the list, except during the fallback: after a tab runs out, page 1 of
        // the default channel is appended after that tab's items.
        if (pageNum == 1) {
            if (selectedTabIndex == -1) {
                feedDataList.clear()
            } else if (!loadLimitReached) {
                feedDataList.clear()
            }
        }

        // limitCheck is true only for the response in which the selected tab first reports no more
        // items. Load more stays on so the user can move into the default channel; after that,
        // hasMore decides.
        var limitCheck = false
        if (selectedTabIndex != -1) {
            if (!loadLimitReached) {
                if (!viewModel.hasMore) {
                    loadLimitReached = true
                    pageNum = 0
                    limitCheck = true
                }
                refreshLayout?.setEnableLoadMore(true)
            } else {
                refreshLayout?.setEnableLoadMore(viewModel.hasMore)
            }
        } else {
            refreshLayout?.setEnableLoadMore(viewModel.hasMore)
        }

        // An empty response shows the no-data view only when nothing is listed at all.
        if (sectionSize == 0) {
            if (feedDataList.isEmpty()) {
                pageView?.onCustom(noDataView)
            } else if (selectedTabIndex >= 0 && limitCheck) {
                // Marker item shown when the selected tab has run out of items
                feedDataList.add(DjLocalShortPlay(-1001))
            }
            feedAdapter?.notifyDataSetChanged()
        } else {
            pageView?.hide()
            // beforeSize chooses between a full redraw and a range insert, so rows already shown
            // are not rebound when a page is appended.
            val beforeSize = feedDataList.size
            val section = data.first()
            val items = mutableListOf<DjLocalShortPlay>()
            items.addAll(section.shortPlayerListAlias)
            // The marker goes after the tab's last items, so any default-channel items appended
            // later follow it.
            if (selectedTabIndex >= 0 && limitCheck) {
                items.add(DjLocalShortPlay(-1001))
            }
            feedDataList.addAll(items)
            feedAdapter?.setData(feedDataList)
            if (beforeSize == 0) {
                feedAdapter?.notifyDataSetChanged()
            } else {
                feedAdapter?.notifyItemRangeInserted(beforeSize, items.size)
            }
        }
    }

    /**
     * top2_tab comes from getCurrentTab, so during the fallback to the default channel it still
     * names the selected strip tab; a null play gives the text null for duanju_id.
     */
    fun trackEvent(eventName: String, play: DjLocalShortPlay?) {
        val jsonObject = JSONObject()
        jsonObject.put("top2_tab", getCurrentTab()?.titleValue)
        jsonObject.put("top_tab", this.topTab)
        jsonObject.put("bar_tab", "书城")
        jsonObject.put("duanju_name", play?.shortPlayName)
        jsonObject.put("duanju_id", "${play?.id}")
        jsonObject.put("position", "短剧")
        AdStatistics.track(eventName, jsonObject)
    }

    /**
     * When the strip is shown, the feed's top margin is set to recyclerViewTopMargin to make room
     * for it; otherwise it is set to 0. The change is made on the existing layout params.
     */
    fun updateFilterLayout(needFilter: Boolean) {
        val recyclerViewLayoutParams = feedList?.layoutParams
        if (needFilter) {
            if (recyclerViewLayoutParams is ViewGroup.MarginLayoutParams) {
                recyclerViewLayoutParams.topMargin = recyclerViewTopMargin
            }
            recyclerViewBottom?.visibility = View.VISIBLE
        } else {
            if (recyclerViewLayoutParams is ViewGroup.MarginLayoutParams) {
                recyclerViewLayoutParams.topMargin = 0
            }
            recyclerViewBottom?.visibility = View.GONE
        }
    }

    /**
     * From strip index 10 onward the tip view replaces the arrow.
     */
    fun updateArrowVisibility() {
        if (selectedTabIndex >= 10) {
            tipView?.visibility = View.VISIBLE
            arrowView?.visibility = View.GONE
        } else {
            tipView?.visibility = View.GONE
            arrowView?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns null when no factory is registered. The error button calls reload, and the UI starts
     * out showing noDataView.
     */
    fun createEmptyUI(): EmptyUI? {
        val factory = ApiMgr.get(EmptyUI.Factory::class.java) ?: return null
        val ui = factory.create(rootView as ViewGroup)
        ui.onErrorClick {
            reload()
        }
        ui.setNoneTipText("网络出错，请检查网络连接")
        ui.setErrorBtnText("重新连接")
        ui.setLayoutParams(ViewGroup.MarginLayoutParams(-1, -1))
        ui.onCustom(noDataView)
        return ui
    }

    /**
     * Any failure while building or sending the event is logged and swallowed, so onResume still
     * completes.
     */
    fun trackEnterPage() {
        try {
            val info = JSONObject()
            info.put("bar_tab", "书城")
            info.put("top_tab", topTab)
            AdStatistics.track("enter_duanju_page", info)
        } catch (e: Throwable) {
            LOG.e(e)
        }
    }

    /**
     * Returns when the fragment has no activity. externalId is parsed as the album id, and a fixed
     * id is used when it is missing or empty; shortPlayId falls back to 0 for a null item.
     */
    fun openDetail(info: DjLocalShortPlay?) {
        val context = activity ?: return
        val id = if (info?.externalId.isNullOrEmpty()) 7274464499170705957L
        else info?.externalId.orEmpty().toLong()
        ShortPlayDetailFragment.open(
            fragmentActivity = context,
            albumId = id,
            shortPlayId = info?.id ?: 0,
            isShowTopicGuide = true
        )
    }

    /**
     * The SDK is initialized and started only when it reports not ready, before any detail page
     * can be opened from this tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!DouYinSDK.getInstance().isSVideoReady()) {
            val initializer: DouYinSdkInitializer = DouyinInitializer
            initializer.init(IreaderApplication.getInstance())
            DouYinSDK.getInstance().start()
        }
    }

    /**
     * The view is inflated and wired only on the first call; later calls return the kept rootView
     * with its listeners in place.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (this.rootView == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_frag_short_play_tab, container, false)
            topLayout = view.findViewById(R.id.top_layout)
            filterBtn = view.findViewById(R.id.filter_entrance)
            arrowView = view.findViewById(R.id.filter_arrow)
            tipView = view.findViewById(R.id.filter_tip)
            recyclerViewBottom = view.findViewById(R.id.filter_list)
            refreshLayout = view.findViewById(R.id.swipe_refresh)
            feedList = view.findViewById(R.id.content_list)
            coverView = view.findViewById(R.id.filter_cover)
            rootView = view as ViewGroup
            initViews()
        }
        return this.rootView
    }

    /**
     * Observers were registered with the activity as owner, so they are removed here through the
     * view model when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.detachObservers(requireActivity())
    }

    /**
     * The page fields are assigned before super.onResume runs.
     */
    override fun onResume() {
        mPageType = "duanju"
        mPage = "短剧页"
        super.onResume()
        trackEnterPage()
    }

    /**
     * Observing starts only after the view exists, because the callbacks update its widgets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    /**
     * navSource is set before loadTabData is called. Because the activity is the owner, values the
     * LiveData already holds are delivered to the new observers.
     */
    fun observeViewModel() {
        viewModel.navSource = navKey
        log("navke $navKey")

        viewModel.channelsLiveData.observe(requireActivity()) { data ->
            onTopTabsLoaded(data)
        }
        viewModel.feedsLiveData.observe(requireActivity()) { data ->
            onFeedLoaded(data)
        }

        viewModel.loadTabData()
    }
}
