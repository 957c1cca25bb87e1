package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** The picker shows 30 episodes a page. */
object PageIndexUtil {
    const val PAGE_SIZE = 30

    fun pageOf(index: Int): Int = index / PAGE_SIZE
}
