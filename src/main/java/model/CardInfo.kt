/*
 * Carries one card's ids, names and flags plus its sections, and sections() and sectionList() both
 * return secs.
 */
package model

data class CardInfo(
    val requestId: String, val ext: String, val uiType: String, val recallOrder: Int,
    val cardId: String, val cardName: String, val isLast: Boolean, val bizId: String,
    val bizName: String, val supportSlide: Boolean, val traceId: String, val secs: List<SectionInfo>
) {
    fun sections() = secs
    fun sectionList() = secs
}
