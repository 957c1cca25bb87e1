/*
 * String constants naming player events: start, restart, resume, stop, pause and complete, each
 * stored as its snake_case string.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

class PlayerEventNames {
    companion object {
        const val playerStart = "player_start"

        const val playerRestart = "player_restart"

        const val playerResume = "player_resume"

        const val playerStop = "player_stop"

        const val playerPause = "player_pause"

        const val playerComplete = "player_complete"

    }
}
