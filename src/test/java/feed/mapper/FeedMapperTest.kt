/*
 * Tests FeedMapper on raw feed data. mapCards turns a billboard_one_feed card into one card per
 * non-null section. It keeps other cards with only their non-null sections and non-blank tags, and
 * drops null cards and cards with no sections. mapItems skips null items and maps a null block to
 * an empty list.
 */
package feed.mapper

import feed.mapper.RawCardList.RawCard
import feed.mapper.RawCardList.RawCardItem
import feed.mapper.RawCardList.RawTag
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedMapperTest {
    @Test fun billboardCardsSplitPerSectionAndEmptyCardsDrop() {
        val cards = FeedMapper.mapCards(RawCardList(listOf(
            RawCard(cardId = "b", uiType = "billboard_one_feed", secs = listOf(RawCardItem(sectionId = 1), null, RawCardItem(sectionId = 2))),
            RawCard(cardId = "n", uiType = "grid", secs = listOf(RawCardItem(title = "剧", tags = listOf(RawTag("甜宠"), RawTag(""), null)), null)),
            RawCard(cardId = "empty", secs = emptyList()),
            null
        )))
        assertEquals(listOf("b", "b", "n"), cards.map { it.cardId })
        assertEquals(listOf(1, 2), cards.take(2).map { it.secs.single().sectionId })
        val sec = cards[2].secs.single()
        // The grid card and its section were built without ids, so -1 is what the mapper gives a
        // sectionId and a recallOrder that were never set.
        assertEquals(-1, sec.sectionId)
        assertEquals(listOf("甜宠"), sec.tags.map { it.name })
        assertEquals(-1, cards[2].recallOrder)
    }

    @Test fun itemsSkipNulls() {
        val items = FeedMapper.mapItems(RawBlock(listOf(RawItem(name = "a", gid = "1"), null)))
        assertEquals(listOf("a"), items.map { it.name })
        assertEquals("", items[0].imgUrl)
        assertEquals(emptyList<Any>(), FeedMapper.mapItems(null))
    }
}
