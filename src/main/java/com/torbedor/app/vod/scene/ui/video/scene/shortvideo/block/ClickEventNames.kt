/*
 * Holds string constants naming click positions (head, follow, like, immerse, collect, seek, menu,
 * back, unlock and cancel dialog), each value being the snake_case form of its constant's name.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

class ClickEventNames {
    companion object {

        const val headClick = "head_click"

        const val followClick = "follow_click"

        const val likeClick = "like_click"

        const val immerseClick = "immerse_click"

        const val collectClick = "collect_click"

        const val seekClick = "seek_click"

        const val menuClick = "menu_click"

        const val backClick = "back_click"

        const val unlockClick = "unlock_click"

        const val cancelDialogClick = "cancel_dialog_click"

    }
}
