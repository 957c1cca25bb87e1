/*
 * Models one content section mapped by Gson from snake_case keys, with its display text, more-link
 * settings and list of short plays.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters are defaulted, so a no-arg constructor exists and absent keys leave strings
 * empty, flags false and the list empty.
 */
data class DjLocalSection(
    @SerializedName("id") val id: String = "",
    @SerializedName("resource_type") val resourceType: String = "",
    @SerializedName("component_type") val componentType: String = "",
    @SerializedName("content_type") val contentType: Int = -1,
    @SerializedName("title") val title: String = "",
    @SerializedName("desc") val desc: String = "",
    @SerializedName("show_more") val isShowMore: Boolean = false,
    @SerializedName("more_url") val moreUrl: String = "",
    @SerializedName("more_title") val moreTitle: String = "",
    @SerializedName("is_history_show") val isHistoryShow: Boolean = false,
    @SerializedName("show_info") val showInfo: String = "",
    @SerializedName("short_plays") val shortPlayerList: List<DjLocalShortPlay> = emptyList()
) {
    /**
     * Returns the same list instance as shortPlayerList.
     */
    val shortPlayerListAlias get() = shortPlayerList

    override fun toString(): String {
        return "DjLocalSection(id=$id, resourceType=$resourceType, componentType=$componentType, contentType=$contentType, title=$title, desc=$desc, showMore=$isShowMore, moreUrl=$moreUrl, moreTitle=$moreTitle, isHistoryShow=$isHistoryShow, showInfo=$showInfo, shortPlayerList=$shortPlayerList)"
    }
}
