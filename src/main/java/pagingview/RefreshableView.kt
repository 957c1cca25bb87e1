package pagingview

/** A view that refreshes its list on pull. */
interface RefreshableView {
    fun isRefreshEnabled(): Boolean
    fun setRefreshEnabled(enabled: Boolean)
    fun finishRefreshing()
    fun setRefreshListener(listener: RefreshListener)
    fun autoRefresh()
    fun isRefreshing(): Boolean

    interface RefreshListener {
        fun onRefresh()
    }
}
