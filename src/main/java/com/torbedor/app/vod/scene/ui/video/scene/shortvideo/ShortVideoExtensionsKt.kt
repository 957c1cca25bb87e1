/*
 * Extension helpers over a nullable EpisodeItem that format its follow and like counters for
 * display, read their status flags, flip them locally, and map the item to an EpisodeInfo. A null
 * item or a missing counter falls back to the placeholder label, to false, or to no change.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import app.series.SeriesDetailResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeInfo

/**
 * 获取跟剧人数文本
 */
fun SeriesDetailResponsePage.EpisodeItem?.getFollowCountText(): String = when {
    (this?.playCollect?.count ?: 0) <= 0 -> "追剧"

    // Counts of 10,000 and above are shown in units of 万 with one truncated decimal. For example,
    // 12345 / 1000 = 12 in integer division, then 12 / 10f = 1.2, which gives "1.2万".
    this!!.playCollect!!.count >= 10_000 ->
        "${this.playCollect!!.count / 1000 / 10f}万"

    else -> "${this.playCollect!!.count}"
}

/**
 * 是否已跟剧
 */
fun SeriesDetailResponsePage.EpisodeItem?.isFollowed(): Boolean =
    this?.playCollect?.status == true

/**
 * 获取点赞数文本
 */
fun SeriesDetailResponsePage.EpisodeItem?.getLikeCountText(): String = when {
    (this?.favor?.count ?: 0) <= 0 -> "点赞"

    this!!.favor!!.count >= 10_000 ->
        "${this.favor!!.count / 1000 / 10f}万"

    else -> "${this.favor!!.count}"
}

/**
 * 是否已点赞
 */
fun SeriesDetailResponsePage.EpisodeItem?.isLiked(): Boolean =
    this?.favor?.status == true

/**
 * 切换是否跟剧，同时更新人数
 */
fun SeriesDetailResponsePage.EpisodeItem?.toggleFollow(isFollow: Boolean) {
    // Only the local model changes. The count moves by one in the chosen direction whatever the
    // previous status was.
    this?.playCollect?.status = isFollow
    if (this != null && this.playCollect != null) {
        when {
            isFollow -> this.playCollect!!.count = this.playCollect!!.count + 1
            else -> this.playCollect!!.count = this.playCollect!!.count - 1
        }
    }
}

/**
 * 切换点赞状态，同时更新点赞数
 */
fun SeriesDetailResponsePage.EpisodeItem?.toggleLike(isLike: Boolean) {
    this?.favor?.status = isLike
    if (this != null && this.favor != null) {
        when {
            isLike -> this.favor?.let { it.count = it.count + 1 }
            else -> this.favor?.let { it.count = it.count - 1 }
        }
    }
}

/**
 * 转为剧集模型
 */
fun SeriesDetailResponsePage.EpisodeItem.toDramaItem(): EpisodeInfo =
    EpisodeInfo(
        episodeCount = this.latestSeqsCount,
        name = this.seriesName,
        id = this.id,
        dramaId = this.playId,
        albumId = this.albumId,
        playCompleteStatus = this.playCompleteStatus,
        payLockIndex = this.lockIndex,
        payLock = !this.isUnlocked()
    )
