/*
 * Models a series-detail JSON payload that Gson or fastjson can read, and turns it into a page of
 * playable episodes. When the superclass arguments are evaluated, each episode in the list is
 * given the series-level values (id, name, intro, completion status, album id and, if present, the
 * lock point). The episodes are then narrowed to those with a positive external id and a source
 * type of 2. The result goes to PageList with isMore set to true. Each episode later judges its
 * own lock state from the copied fields.
 */
package app.series

import app.base.BaseItem
import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/**
 * 短剧详情响应页面
 */
data class SeriesDetailResponsePage(
    @SerializedName("id") @JSONField(name = "id") val id: Int = 0,
    @SerializedName("name") @JSONField(name = "name") val name: String = "",
    @SerializedName("introduce") @JSONField(name = "introduce") var introduce: String = "",
    @SerializedName("external_id") @JSONField(name = "external_id") val albumId: Long = 0,
    @SerializedName("complete_status") @JSONField(name = "complete_status") val completeStatus: Int = -1,
    @SerializedName("start_charge_point") @JSONField(name = "start_charge_point") val lockIndex: Int? = null,
    @SerializedName("collect") @JSONField(name = "collect") val collect: Collect? = null,
    @SerializedName("target_count") @JSONField(name = "target_count") val targetCount: Int? = null,
    @SerializedName("current_count") @JSONField(name = "current_count") val currentCount: Int = 0,
    @SerializedName("episode_list") @JSONField(name = "episode_list") val episodeList: List<EpisodeItem>? = null,
) : PageList<SeriesDetailResponsePage.EpisodeItem>(
    episodeList.orEmpty()
        .onEach { item ->
            item.playId = id
            /**
             * Every episode gets these series fields before filtering, so items that the filter
             * drops are changed as well.
             */
            item.seriesName = name
            item.playCollect = collect
            item.introduce = introduce
            item.playCompleteStatus = completeStatus
            item.albumId = albumId
            /**
             * When the lock point is absent, lockAlbumId keeps its default of -1 and lockIndex
             * keeps 0. isUnlocked then returns true for any episode whose albumId is not -1.
             */
            if (lockIndex != null) {
                item.lockAlbumId = albumId
                item.lockIndex = lockIndex
            }
        }
        // 只保留有外部 ID 且 sourceType 为 2 的单集
        .filter { it.episodeId > 0 && it.sourceType == 2 },
    PageList.PageInfo(isMore = true)
) {
    /**
     * 收藏状态
     * @property status   是否已收藏
     * @property count    收藏数量
     */
    data class Collect(
        @SerializedName("status") @JSONField(name = "status") var status: Boolean = false,
        @SerializedName("count") @JSONField(name = "count") var count: Int = 0
    )

    /**
     * 分类标签
     * @property tagId    标签 ID
     * @property tagValue 标签名称
     */
    data class ContentTag(
        @SerializedName("tag_id") @JSONField(name = "tag_id") var tagId: String = "",
        @SerializedName("tag_value") @JSONField(name = "tag_value") var tagValue: String = ""
    )

    /**
     * 单集信息
     */
    data class EpisodeItem(
        @SerializedName("id") @JSONField(name = "id") var id: Int = 0,
        @SerializedName("favor") @JSONField(name = "favor") var favor: Favor? = null,
        @SerializedName("collected") @JSONField(name = "collected") var collected: Boolean = false,
        @SerializedName("order") @JSONField(name = "order") var order: Int = 0,
        @SerializedName("cover") @JSONField(name = "cover") var cover: String? = null,
        @SerializedName("external_id") @JSONField(name = "external_id") var episodeId: Long = -1L,
        @SerializedName("source_type") @JSONField(name = "source_type") var sourceType: Int = 0,
        @SerializedName("category_tag") @JSONField(name = "category_tag") var contentTag: List<ContentTag>? = null,

        var playCollect: Collect? = null,
        var playCompleteStatus: Int = -1,
        var duration: Long? = null,
        var playId: Int = -1,
        var albumId: Long = -1L,
        var lockAlbumId: Long = -1L,
        var seriesName: String = "",
        @SerializedName("name") @JSONField(name = "name") var title: String = "",
        var introduce: String = "",
        var lockIndex: Int = 0,
        var seqsCount: Int = 0,
        var latestSeqsCount: Int = 0,
        var adUnlockNum: Long = 0,
        var cpm: Int = 0,
        var adScene: Int = 1,
        var adSource: Int = 9,
        var adUnlockTip: String = "",
        var adUnlockBtnText: String = "",
        var hasBind: Boolean = false,
        var episodeTag: String = ""
    ) : BaseItem() {

        /** 展示标题："第N集 ｜ 简介" */
        fun getDisplayTitle(): String = "第${order}集 ｜ $introduce"

        /** 单集标签："第N集" */
        fun getEpisodeLabel(): String = "第${order}集"

        // The display name is read straight from title, which is filled from the JSON "name" key.
        val episodeName: String get() = title

        // This is recomputed on every read, so it reflects later changes to albumId, lockAlbumId
        // or lockIndex.
        val isCanPlay: Boolean get() = isUnlocked()

        /** 是否已解锁：true 时可播放 */
        fun isUnlocked(): Boolean {
            // An episode is locked only when it belongs to the locked album and its order is at or
            // past the lock point. For example, with albumId 100, lockAlbumId 100 and lockIndex 5,
            // order 3 is unlocked and order 5 is locked. With lockAlbumId -1, every episode is
            // unlocked.
            return albumId != lockAlbumId || order < lockIndex
        }
    }

    // Has the same JSON shape as Collect and is read from each episode's "favor" key.
    data class Favor(
        @SerializedName("status") @JSONField(name = "status") var status: Boolean = false,
        @SerializedName("count") @JSONField(name = "count") var count: Int = 0
    )
}
