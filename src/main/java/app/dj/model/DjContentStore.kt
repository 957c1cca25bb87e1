/*
 * Models a paged response of content sections, each holding short plays that carry tags, with JSON
 * keys mapped to properties through Gson's SerializedName. At construction the nullable sections
 * and page info are handed to the PagedList superclass, which gets an empty list or
 * PagedList.defaultPageInfo() in place of null. The sections and pageInfo properties themselves
 * keep whatever was passed, null included, so callers reading them directly must still check for
 * null.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName
import feed.mapper.PagedList

/**
 * Paged list of content sections; missing values fall back to an empty list and the default page info.
 */
data class DjContentStore(
    @SerializedName("list")
    val sections: List<Section>? = null,

    @SerializedName("page_info")
    val pageInfo: PagedList.PageInfo? = null
) : PagedList<DjContentStore.Section>(
    sections ?: emptyList(),
    pageInfo ?: PagedList.defaultPageInfo()
) {

    /**
     * One section of the store, listing its short plays under shortPlayList. Fields left out of
     * the constructor call default to empty strings, false or an empty list, while contentType
     * defaults to -1. Every field stays nullable, so readers must still handle null.
     */
    data class Section(
        @SerializedName("id")
        val sectionId: String? = "",

        @SerializedName("resource_type")
        val resourceType: String? = "",

        @SerializedName("component_type")
        val componentType: String? = "",

        @SerializedName("content_type")
        val contentType: Int? = -1,

        @SerializedName("title")
        val title: String? = "",

        @SerializedName("desc")
        val desc: String? = "",

        @SerializedName("show_more")
        val showMore: Boolean? = false,

        @SerializedName("more_url")
        val moreUrl: String? = "",

        @SerializedName("more_title")
        val moreTitle: String? = "",

        @SerializedName("is_history_show")
        val isHistoryShow: Boolean? = false,

        @SerializedName("show_info")
        val showInfo: String? = "",

        @SerializedName("short_plays")
        val shortPlayList: List<ShortPlay>? = emptyList()
    )

    /**
     * One short play entry. collected is the only var here, so it can be updated in place after
     * loading, while favored and the counts are read-only. externalId is non-null and defaults to
     * an empty string.
     */
    data class ShortPlay(
        @SerializedName("id")
        val id: Int? = -1,

        @SerializedName("short_play_name")
        val shortPlayName: String? = "",

        @SerializedName("current_count")
        val currentCount: Int? = 0,

        @SerializedName("target_count")
        val targetCount: Int? = 0,

        @SerializedName("cover_url")
        val coverUrl: String? = "",

        @SerializedName("complete_status")
        val completeStatus: Int? = 0,

        @SerializedName("movie_clips_cover")
        val movieClipsCover: String? = "",

        @SerializedName("movie_clips_url_h264")
        val movieClipsUrlH264: String? = "",

        @SerializedName("movie_clips_url_h265")
        val movieClipsUrlH265: String? = "",

        @SerializedName("first_chapter_url")
        val firstChapterUrl: String? = "",

        @SerializedName("collect_count")
        val collectCount: Int? = 0,

        @SerializedName("favor_count")
        val favorCount: Int? = 0,

        @SerializedName("favored")
        val favored: Boolean? = false,

        @SerializedName("collected")
        var collected: Boolean? = false,

        @SerializedName("introduce")
        val introduce: String? = "",

        @SerializedName("content_tag")
        val contentTag: List<Tag>? = emptyList(),

        @SerializedName("category_tag")
        val categoryTag: List<Tag>? = emptyList(),

        @SerializedName("external_id")
        val externalId: String = ""
    )

    /**
     * Tag used in a short play's content and category lists, where tagId is non-null but
     * tagValueText may be null.
     */
    data class Tag(
        @SerializedName("tag_value")
        val tagValueText: String? = "",

        @SerializedName("tag_id")
        val tagId: String = ""
    )
}
