/*
 * Keeps loaded pages in order; whether more can be fetched comes from the last page's hasMore
 * unless the end flag is set.
 */
package app.paging

/**
 * 分页 基础类
 */
open class PageList<T>(
    val maxSize: Int
) {
    private val pages: MutableList<Page<out T>> = mutableListOf()
    private var endReached: Boolean = false

    fun addPage(page: Page<out T>, index: Int = -1): List<T> {
        // With three pages, index 1 inserts before the second page; -1, 3 or larger appends.
        if(index in 0..(pages.size - 1)) {
            pages.add(index, page)
        } else {
            pages.add(page)
        }
        return page.items
    }

    fun markEndReached() {
        endReached = true
    }

    fun reset(page: Page<out T>): List<T> {
        endReached = false
        pages.clear()
        pages.add(page)
        return page.items
    }

    fun hasMore(): Boolean {
        if (endReached) {
            return false
        }
        return pages.isNotEmpty() && pages.last().hasMore
    }

    fun nextPageIndex(): Int {
        if (hasMore()) {
            // If the last page has index 2, the next requested index is 3.
            return pages.last().index + 1
        }
        throw IllegalStateException("has no more data!")
    }
}
