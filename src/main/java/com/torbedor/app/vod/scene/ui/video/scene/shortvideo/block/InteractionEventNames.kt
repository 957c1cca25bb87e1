/*
 * String constants for adding or removing a like and adding or removing a collect.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

class InteractionEventNames {
    companion object {
        const val likeAdd = "like_add"

        const val likeRemove = "like_remove"

        const val collectAdd = "collect_add"

        const val collectRemove = "collect_remove"
    }
}
