/*
 * Adapts a Gson-read PageInfo into BasePagedList by passing its current page and next-page flag;
 * the cursor fields are not passed on.
 */
package feed.mapper

import com.google.gson.annotations.SerializedName

/**
 * A null page passes null for both page and hasMore.
 */
open class PagedList<T>(
    items: List<T>?,
    page: PageInfo?
) : BasePagedList<T>(
    items = items,
    page = page?.curPage,
    hasMore = page?.hasMore
) {
    data class PageInfo(
        @SerializedName("current_page")
        val curPage: Int? = 0,

        @SerializedName("have_next_page")
        val hasMore: Boolean? = false,

        @SerializedName("start_cursor")
        val startCursor: Int? = 0,

        @SerializedName("current_cursor")
        val curCursor: Int? = 0
    ) {
        /**
         * These getters return the fields unchanged, null included.
         */
        val hasNextPageOrNull get() = hasMore
        val startCursorOrNull get() = startCursor
        val currentCursorOrNull get() = curCursor
    }

    companion object {
        /**
         * One shared instance with page 0, hasMore false and cursors 0; all its fields are val, so
         * sharing it exposes no mutation.
         */
        val empty: PageInfo = PageInfo()

        fun defaultPageInfo(): PageInfo = empty
    }
}
