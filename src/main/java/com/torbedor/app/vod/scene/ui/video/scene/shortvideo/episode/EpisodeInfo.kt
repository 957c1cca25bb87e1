package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** The album the episode picker lists; [index] is the current episode's place (order - 1). */
data class EpisodeInfo(
    val episodeCount: Int,
    val name: String,
    val id: Int,
    val dramaId: Int,
    val albumId: Long,
    val playCompleteStatus: Int,
    val payLockIndex: Int,
    val payLock: Boolean
) {
    var index: Int = 0
    val title: String get() = name
    val completeStatus: Int get() = playCompleteStatus
    val lockIndex: Int get() = payLockIndex
}
