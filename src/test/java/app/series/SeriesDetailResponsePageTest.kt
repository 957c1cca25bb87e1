/*
 * Checks how a series detail page turns its episode list into items: items take the series name,
 * album id and intro from the page, episodes with id -1 or source type 1 are dropped, and
 * lockIndex decides which can play. A page without lockIndex leaves its episode unlocked.
 */
package app.series

import app.series.SeriesDetailResponsePage.EpisodeItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SeriesDetailResponsePageTest {
    /**
     * The defaults make a valid episode: id 100 plus the order, and source type 2.
     */
    private fun ep(order: Int, id: Long = 100L + order, source: Int = 2) = EpisodeItem(order = order, episodeId = id, sourceType = source)

    @Test fun episodesTakeTheSeriesFieldsAndOnlyPlayableSourcesStay() {
        val page = SeriesDetailResponsePage(id = 9, name = "剧", introduce = "简介", albumId = 77L, lockIndex = 3,
            episodeList = listOf(ep(1), ep(2, id = -1), ep(3, source = 1), ep(4)))
        // Of orders 1 to 4, the entry with id -1 and the one with source 1 are dropped, leaving 1
        // and 4.
        assertEquals(listOf(1, 4), page.items.map { it.order })
        val first = page.items[0]
        // The title joins the episode number with the series intro.
        assertEquals("第1集 ｜ 简介", first.getDisplayTitle())
        assertEquals(77L, first.albumId)
        assertEquals("剧", first.seriesName)
        assertTrue(first.isCanPlay)
        // With lockIndex 3, order 1 can play and order 4 cannot.
        assertFalse(page.items[1].isCanPlay)
    }

    @Test fun aSeriesWithoutChargePointIsFree() {
        val page = SeriesDetailResponsePage(albumId = 77L, episodeList = listOf(ep(50)))
        assertTrue(page.items.single().isUnlocked())
    }
}
