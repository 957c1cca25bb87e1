package feed.mapper

/** Items of one page with its number and whether more pages follow. */
open class BasePagedList<T>(
    @Transient val items: List<T>?,
    @Transient val page: Int?,
    @Transient val hasMore: Boolean?
)
