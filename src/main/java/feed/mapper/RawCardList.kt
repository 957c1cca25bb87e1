/*
 * Mirrors the feed's card reply. It holds a list of cards, each with its ids, names, order and
 * flags plus sections (secs) of items. Each item carries counts, URLs, pixel size, flags and tags.
 * Every field and list element is nullable with a null default, so a missing key yields null and
 * readers must check each level.
 */
package feed.mapper

/** The feed's cards as the server sends them; every field may be missing. */
data class RawCardList(val cards: List<RawCard?>? = null) {
    data class RawCard(
        val requestId: String? = null, val ext: String? = null, val uiType: String? = null,
        val recallOrder: Int? = null, val cardId: String? = null, val cardName: String? = null,
        val isLast: Boolean? = null, val bizId: String? = null, val bizName: String? = null,
        val supportSlide: Boolean? = null, val traceId: String? = null, val secs: List<RawCardItem?>? = null
    )

    data class RawCardItem(
        val sectionId: Int? = null, val title: String? = null, val downloadNum: Int? = null,
        val likeNum: Int? = null, val targetUrl: String? = null, val commentNum: Int? = null,
        val coverUrl: String? = null, val previewUrl: String? = null, val tagName: String? = null,
        val tagUrl: String? = null, val widthPixels: Int? = null, val heightPixels: Int? = null,
        val isAnimated: Boolean? = null, val isPrivate: Boolean? = null, val dynamicUrl: String? = null,
        val tags: List<RawTag?>? = null
    )

    data class RawTag(val name: String? = null)
}
