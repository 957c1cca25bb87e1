/*
 * Drives one channel's paged list by asking ContentDataSource for pages and pushing each list the
 * channel's LiveData emits into ContentStoreView. Resume and pause events from the block bus
 * attach and detach the two LiveData observers and start or stop exposure reporting, and a resume
 * with an empty view triggers the first-page load. Pull-to-refresh resets paging to the first
 * page, while load-more requests the next one. currentPage and loadingMore are shared between
 * these request handlers and the content observer. Visible items are posted as ON_EXPOSURE_ITEM
 * events carrying the item's section.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.torbedor.app.contentstore.utils.ReportAssist
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.view.block.Block
import datasource.ContentDataSource
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import model.CardInfo
import model.ItemInfo
import refresh.RefreshLayout

class ContentStoreBlock(
    private val owner: LifecycleOwner,
    private val contentStoreView: ContentStoreView,
    private val contentDataSource: ContentDataSource,
    private val channelItemModel: ItemInfo,
) : Block() {

    private val initialPage = contentDataSource.firstPage()

    private var currentPage = initialPage
    /**
     * Set by a load-more request and cleared by the next content emission or by a refresh, so only
     * that one emission moves currentPage.
     */
    private var loadingMore = false

    private val contentLiveData = contentDataSource.contentLiveData(
        channelItemModel.channelId()
    )

    private val noMoreLiveData = contentDataSource.noMoreLiveData(
        channelItemModel.channelId()
    )

    private val contentObserver = Observer<List<CardInfo>> {
        onContentChanged(it)
    }

    private val noMoreObserver = Observer<Boolean> {
        onNoMoreChanged(it)
    }

    private val refreshListener = OnRefreshListener {
        onRefresh(it)
    }

    private val loadMoreListener = OnLoadMoreListener {
        onLoadMore(it)
    }

    private fun onNoMoreChanged(value: Boolean) {
        contentStoreView.setNoMoreData(value)
    }

    /**
     * Only the emission answering a load-more advances currentPage; a value LiveData delivers again
     * on resume leaves it. For example, if firstPage() is 1, two load-mores leave it at 3.
     */
    private fun onContentChanged(it: List<CardInfo>) {
        if (loadingMore) {
            loadingMore = false
            currentPage++
            contentStoreView.showItems(it)
        } else {
            contentStoreView.showItems(it)
        }
    }

    private fun onLoadMore(it: RefreshLayout) {
        loadingMore = true
        // Asks for the page after currentPage without moving it: with currentPage at 2 this
        // requests page 3, and currentPage becomes 3 only when onContentChanged receives the
        // answer.
        contentDataSource.loadPage(
            channelItemModel.channelId(), currentPage + 1
        )
    }

    private fun onRefresh(it: RefreshLayout) {
        // Clearing the flag keeps a pending load-more answer from advancing the page that was just
        // reset. From page 3 with firstPage() returning 1, page 1 is reloaded.
        loadingMore = false
        currentPage = initialPage
        contentDataSource.loadPage(
            channelItemModel.channelId(), currentPage
        )
    }

    private fun onViewResume(it: Boolean) {
        reportAssist?.start()
        contentLiveData.observe(owner, contentObserver)
        // The safe call skips no-more tracking when the data source gives no LiveData for it.
        noMoreLiveData?.observe(owner, noMoreObserver)
        // Observing again redelivers the latest list, so a fresh load is only requested while the
        // view holds nothing yet.
        if (contentStoreView.items.isEmpty()) {
            loadingMore = false
            currentPage = initialPage
            contentDataSource.loadPage(channelItemModel.channelId(), initialPage)
        }
    }

    private fun onViewPause(it: Boolean) {
        reportAssist?.stop()
        contentLiveData.removeObserver(contentObserver)
        noMoreLiveData?.removeObserver(noMoreObserver)
    }

    private var reportAssist: ReportAssist? = null

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        observeEvent("ON_VIEW_RESUME_EVENT", Boolean::class.java).subscribe {
            onViewResume(it)
        }

        observeEvent("ON_VIEW_PAUSE_EVENT", Boolean::class.java).subscribe {
            onViewPause(it)
        }

        // Built here, so exposure reporting starts only on resume events that arrive after
        // onCreate.
        reportAssist = ReportAssist(
            contentStoreView.recyclerView,
            object : ReportAssist.ExposureCallback {
                override fun onExposure(
                    itemView: View,
                    position: Int,
                    pos: Int,
                    isViewVisible: Boolean
                ) {
                    if (isViewVisible) {
                        // An unknown inner position counts as the first one
                        val realPos = if (pos == -1) 0 else pos
                        // A position outside the list, an item that isn't a CardInfo, or a missing
                        // section posts a null payload.
                        postEvent(
                            "ON_EXPOSURE_ITEM",
                            (contentStoreView.items.getOrNull(position) as? CardInfo)?.sectionList()
                                ?.getOrNull(realPos)
                        )
                    }
                }
            }
        )
    }


    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?): View {
        // Until these listeners are set, the view's refresh and load-more gestures reach nothing.
        contentStoreView.setRefreshListener(refreshListener)
        contentStoreView.setLoadMoreListener(loadMoreListener)
        return contentStoreView
    }
}
