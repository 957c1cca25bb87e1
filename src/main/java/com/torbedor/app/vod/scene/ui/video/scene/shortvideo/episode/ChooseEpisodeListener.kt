package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** The picker's answers: the chosen episode's place (order - 1), and its closing. */
interface ChooseEpisodeListener {
    fun onEpisodeSelected(position: Int)
    fun dismiss()
}
