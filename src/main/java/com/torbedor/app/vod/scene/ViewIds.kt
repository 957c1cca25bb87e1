package com.torbedor.app.vod.scene

/** View ids the player-page blocks name. */
object ViewIds {
    val constraint_root: Int get() = R.id.constraint_root
    val play_episode_text: Int get() = R.id.play_episode_text
}
