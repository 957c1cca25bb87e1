/*
 * Carries a click's position string plus extra string key-value details.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

data class ClickEvent(val position: String, val extra: Map<String, String>)
