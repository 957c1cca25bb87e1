package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** One cell of the picker; needsUnlock keeps the series model's meaning: true = playable. */
class EpisodeItem(
    val albumId: Long,
    val order: Int,
    var lockIndex: Int,
    var isPlaying: Boolean,
    var needsUnlock: Boolean
)
