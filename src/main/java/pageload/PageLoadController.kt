/*
 * Turns ViewPager2 page selection into load-more requests: selecting the last item of a non-empty
 * adapter fires the listener, unless loading is disabled or a load is marked busy.
 */
package pageload

import androidx.viewpager2.widget.ViewPager2
import pagingview.LoadMoreView

/** Asks for the next page when the pager reaches its last item, one request at a time. */
class PageLoadController(private val pager: ViewPager2) : LoadMoreView {
    private var listener: LoadMoreView.OnLoadMoreListener? = null
    private var busy = false
    private var enabled = true

    init {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = pager.adapter?.itemCount ?: 0
                // busy is set only by showLoading, so whoever starts the load must call it to hold
                // off repeat requests; with 10 items, selecting position 9 fires.
                if (enabled && !busy && count > 0 && position >= count - 1) listener?.onLoadMore()
            }
        })
    }

    override fun setLoadResult(isRefresh: Boolean, success: Boolean, hasMore: Boolean, showError: Boolean) {
        busy = false
        if (success) enabled = hasMore
    }

    override fun isBusy() = busy

    override fun setLoadMoreEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun showLoading() {
        busy = true
    }

    override fun isReady() = !busy && enabled

    override fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener) {
        this.listener = listener
    }
}
