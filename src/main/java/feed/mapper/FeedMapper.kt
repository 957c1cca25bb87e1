/*
 * Turns nullable raw feed data into non-null model objects, replacing missing strings with "",
 * counts and sizes with 0, flags with false, and recallOrder and sectionId with -1. mapItems and
 * mapCards are the entry points; the private extension functions convert single objects. Null list
 * elements are dropped at every level. Cards whose uiType is "billboard_one_feed" are split into
 * one CardInfo per section, while other cards keep all their sections together.
 */
package feed.mapper

import feed.mapper.RawCardList.RawCard
import feed.mapper.RawCardList.RawCardItem
import model.CardInfo
import model.ItemInfo
import model.SectionInfo
import model.TagInfo

object FeedMapper {

    fun mapItems(block: RawBlock?): List<ItemInfo> =
        buildList {
            // A null block or item list gives an empty list; null items are skipped.
            block?.items?.forEach { item ->
                item?.let { add(it.toItemInfo()) }
            }
        }

    fun mapCards(cardList: RawCardList?): List<CardInfo> =
        buildList {
            cardList?.cards?.forEach { card ->
                if (card == null || card.secs?.isEmpty() != false) return@forEach
                if (card.uiType != "billboard_one_feed") {
                    add(card.toCardInfo())
                } else {
                    // Each non-null section becomes its own CardInfo with the card's fields
                    // copied, so a billboard card with three sections yields three cards; one
                    // holding only null sections yields none.
                    card.secs?.forEach { sec ->
                        if (sec == null) return@forEach
                        add(
                            CardInfo(
                                requestId = card.requestId.orEmpty(),
                                ext = card.ext.orEmpty(),
                                uiType = card.uiType.orEmpty(),
                                recallOrder = card.recallOrder ?: -1,
                                cardId = card.cardId.orEmpty(),
                                cardName = card.cardName.orEmpty(),
                                isLast = card.isLast ?: false,
                                bizId = card.bizId.orEmpty(),
                                bizName = card.bizName.orEmpty(),
                                supportSlide = card.supportSlide ?: false,
                                traceId = card.traceId.orEmpty(),
                                secs = listOf(sec.toSectionInfo())
                            )
                        )
                    }
                }
            }
        }

    private fun RawItem.toItemInfo() = ItemInfo(
        name = name.orEmpty(),
        gid = gid.orEmpty(),
        imgUrl = imgUrl.orEmpty(),
        label = label.orEmpty(),
        targetUrl = targetUrl.orEmpty()
    )

    /**
     * Uses the same defaults as the billboard branch; null sections are dropped, and if all are
     * null, secs is an empty list.
     */
    private fun RawCard.toCardInfo() = CardInfo(
        requestId = requestId.orEmpty(),
        ext = ext.orEmpty(),
        uiType = uiType.orEmpty(),
        recallOrder = recallOrder ?: -1,
        cardId = cardId.orEmpty(),
        cardName = cardName.orEmpty(),
        isLast = isLast ?: false,
        bizId = bizId.orEmpty(),
        bizName = bizName.orEmpty(),
        supportSlide = supportSlide ?: false,
        traceId = traceId.orEmpty(),
        secs = secs?.mapNotNull { it?.toSectionInfo() }.orEmpty()
    )

    /**
     * Tags are kept only when the tag and its name are non-null and the name is non-empty; each
     * becomes a TagInfo holding that name.
     */
    private fun RawCardItem.toSectionInfo() = SectionInfo(
        sectionId = sectionId ?: -1,
        title = title.orEmpty(),
        downloadNum = downloadNum ?: 0,
        likeNum = likeNum ?: 0,
        targetUrl = targetUrl.orEmpty(),
        commentNum = commentNum ?: 0,
        coverUrl = coverUrl.orEmpty(),
        previewUrl = previewUrl.orEmpty(),
        tagName = tagName.orEmpty(),
        tagUrl = tagUrl.orEmpty(),
        widthPixels = widthPixels ?: 0,
        heightPixels = heightPixels ?: 0,
        isAnimated = isAnimated ?: false,
        isPrivate = isPrivate ?: false,
        dynamicUrl = dynamicUrl.orEmpty(),
        tags = tags?.mapNotNull { tag ->
            tag?.name?.takeIf { it.isNotEmpty() }?.let { TagInfo(it) }
        }.orEmpty()
    )
}
