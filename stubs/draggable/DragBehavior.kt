// Stand-in for the floating-window library's drag support (see app.fenmenix.AdPlatformHolderBase).
package draggable

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.fenmenix.AdPlatformHolderBase

/** Moves the window with the finger; a touch that does not move stays a click. */
open class DragBehavior {
    interface DragCallback {
        fun onDragStart(m: AdPlatformHolderBase<*>?) {}
        fun onDragEnd(m: AdPlatformHolderBase<*>) {}
    }

    protected var callback: DragCallback? = null

    fun setDragCallback(callback: DragCallback) {
        this.callback = callback
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun attach(window: AdPlatformHolderBase<*>) {
        val view = window.contentView ?: return
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var dragging = false
        view.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downX = e.rawX; downY = e.rawY; dragging = false }
                MotionEvent.ACTION_MOVE -> {
                    if (!dragging && (Math.abs(e.rawX - downX) > slop || Math.abs(e.rawY - downY) > slop)) {
                        dragging = true
                        callback?.onDragStart(window)
                    }
                    if (dragging) {
                        window.params.gravity = Gravity.TOP or Gravity.START
                        window.params.x = (e.rawX - v.width / 2f).toInt()
                        window.params.y = (e.rawY - v.height / 2f).toInt()
                        window.update()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                    onDragEnd(window, v.width)
                    callback?.onDragEnd(window)
                }
            }
            dragging
        }
    }

    protected open fun onDragEnd(window: AdPlatformHolderBase<*>, viewWidth: Int) {}
}
