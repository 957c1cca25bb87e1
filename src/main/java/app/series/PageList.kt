package app.series

/** One page of a series' episodes and whether more follow. */
open class PageList<T>(
    @Transient val items: List<T>,
    @Transient val pageInfo: PageInfo
) {
    data class PageInfo(val isMore: Boolean)
}
