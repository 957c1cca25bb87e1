/*
 * Hosts a short-video pager inside a pull-to-refresh layout, with an overlay for loading and error
 * states, and exposes both to a paging caller as RefreshableView and LoadMoreView. A BlockManager
 * holds the refresh and state Blocks and has this view, the pager and its adapter registered as
 * observers. Load-more can be started either by the layout's footer or by the PageLoadController
 * watching the pager, and both go through triggerLoadMore. setLoadResult reports each outcome back
 * to both the layout and the controller, and the overlay appears only while the adapter has no
 * items.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RefreshBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.StateBlock
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import com.torbedor.ui.smartrefresh.header.material.MaterialHeader
import com.torbedor.utils.Util
import com.torbedor.utils.ToastUtil

import pagingview.LoadMoreView
import pagingview.RefreshableView
import pageload.PageLoadController

class ShortVideoSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RefreshableView, LoadMoreView {

    private var refreshListener: RefreshableView.RefreshListener? = null
    private var loadMoreListener: LoadMoreView.OnLoadMoreListener? = null

    var retryListener: RetryListener? = null

    var blockManager: BlockManager? = null

    val pageView: ShortVideoPageView

    private val refreshLayout: SmartRefreshLayout
    private val stateView: View
    private var loadingView: View? = null
    private var errorView: View? = null
    private var networkFailedDescView: TextView? = null
    private var networkRetryButton: TextView? = null
    private var findDuanjuView: View? = null
    private var duanjuXiajiaButton: TextView? = null

    private val controller: PageLoadController

    init {
        blockManager = BlockManager(context)
        blockManager?.registerObserver(this)
        pageView = ShortVideoPageView(context)
        blockManager?.registerObserver(pageView.adapter)
        blockManager?.registerObserver(pageView)
        refreshLayout = SmartRefreshLayout(context)
        refreshLayout.addView(pageView, SmartRefreshLayout.LayoutParams(-1, -1))
        stateView = LayoutInflater.from(context).inflate(
            R.layout.short_video_state, this, false
        )
        blockManager?.addBlock(RefreshBlock(refreshLayout))
        blockManager?.addBlock(StateBlock(stateView))
        // bindView places the Blocks into a fresh FrameLayout. That container, not refreshLayout
        // or stateView directly, becomes this view's child and fills it, since -1 is MATCH_PARENT.
        addView(blockManager?.bindView(FrameLayout(context)), LayoutParams(-1, -1))
        // The overlay's back button closes the host only when the context is an Activity.
        stateView.findViewById<View>(R.id.error_back)?.setOnClickListener {
            (context as? Activity)?.finish()
        }
        //状态view，包含loading和error两种状态
        loadingView = stateView.findViewById(R.id.loadingView)
        errorView = stateView.findViewById(R.id.errorView)
        networkFailedDescView = stateView.findViewById(R.id.network_failed_desc)
        networkRetryButton = stateView.findViewById(R.id.network_failed_icon)
        findDuanjuView = stateView.findViewById(R.id.findDuanjuView)
        duanjuXiajiaButton = stateView.findViewById(R.id.button_duanju_xiajia)
        refreshLayout.setRefreshHeader(
            MaterialHeader(context).g(Color.parseColor("#FF3062"))
        )
        refreshLayout.setRefreshFooter(LoadMoreFooter(context))
        refreshLayout.setOnRefreshListener { triggerRefresh() }
        refreshLayout.setOnLoadMoreListener { triggerLoadMore(false) }

        //加载更多控制器
        controller = PageLoadController(pageView.pager)
        controller.setLoadMoreListener(object : LoadMoreView.OnLoadMoreListener {
            override fun onLoadMore() {
                triggerLoadMore(true)
            }
        })
    }

    /**
     * Once items exist, the overlay is forced hidden, so a later loading or error state never
     * covers content. Showing the overlay hides the error panel and shows the spinner; hiding it
     * hides the spinner too.
     */
    private fun setStateVisible(visible: Boolean) {
        if (hasData()) {
            stateView.visibility = GONE
            return
        }
        if (visible) {
            errorView?.visibility = GONE
        }
        stateView.visibility = if (visible) VISIBLE else GONE
        loadingView?.visibility = if (visible) VISIBLE else GONE
    }


    private fun showErrorState(visible: Boolean, showXiajia: Boolean) {
        if (hasData()) {
            stateView.visibility = GONE
            return
        }
        if (visible) {
            stateView.visibility = VISIBLE
            // The off-shelf panel's button hands control to retryListener, while the network panel
            // retries through triggerRefresh itself.
            if (showXiajia) {
                findDuanjuView?.visibility = VISIBLE
                duanjuXiajiaButton?.setOnClickListener {
                    retryListener?.onRetry()
                }
            } else {
                networkFailedDescView?.text = "网络出错，请检查网络连接"
                networkRetryButton?.text = "  重新连接  "
                errorView?.visibility = VISIBLE
                networkRetryButton?.setOnClickListener {
                    // Without a connection, the retry only shows a toast and leaves the error
                    // panel up. With one, it swaps the error panel for the spinner before asking
                    // refreshListener to reload.
                    if (!Util.isNetworkConnected(context)) {
                        ToastUtil.showToast("网络异常，请检查网络")
                        return@setOnClickListener
                    }
                    errorView?.visibility = GONE
                    loadingView?.visibility = VISIBLE
                    triggerRefresh()
                }
            }
        } else {
            stateView.visibility = GONE
            errorView?.visibility = GONE
            findDuanjuView?.visibility = GONE
        }
    }

    /**
     * Whether the adapter's items are empty decides whether any overlay may show at all.
     */
    private fun hasData(): Boolean {
        return pageView.adapter.items.isNotEmpty()
    }

    fun registerRetryListener(listener: RetryListener) {
        this.retryListener = listener
    }

    override fun isRefreshEnabled(): Boolean {
        return refreshLayout.isEnableRefresh
    }

    override fun setRefreshEnabled(enabled: Boolean) {
        refreshLayout.setEnableRefresh(enabled)
    }

    /**
     * On a successful refresh the overlay is hidden, and load-more is disabled when hasMore is
     * false. A failed refresh shows the error overlay; showError then selects the off-shelf panel.
     */
    override fun setLoadResult(
        isRefresh: Boolean,
        success: Boolean,
        hasMore: Boolean,
        showError: Boolean
    ) {
        if (isRefresh) {
            if (success) {
                finishRefreshing()
                this.setStateVisible(false)
                setLoadMoreEnabled(hasMore)
            } else {
                // setStateVisible(false) runs first to hide the spinner, so only the chosen error
                // panel is left showing.
                finishRefreshing()
                this.setStateVisible(false)
                this.showErrorState(true, showError)
            }
        } else {
            if (success) {
                // When there is no more data, the footer switches to its no-more-data state
                // instead of just finishing.
                if (hasMore) refreshLayout.finishLoadMore(true) else refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout.finishLoadMore(false)
            }
        }
        // This runs for every outcome, so the controller sees the same result the layout was
        // given.
        controller.setLoadResult(isRefresh, success, hasMore, showError)
    }

    override fun isBusy(): Boolean {
        return controller.isBusy()
    }

    /**
     * The footer and the controller are toggled together, so both load-more paths stay in step.
     */
    override fun setLoadMoreEnabled(enabled: Boolean) {
        refreshLayout.setEnableLoadMore(enabled)
        controller.setLoadMoreEnabled(enabled)
    }

    override fun showLoading() {
        setStateVisible(true)
        controller.showLoading()
    }

    override fun finishRefreshing() {
        refreshLayout.finishRefresh()
    }

    override fun setRefreshListener(listener: RefreshableView.RefreshListener) {
        this.refreshListener = listener
    }

    override fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    private fun triggerLoadMore(fromList: Boolean) {
        // The call is skipped while the controller reports busy. The controller is told to show
        // loading before the listener runs, whichever path triggered the call.
        if (controller.isBusy()) {
            return
        }
        controller.showLoading()
        if (loadMoreListener != null) {
            loadMoreListener?.onLoadMore()
        }
    }

    override fun isReady(): Boolean {
        return controller.isReady()
    }

    override fun isRefreshing(): Boolean {
        return refreshLayout.isRefreshing
    }

    override fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener) {
        this.loadMoreListener = listener
    }

    private fun triggerRefresh() {
        refreshListener?.onRefresh()
    }

    fun bindBlock(block: Block) {
    }

    interface RetryListener {
        fun onRetry()
    }
}
