package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** One cell of the picker; unlocked is true when the episode can be played, as in the series model. */
class EpisodeItem(
    val albumId: Long,
    val order: Int,
    var lockIndex: Int,
    var isPlaying: Boolean,
    var unlocked: Boolean
)
