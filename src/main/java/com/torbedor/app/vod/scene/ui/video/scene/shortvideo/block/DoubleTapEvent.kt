/*
 * Holds the X and Y coordinates of a double-tap touch.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

data class DoubleTapEvent(val touchEventX: Float, val touchEventY: Float)
