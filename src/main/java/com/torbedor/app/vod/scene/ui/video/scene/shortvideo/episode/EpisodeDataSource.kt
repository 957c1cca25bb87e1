package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData

/** The loaded episodes the picker reads lock states from. */
interface EpisodeDataSource<T> {
    val data: LiveData<List<T>>
}
