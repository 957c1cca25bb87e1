package pagingview

/** A view that asks for the next page at the end of its list. */
interface LoadMoreView {
    fun setLoadResult(isRefresh: Boolean, success: Boolean, hasMore: Boolean, showError: Boolean)
    fun isBusy(): Boolean
    fun setLoadMoreEnabled(enabled: Boolean)
    fun showLoading()
    fun isReady(): Boolean
    fun setLoadMoreListener(listener: OnLoadMoreListener)

    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
