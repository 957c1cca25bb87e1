/*
 * Holds one section's content, counts and tags, and derives the texts and hide flags a card shows.
 */
package model

import com.torbedor.app.contentstore.utils.CountFormatter

data class SectionInfo(
    val sectionId: Int, val title: String, val downloadNum: Int, val likeNum: Int, val targetUrl: String,
    val commentNum: Int, val coverUrl: String, val previewUrl: String, val tagName: String, val tagUrl: String,
    val widthPixels: Int, val heightPixels: Int, val isAnimated: Boolean, val isPrivate: Boolean,
    val dynamicUrl: String, val tags: List<TagInfo>,
    val episodeCount: Int = 0, val introduction: String = "", val collected: Boolean = false
) {
    // How a short-drama card shows this section.
    fun title() = title
    fun coverUrl() = coverUrl
    /**
     * An episodeCount of 12 gives "全12集", and the default 0 gives "全0集".
     */
    fun episodesText() = "全${episodeCount}集"
    fun introduce() = introduction
    fun isCollected() = collected
    fun hotTag() = tagName
    fun hideHotTag() = tagName.isEmpty()
    fun likeTag() = CountFormatter.formatCount(likeNum) + "人喜欢"
    /**
     * Only exactly zero hides the tag, and the count text comes from CountFormatter.
     */
    fun hideLikeTag() = likeNum == 0
    /**
     * Names are joined by " · ", so tags A and B give "A · B" and no tags give an empty string.
     */
    fun tags() = tags.joinToString(" · ") { it.name }
}
