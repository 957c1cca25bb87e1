/*
 * Checks a page list's next-page index and end state: after pages 1 and 2 the next index is 3, and
 * both marking the end and resetting with a page flagged false stop further paging. nextPageIndex
 * fails once no more pages are expected.
 */
package app.paging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PageListTest {
    @Test fun pagesGiveTheNextIndexUntilTheEnd() {
        val list = PageListViewModel<String>(100)
        assertEquals(listOf("a"), list.resetWithPage(Page(listOf("a"), 1, true)))
        list.addPage(Page(listOf("b"), 2, true))
        assertEquals(3, list.nextPageIndex())
        list.markEndReached()
        assertFalse(list.hasMore())
        // A reset with a page whose flag is false ends paging as well, whatever the earlier state.
        list.resetWithPage(Page(listOf("c"), 1, false))
        assertFalse(list.hasMore())
        assertTrue(runCatching { list.nextPageIndex() }.isFailure)
    }
}
