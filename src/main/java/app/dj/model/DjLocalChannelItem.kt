/*
 * Describes one channel entry mapped by Gson from snake_case keys, plus extra getters that return
 * the same fields under other names.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON keep "" or 0.
 */
data class DjLocalChannelItem(
    @SerializedName("key") val key: String = "",
    @SerializedName("title") val title: String = "", //频道标题
    @SerializedName("url") val url: String = "",
    @SerializedName("icon") val icon: String = "", //频道图标
    @SerializedName("cate_ids") val cateIds: String = "", //内容分类
    @SerializedName("source") val source: Int = 0, //数据源
    @SerializedName("arithmetic_id") val arithmeticId: String = "" //算法ID
) {
    val keyValue get() = key
    val titleValue get() = title
    val urlValue get() = url
    val iconValue get() = icon
    val cateIdsValue get() = cateIds
    val sourceValue get() = source
    val arithmeticIdValue get() = arithmeticId
    val name get() = title
    val id get() = key

    override fun toString(): String {
        return "DjLocalChannelItemModel(key=$key, title=$title, url=$url, icon=$icon, cateIds=$cateIds, source=$source, arithmeticId=$arithmeticId)"
    }
}
