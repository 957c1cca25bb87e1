package app.paging

/**
 * 分页 基础类
 */
open class Page<T>(
    @Transient val items: List<T>,
    @Transient val index: Int,
    @Transient val hasMore: Boolean
)
