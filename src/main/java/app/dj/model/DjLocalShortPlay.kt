/*
 * Holds one short-play record parsed from JSON through Gson's SerializedName keys, with every
 * property given a default for absent fields, and builds display strings from it. The text helpers
 * read at most the first three contentTag entries or the first categoryTag entry, and join
 * non-empty tag values with a middle dot. collectCount and collected are var, so count text built
 * later reflects updates made in place.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName
import com.torbedor.app.contentstore.utils.CountFormatter

data class DjLocalShortPlay(
    @SerializedName("id")
    val id: Int = -1,

    @SerializedName("short_play_name")
    val shortPlayName: String = "",

    @SerializedName("current_count")
    val currentCount: Int = 0,

    @SerializedName("target_count")
    val targetCount: Int = 0,

    @SerializedName("cover_url")
    val coverUrl: String = "",

    @SerializedName("complete_status")
    val completeStatus: Int = 0,

    @SerializedName("movie_clips_cover")
    val movieClipsCover: String = "",

    @SerializedName("movie_clips_url_h264")
    val movieClipsUrlH264: String = "",

    @SerializedName("movie_clips_url_h265")
    val movieClipsUrlH265: String = "",

    @SerializedName("first_chapter_url")
    val firstChapterUrl: String = "",

    @SerializedName("collect_count")
    var collectCount: Int = 0,

    @SerializedName("favor_count")
    val favorCount: Int = 0,

    @SerializedName("favored")
    val favored: Boolean = false,

    @SerializedName("collected")
    var collected: Boolean = false,

    @SerializedName("introduce")
    val introduce: String = "",

    @SerializedName("content_tag")
    val contentTag: List<LocalTag> = emptyList(),

    @SerializedName("category_tag")
    val categoryTag: List<LocalTag> = emptyList(),

    @SerializedName("external_id")
    val externalId: String = ""
) {
    fun getCollectCountText() = CountFormatter.formatCount(collectCount) + "人在追"
    fun getFavorCountText() = CountFormatter.formatCount(favorCount) + "人喜欢"
    /**
     * Each separator is added only when the tag after it is non-empty, so tags [A, B] give "A · B"
     * with no trailing separator.
     */
    fun getContentTagText(): String {
        val t1 = contentTag.getOrNull(0)?.tag.orEmpty()
        val t2 = contentTag.getOrNull(1)?.tag.orEmpty()
        val t3 = contentTag.getOrNull(2)?.tag.orEmpty()
        val sep1 = if (t2.isNotEmpty()) " · " else ""
        val sep2 = if (t3.isNotEmpty()) " · " else ""
        return "$t1$sep1$t2$sep2$t3"
    }

    fun isFavorCountZero() = favorCount == 0
    fun isCollectCountZero() = collectCount == 0
    /**
     * The episode count always leads: currentCount 12 with first category tag X gives "12集 · X",
     * and an empty category list gives just "12集".
     */
    fun getCategoryTagText(): String {
        val t1 = categoryTag.getOrNull(0)?.tag.orEmpty()
        val sep = if (t1.isNotEmpty()) " · " else ""
        return "${currentCount}集$sep$t1"
    }

    fun getEpisodeCountText(): String {
        val suffix = if (completeStatus == 1) "" else "  已完结"
        return "全${currentCount}集$suffix"
    }

    /**
     * Like getContentTagText but with two tags and currentCount in front, and each separator goes
     * before a non-empty tag: 40 with [A, B] gives "40集 · A · B".
     */
    fun getItemDescText(): String {
        val t1 = contentTag.getOrNull(0)?.tag.orEmpty()
        val t2 = contentTag.getOrNull(1)?.tag.orEmpty()
        val sep1 = if (t1.isNotEmpty()) " · " else ""
        val sep2 = if (t2.isNotEmpty()) " · " else ""
        return "${currentCount}集$sep1$t1$sep2$t2"
    }
}
