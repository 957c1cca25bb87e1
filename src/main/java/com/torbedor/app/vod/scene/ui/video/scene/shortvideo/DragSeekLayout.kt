/*
 * A frame layout that passes its touch events to a drag listener and consumes them, but only while
 * dragging is switched on and the listener agrees. Otherwise the frame's normal touch handling
 * runs.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/** A strip that hands its touch moves to a drag listener while dragging is on. */
class DragSeekLayout(context: Context) : FrameLayout(context) {
    private var listener: DragListener? = null
    private var dragEnabled = false

    fun setDragListener(listener: DragListener) {
        this.listener = listener
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener
        // All three conditions are checked on every event, so switching dragging off mid-gesture
        // sends the later moves to the default handling.
        if (!dragEnabled || l == null || !l.canDrag()) return super.onTouchEvent(event)
        l.onDrag(event)
        return true
    }

    interface DragListener {
        fun canDrag(): Boolean
        fun onDrag(ev: MotionEvent)
    }
}
