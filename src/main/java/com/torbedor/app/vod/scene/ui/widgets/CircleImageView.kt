/*
 * Clips the image to the oval inside its bounds through an outline provider plus outline clipping;
 * a square view shows a circle.
 */
package com.torbedor.app.vod.scene.ui.widgets

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image clipped to a circle. */
class CircleImageView(context: Context) : AppCompatImageView(context) {
    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        // Without this flag the outline only shapes the shadow.
        clipToOutline = true
    }
}
